/*
 * Maps the ORMLite table book_info, whose only column is a generated integer id.
 */
package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "book_info")
public class BookInfoItem {
	@DatabaseField(generatedId = true)
	private int id;
}
