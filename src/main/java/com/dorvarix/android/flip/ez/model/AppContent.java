/*
 * Maps an XML root element named app onto one object via XStream: repeated SetsItem elements fill
 * items directly, message, force_udpate and error carry status values, and nested profile and
 * social elements become their own objects. Only message, forceUpdate and error are ORMLite
 * columns.
 */
package com.dorvarix.android.flip.ez.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@DatabaseTable(tableName="app_content")
@XStreamAlias("app")
public class AppContent {
	
	public static final String ERROR_MESSAGE = "Server error.";
	
	/**
	 * XStreamImplicit means SetsItem elements appear directly under app with no wrapping list
	 * element.
	 */
	@XStreamImplicit
	private List<SetsItem> items;
	
	@DatabaseField
	@XStreamAlias("message")
	private String message;

	/**
	 * The alias string is matched literally against the element name, so it must stay spelled
	 * exactly as in the XML.
	 */
	@DatabaseField
	@XStreamAlias("force_udpate")
	private Boolean forceUpdate;
	
	@DatabaseField
	@XStreamAlias("error")
	private String error;
	
	@XStreamAlias("profile")
	private ProfileItem profileItem;
	
	@XStreamAlias("social")
	private SocialItem socialItem;
	
	
	
	
	
	public List<SetsItem> getItems() {
		return items;
	}


	public void setItems(List<SetsItem> items) {
		this.items = items;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public Boolean getForceUpdate() {
		return forceUpdate;
	}


	public void setForceUpdate(Boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}


	public String getError() {
		return error;
	}


	public void setError(String error) {
		this.error = error;
	}


	public ProfileItem getProfileItem() {
		return profileItem;
	}

	public void setProfileItem(ProfileItem profileItem) {
		this.profileItem = profileItem;
	}


	public SocialItem getSocialItem() {
		return socialItem;
	}


	public void setSocialItem(SocialItem socialItem) {
		this.socialItem = socialItem;
	}
	
	
}
