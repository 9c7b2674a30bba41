package com.dorvarix.android.flip.ez.model;

/**
 * The social links of the "social" element; the facebook item's description is the caption of a
 * shared page.
 */
public class SocialItem {
	private LinkItem facebook;
	private LinkItem googlePlus;
	private LinkItem weibo;
	private LinkItem youtube;

	public LinkItem getFacebookItem() {
		return facebook;
	}

	public LinkItem getGooglePlusItem() {
		return googlePlus;
	}

	public LinkItem getWeiboItem() {
		return weibo;
	}

	public LinkItem getYoutubeItem() {
		return youtube;
	}

	public static class LinkItem {
		private String url;
		private String description;

		public String getUrl() {
			return url;
		}

		public String getDescription() {
			return description;
		}
	}
}
