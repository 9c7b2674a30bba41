package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * One issue, parsed from "SET" elements and stored in set_items with the id of its set and its
 * deploy type. year and month come from the XML only.
 */
@DatabaseTable(tableName = "set_items")
@XStreamAlias("SET")
public class SetItem {

	@DatabaseField(generatedId = true)
	private int did;

	@DatabaseField
	private String setsItemId;

	@DatabaseField
	private String deployType;

	@DatabaseField
	private String issue;

	@DatabaseField
	private String name;

	@DatabaseField
	private String date;

	/**
	 * Key of the issue's page files.
	 */
	@DatabaseField
	private String key;

	private String year;

	private String month;

	@XStreamImplicit(itemFieldName = "group")
	private List<GroupItem> items;

	public String getIssue() {
		return issue;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getKey() {
		return key;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public List<GroupItem> getItems() {
		return items;
	}

	public void setItems(List<GroupItem> items) {
		this.items = items;
	}

	public void setSetsItemId(String setsItemId) {
		this.setsItemId = setsItemId;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}
}
