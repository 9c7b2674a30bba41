/*
 * Collects the deployType strings used to filter SetItem and SetsItem rows; the DAOs compare them
 * with eq, so case and hyphens must match the stored value exactly.
 */
package com.dorvarix.android.flip.ez.model;

public class DeployType {
	public static final String TYPE_EZ 				= "EZ";
	public static final String TYPE_EZ_TRIAL 		= "EZ-trial";
	public static final String TYPE_EZ_SUPPLEMENT 	= "EZ-supplement";
	public static final String TYPE_EZ_SUBSCRIBER 	= "EZ-subscriber";
	
	
	/**
	 * Each prefix has a base value plus trial and supplement variants; only the EZ group also has
	 * a subscriber one.
	 */
	public static final String TYPE_IM 				= "iM";
	public static final String TYPE_IM_TRIAL 		= "iM-trial";
	public static final String TYPE_IM_SUPPLEMENT 	= "iM-supplement";
	
	public static final String TYPE_UM 				= "UM";
	public static final String TYPE_UM_TRIAL 		= "UM-trial";
	public static final String TYPE_UM_SUPPLEMENT 	= "UM-supplement";
	
	public static final String TYPE_MT 				= "MT";
	public static final String TYPE_HKET 			= "HKET";
	public static final String TYPE_SP 				= "SP";
	public static final String TYPE_PT 				= "PT";

}
