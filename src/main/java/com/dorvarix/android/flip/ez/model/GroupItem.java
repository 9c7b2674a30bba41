/*
 * Doubles as an XStream mapping for a group XML element and an ORMLite row in group_items: code,
 * size, download and cover are read from attributes, description from a child element and images
 * from a nested ImagesItem. setItemId and deployType are stored columns without XStream aliases,
 * and downloadstate is kept only in memory.
 */
package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@DatabaseTable(tableName = "group_items")
@XStreamAlias("group")
public class GroupItem {
	
	/**
	 * Generated by ORMLite on insert, so it is 0 on objects parsed from XML until they are
	 * created.
	 */
	@DatabaseField(generatedId = true)
	private int did;

	@DatabaseField
	private String setItemId;
	
	@DatabaseField
	@XStreamAlias("code")
	@XStreamAsAttribute
	private String code;
	
	@DatabaseField
	@XStreamAlias("size")
	@XStreamAsAttribute
	private String size;
	
	@DatabaseField
	@XStreamAlias("download")
	@XStreamAsAttribute
	private String download;
	
	@DatabaseField
	@XStreamAlias("cover")
	@XStreamAsAttribute
	private String cover;
	
	@DatabaseField
	@XStreamAlias("description")
	private String description;
	
	/**
	 * Has no DatabaseField, so the nested images are not stored and are null on rows loaded from
	 * the database; downloadstate below likewise reloads as 0, not one of the DownloadstateCode
	 * values.
	 */
	@XStreamAlias("images")
	private ImagesItem imagesItem;
	/*property*/
	private int downloadstate;
	@DatabaseField
	private String deployType;

	
	
	public String getSetItemId() {
		return setItemId;
	}

	public void setSetItemId(String setItemId) {
		this.setItemId = setItemId;
	}

	public int getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ImagesItem getImagesItem() {
		return imagesItem;
	}

	public void setImagesItem(ImagesItem imagesItem) {
		this.imagesItem = imagesItem;
	}

	public String getDeployType() {
		return deployType;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}
	
	
	
	
}
