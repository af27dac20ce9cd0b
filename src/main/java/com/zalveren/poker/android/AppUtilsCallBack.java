/*
 * Holds shared constants (two int codes, two links, reward amounts, a text reward label and an
 * intent marker) and the two share-message getters a host supplies; AppUtils.shareOnGPlus reads
 * getShareMsgNew.
 */
package com.zalveren.poker.android;

public interface AppUtilsCallBack {

	int INVITE = 2;
	int SHARE = 1;
	String APPSTORE_LINk = "https://play.google.com/store/apps/details?id=com.zalveren.poker.android";
	String RDR_LINk = "http://configservice.example/rdr?appid=MW_PKR_GPLUS";
	long COINS_PER_SHARE = 10000l;
	long CHIPS_PER_COUPON_AVAIL=50000L;
	long JACKPOT_CHIP_AMOUNT = 1000000L;
	long MAX_COUPONS_TO_WIN_JACKPOT=5;
	String COINS_PER_SHARE_FMT="10K";
	
	String INTENT_FROM = "##intent_from##";
	
	String getShareMsgText();	
	
	String getShareMsgNew();
}
