package com.dorvarix.android.flip.ez.model;

import com.dorvarix.android.flip.ez.Constant;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pushed text message in the inbox. A new one is unread (status "No") until it is shown.
 */
@DatabaseTable(tableName = "email")
public class Email {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String status = Constant.STATUS_NO;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
