package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The page files of one group: pages start to end, named large + NNN + extension and
 * small + NNN + extension. Stored in images_items with the link key of its issue and its deploy type.
 */
@DatabaseTable(tableName = "images_items")
@XStreamAlias("images")
public class ImagesItem {

	@DatabaseField(generatedId = true)
	private int did;

	@DatabaseField
	private String setItemId;

	@DatabaseField
	private String deployType;

	@DatabaseField
	private String start;

	@DatabaseField
	private String end;

	@DatabaseField
	private String large;

	@DatabaseField
	private String small;

	@DatabaseField
	private String extension;

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getLarge() {
		return large;
	}

	public String getSmall() {
		return small;
	}

	public String getExtension() {
		return extension;
	}

	public void setSetItemId(String setItemId) {
		this.setItemId = setItemId;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}
}
