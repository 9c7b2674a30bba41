package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * One set of issues ("EZ", "EZ-trial", "EZ-supplement"), parsed from "SETS" elements and stored in
 * sets_items. The same set is stored under several deploy types, so the generated did is the row
 * key, not id.
 */
@DatabaseTable(tableName = "sets_items")
@XStreamAlias("SETS")
public class SetsItem {

	@DatabaseField(generatedId = true)
	private int did;

	@DatabaseField
	private String id;

	/**
	 * URL base of the set's files; the date or name of an issue is appended to it directly.
	 */
	@DatabaseField
	private String prefix;

	@DatabaseField
	private String deployType;

	@XStreamImplicit(itemFieldName = "SET")
	private List<SetItem> items;

	public String getId() {
		return id;
	}

	public String getPrefix() {
		return prefix;
	}

	public List<SetItem> getItems() {
		return items;
	}

	public void setItems(List<SetItem> items) {
		this.items = items;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}
}
