/*
 * Holds public static string settings grouped by name prefix, each initialized to the text of its
 * own field name.
 */
package com.zenlelix.tyrantdb;

public class TyrantdbGameTrackerConfig {
	
	/**
	 * None of these fields is final, so any code can reassign them at runtime.
	 */
	public static String inmobiID = "inmobiID";
	
	public static String unity3dAdsGameId = "unity3dAdsGameId";
	
	/**
	 * From here each setting pairs a conversion ID with a label that shares its prefix.
	 */
	public static String secondLoginConversionID = "secondLoginConversionID";
	public static String secondLoginLabel = "secondLoginLabel";
	
	public static String activateConversionID = "activateConversionID";
	public static String activateLabel = "activateLabel";
	
	public static String chargeConversionID = "chargeConversionID";
	public static String chargeLabel = "chargeLabel";
	
	public static String userConversionID = "userConversionID";
	public static String userLabel = "userLabel";
}
