/*
 * Holds one bookmark as an ORMLite row of book_marks, with a getter and setter per column; id is
 * set by the database on insert.
 */
package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved page of a group: enough to open the reader on it again. marksPosition is the 0-based page.
 */
@DatabaseTable(tableName = "book_marks")
public class BookMarks {
	/**
	 * Filled in by ORMLite on create; 0 until then, and no getter exposes it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String prefix;
	@DatabaseField
	private String date;
	@DatabaseField
	private String name;
	@DatabaseField
	private String code;
	@DatabaseField
	private String issue;
	@DatabaseField
	private String large;
	@DatabaseField
	private String small;
	/**
	 * Page count; with marksPosition 0-based, a valid mark lies in 0 to totalPages - 1.
	 */
	@DatabaseField
	private int totalPages;
	/**
	 * Being 0-based, it lines up with the array of GetImageFile.getImagePath, whose index 0 is
	 * page 1: position 4 is page 5, thumbnail name small + "005.png".
	 */
	@DatabaseField
	private int marksPosition;
	@DatabaseField
	private String largepath;
	/**
	 * smallpath, small and totalPages have the shape of the folder, stem and count arguments of
	 * GetImageFile.getImagePath.
	 */
	@DatabaseField
	private String smallpath;
	@DatabaseField
	private String key;
	@DatabaseField
	private String imageTNPath;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getMarksPosition() {
		return marksPosition;
	}

	public void setMarksPosition(int marksPosition) {
		this.marksPosition = marksPosition;
	}

	public String getLargepath() {
		return largepath;
	}

	public void setLargepath(String largepath) {
		this.largepath = largepath;
	}

	public String getSmallpath() {
		return smallpath;
	}

	public void setSmallpath(String smallpath) {
		this.smallpath = smallpath;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getImageTNPath() {
		return imageTNPath;
	}

	public void setImageTNPath(String imageTNPath) {
		this.imageTNPath = imageTNPath;
	}
}
