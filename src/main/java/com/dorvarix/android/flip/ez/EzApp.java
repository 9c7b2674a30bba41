/*
 * Application object holding state that activities share by casting getApplicationContext to
 * EzApp, as ClearFileActivity does. It keeps download-service maps, a list and several plain
 * values that outlive any one activity. Getters hand out the live map and list, so a change one
 * caller makes is seen by every other caller. Setters swap in a whole new object, which leaves
 * references fetched earlier pointing at the old one.
 */
package com.dorvarix.android.flip.ez;

import android.app.Application;

import com.dorvarix.android.flip.ez.model.SocialItem;
import com.dorvarix.android.flip.service.ImageDownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EzApp extends Application {

	/**
	 * When clearing downloads, ClearFileActivity calls cancelDownload on every value of both maps,
	 * and it removes no entries.
	 */
	private Map<String, ImageDownloadService> largeImageDownloadServices = new HashMap<String, ImageDownloadService>();
	private Map<String, ImageDownloadService> smallImageDownloadServices = new HashMap<String, ImageDownloadService>();
	/**
	 * Starts as an empty list, but setFlats accepts any list, including null.
	 */
	private List<Integer> flats = new ArrayList<Integer>();
	private String downloadingIssue;
	private SocialItem socialItem;
	private boolean fromGallery;
	private boolean isDelete;

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public SocialItem getSocialItem() {
		return socialItem;
	}

	public void setSocialItem(SocialItem socialItem) {
		this.socialItem = socialItem;
	}

	public String getDownloadingIssue() {
		return downloadingIssue;
	}

	public void setDownloadingIssue(String downloadingIssue) {
		this.downloadingIssue = downloadingIssue;
	}

	public List<Integer> getFlats() {
		return flats;
	}

	public void setFlats(List<Integer> flats) {
		this.flats = flats;
	}

	public Map<String, ImageDownloadService> getLargeImageDownloadServices() {
		return largeImageDownloadServices;
	}

	public void setLargeImageDownloadServices(
			Map<String, ImageDownloadService> largeImageDownloadServices) {
		this.largeImageDownloadServices = largeImageDownloadServices;
	}

	public Map<String, ImageDownloadService> getSmallImageDownloadServices() {
		return smallImageDownloadServices;
	}

	public void setSmallImageDownloadServices(
			Map<String, ImageDownloadService> smallImageDownloadServices) {
		this.smallImageDownloadServices = smallImageDownloadServices;
	}

	public boolean isFromGallery() {
		return fromGallery;
	}

	public void setFromGallery(boolean fromGallery) {
		this.fromGallery = fromGallery;
	}
}
