package com.garsazo.ads;

/**
 * Ad settings of the game. The game (or its launcher) sets these fields before ads are asked
 * for; a network whose ids are left null is skipped as having no ad.
 */
public class AMAAdMobConfig {
	/**
	 * These are static, so one setting holds for the whole process. A null id makes the matching
	 * custom event report no ad at once.
	 */
	public static String adMobBannerID;
	public static String adMobInterstitialID;
	public static String revMobAppID;
	public static String revMobPlacementID;
	/**
	 * ChartBoost needs both the app id and the signature. CustomChartBoost fails the request when
	 * either is null.
	 */
	public static String chartBoostAppID;
	public static String chartBoostAppSignature;
	/**
	 * AppFlood likewise needs both keys. Inneractive and Mobclix need only their app id.
	 */
	public static String appFloodAppKey;
	public static String appFloodSecretKey;
	public static String inneractiveAppID;
	public static String mobclixAppID;
	/** Drawable ids of the house ("GMG") banners, shown in turn. */
	public static int[] customGMGBannerIds;
	/** Store links of the house banners, by the same index. */
	public static String[] customGMGLinks;
	public static String sponsorPayUserID;
	public static String sponsorPaySecretKey;
	public static String sponsorPayAppID;

	/**
	 * The getters return the fields themselves. The arrays are the same instances the game set,
	 * not copies.
	 */
	public static String getAdMobBannerID() { return adMobBannerID; }
	public static String getAdMobInterstitialID() { return adMobInterstitialID; }
	public static String getRevMobAppID() { return revMobAppID; }
	public static String getRevMobPlacementID() { return revMobPlacementID; }
	public static String getChartBoostAppID() { return chartBoostAppID; }
	public static String getChartBoostAppSignature() { return chartBoostAppSignature; }
	public static String getAppFloodAppKey() { return appFloodAppKey; }
	public static String getAppFloodSecretKey() { return appFloodSecretKey; }
	public static String getInneractiveAppID() { return inneractiveAppID; }
	public static String getMobclixAppID() { return mobclixAppID; }
	public static int[] getCustomGMGBannerIds() { return customGMGBannerIds; }
	public static String[] getCustomGMGLinks() { return customGMGLinks; }
	public static String getSponsorPayUserID() { return sponsorPayUserID; }
	public static String getSponsorPaySecretKey() { return sponsorPaySecretKey; }
	public static String getSponsorPayAppID() { return sponsorPayAppID; }
}
