/*
 * Stores a message's text and its update date as a row of the ORMLite table message; it declares
 * no id column.
 */
package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "message")
public class Message {
	@DatabaseField
	private String content;
	@DatabaseField
	private Date updateDate;

	public void setContent(String content) {
		this.content = content;
	}
}
