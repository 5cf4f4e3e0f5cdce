/*
 * Persists the app's user, payment, vehicle, reminder and service-address settings in one private
 * SharedPreferences file, with a typed getter and setter for each entry. getInstance builds a
 * single shared instance from the first Context passed in, so every caller reads and writes the
 * same preferences object. Each getter supplies its own default when the key is absent, and each
 * setter writes through apply(). getPlateDefaultAmount and setPlateDefaultAmount store per-plate
 * values in the same file, keyed by the plate string rather than by a fixed constant.
 */
package com.dorvarel.turkpetrol.config;

import android.content.Context;
import android.content.SharedPreferences;

public class TPConfig {
	
	/**
	 * Each constant is the stored key name of one entry; renaming a string makes previously saved
	 * values unreachable, since the getter would then look up a new key.
	 */
	private static final String KEY_USER_ID = "xuser_id";
	private static final String KEY_MERCHANT_CODE = "xmerchantCode";
	private static final String KEY_LAST_MASKED_PAN = "xlastMaskedPan";
	private static final String KEY_LAST_PLATE = "xlastPlate";
	private static final String KEY_API_URL = "xapi_url";
	private static final String KEY_PAYMENT_URL = "xpayment_url";
	private static final String KEY_PASSWORD = "xpassword";
	private static final String KEY_LASTUSEDPHONE = "xlastUsedPhone";
	private static final String KEY_PUSHTOKEN = "xpushToken";
	private static final String KEY_AUTOLOGIN = "xautoLogin";
	private static final String KEY_SHOW_ALERT = "xshowAlert";
	private static final String KEY_PAYMENTAMOUNT = "xpaymentAmount";
	private static final String KEY_MOBILEPAYMNET = "xacceptMobilePayment";
	private static final String KEY_USER_ID_TYPE = "xuser_id_type";
	private static final String KEY_FINGERPRINT = "xfingerprint";
	private static final String KEY_SESSION_ID = "xsessionid";
	private static final String KEY_USERINFO = "xuserInfo";
	private static final String KEY_DATEKASKO = "xdateKasko";
	private static final String KEY_DATESIGORTA = "xdateSigorta";
	private static final String KEY_DATEREPAIR = "xdateRepair";
	private static final String KEY_ORDER_ID = "xorderId";
	
	private static final String KEY_SHOWDRIVINGWARNING = "xshowdrivingwarning";
	private static final String KEY_REMINDERTYPE = "xremindertype";
	
	private static final String KEY_MOBILE_TOKEN = "xmobileToken";
	private static final String KEY_ACCEPTINFOMESSAGE = "xacceptanceInfoMessage";
	

	/**
	 * Holds the single instance for the process once getInstance has run; nothing in this class
	 * resets it.
	 */
	private static TPConfig mInstance;
	private SharedPreferences mSharedPreferences;
	
	private TPConfig() {
	}

	/**
	 * Builds the instance on the first call with that call's context and returns the cached one
	 * afterwards, ignoring any later context argument.
	 */
	public static TPConfig getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TPConfig(context);
		}
		return mInstance;
	}
	
	private TPConfig(Context context) {
		// MODE_PRIVATE keeps the "tp_cfg" file readable only by this app; the file name must stay
		// fixed for earlier data to be found.
		mSharedPreferences = context.getSharedPreferences("tp_cfg",  Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the empty string when no user id has been saved, the same fallback most String
	 * getters here use.
	 */
	public String getUserId() {
		return mSharedPreferences.getString(KEY_USER_ID, "");
	}
	
	public void setUserId(String value) {
		// apply() updates the in-memory map at once, so a following getUserId sees the value, and
		// writes to disk in the background without returning a result; every setter here uses it.
		mSharedPreferences.edit().putString(KEY_USER_ID, value).apply();
	}
	
	public String getMerchantCode() {
		return mSharedPreferences.getString(KEY_MERCHANT_CODE, "");
	}
	
	public String getLastMobileToken()
	{
		return mSharedPreferences.getString(KEY_MOBILE_TOKEN, "");
	}
	public void setLastMobileToken(String value) {
		mSharedPreferences.edit().putString(KEY_MOBILE_TOKEN, value).apply();
	}
	
	public int getReminderType()
	{
		// Returns 9 when no reminder type has been stored.
		return mSharedPreferences.getInt(KEY_REMINDERTYPE, 9);
	}
	
	public void setReminderType(int value) {
		mSharedPreferences.edit().putInt(KEY_REMINDERTYPE, value).apply();
		
	}
	
	
	public boolean getShowDrivingWarning() {
		// Reads true until false has been saved.
		return mSharedPreferences.getBoolean(KEY_SHOWDRIVINGWARNING, true);
	}
	
	public void setShowDrivingWarning(boolean value) {
		mSharedPreferences.edit().putBoolean(KEY_SHOWDRIVINGWARNING, value).apply();
	}
	
	/**
	 * Defaults to true when the flag was never written.
	 */
	public boolean getMobilepaymnet() {
		return mSharedPreferences.getBoolean(KEY_MOBILEPAYMNET, true);
	}
	
	public void setMobilepaymnet(boolean value) {
		mSharedPreferences.edit().putBoolean(KEY_MOBILEPAYMNET, value).apply();
	}
	
	public boolean getAutoLogin(){
		// Defaults to false, unlike the other boolean flags here, which default to true.
		return mSharedPreferences.getBoolean(KEY_AUTOLOGIN, false);
	}
	
	public void setAutoLogin(boolean value){
		mSharedPreferences.edit().putBoolean(KEY_AUTOLOGIN, value).apply();
	}
	
	public String getPushToken() {
		return mSharedPreferences.getString(KEY_PUSHTOKEN, "");
	}
	
	public void setPushToken(String value) {
		mSharedPreferences.edit().putString(KEY_PUSHTOKEN, value).apply();
	}
	
	public String getLastUsedPhone(){
		return mSharedPreferences.getString(KEY_LASTUSEDPHONE, "");
	}
	
	public void setLastUsedPhone(String value){
		mSharedPreferences.edit().putString(KEY_LASTUSEDPHONE, value).apply();
	}
	
	public String getLastMaskedPan() {
		return mSharedPreferences.getString(KEY_LAST_MASKED_PAN, "");
	}
	public void setLastMaskedPan(String value) {
		mSharedPreferences.edit().putString(KEY_LAST_MASKED_PAN, value).apply();
	}
	
	public String getLastPaymentAmount() {
		return mSharedPreferences.getString(KEY_PAYMENTAMOUNT, "");
	}
	
	public void setLastPaymentAmount(String value) {
		mSharedPreferences.edit().putString(KEY_PAYMENTAMOUNT, value).apply();
	}
	
	// The plate itself is used as the preference key
	public String getPlateDefaultAmount(String Plate){
		// An unseen plate gives "0" rather than the empty string; because plates share the file
		// with the fixed keys, a plate string equal to one of those keys would read that entry.
		return mSharedPreferences.getString(Plate, "0");
	}
	/**
	 * Overwrites any amount saved earlier for the same plate.
	 */
	public void setPlateDefaultAmount(String Plate, String Amount){
		mSharedPreferences.edit().putString(Plate, Amount).apply();
	}
	
	public String getLastPlate() {
		return mSharedPreferences.getString(KEY_LAST_PLATE, "");
	}
	
	public void setLastPlate(String value) {
		mSharedPreferences.edit().putString(KEY_LAST_PLATE, value).apply();
	}
	
	public void setLastOrderId(String value){
		mSharedPreferences.edit().putString(KEY_ORDER_ID, value).apply();
	}
	
	public String getLastOrderId(){
		return mSharedPreferences.getString(KEY_ORDER_ID,"");
	}
	
	public void setShowAlert(boolean value){
		mSharedPreferences.edit().putBoolean(KEY_SHOW_ALERT, value).apply();
	}
	
	public boolean getShowAlert(){
		return mSharedPreferences.getBoolean(KEY_SHOW_ALERT, true);
	}
	
	public void setMerchantCode(String value) {
		mSharedPreferences.edit().putString(KEY_MERCHANT_CODE, value).apply();
	}
	
	public String getPassword() {
		return mSharedPreferences.getString(KEY_PASSWORD, "");
	}
	
	public void setPassword(String value) {
		mSharedPreferences.edit().putString(KEY_PASSWORD, value).apply();
	}
	
	public int getUserIdType() {
		// Returns 0 when no id type has been stored.
		return mSharedPreferences.getInt(KEY_USER_ID_TYPE, 0);
	}
	
	public void setUserIdType(int type) {
		mSharedPreferences.edit().putInt(KEY_USER_ID_TYPE, type).apply();
	}
	
	public String getApiUrl() {
		// Falls back to a built-in default service address until setApiUrl has stored one; the
		// stored value then persists across launches.
		return mSharedPreferences.getString(KEY_API_URL, "https://test.service.example/ocsv2/Services/Mobile/");
	}
	
	public void setApiUrl(final String url) {
		mSharedPreferences.edit().putString(KEY_API_URL, url).apply();
	}
	
	public String getPaymentUrl() {
		// The card-payment service's address, the production one until setPaymentUrl stores another.
		return mSharedPreferences.getString(KEY_PAYMENT_URL, "https://prod.cordis4net.com/v2/sdk/PSPSdkService.svc");
	}
	
	public void setPaymentUrl(final String url) {
		mSharedPreferences.edit().putString(KEY_PAYMENT_URL, url).apply();
	}
	
	public String getFingerprint() {
		return mSharedPreferences.getString(KEY_FINGERPRINT, "");
	}
	
	public void setFingerprint(final String fingerprint) {
		mSharedPreferences.edit().putString(KEY_FINGERPRINT, fingerprint).apply();
	}
	
	public String getSessionId() {
		return mSharedPreferences.getString(KEY_SESSION_ID, "");
	}
	
	public void setSessionId(final String sessionId) {
		mSharedPreferences.edit().putString(KEY_SESSION_ID, sessionId).apply();
	}

	public String getUserInfo(){ return  mSharedPreferences.getString(KEY_USERINFO,"");}
	public void  setUserInfo(String value){mSharedPreferences.edit().putString(KEY_USERINFO,value).apply();}

	public String getDateKasko(){
		return mSharedPreferences.getString(KEY_DATEKASKO, "");
	}
	public void setDateKasko(String value){
		mSharedPreferences.edit().putString(KEY_DATEKASKO, value).apply();
	}
	public String getDateSigorta(){
		return mSharedPreferences.getString(KEY_DATESIGORTA, "");
	}
	public void setDateSigorta(String value){
		mSharedPreferences.edit().putString(KEY_DATESIGORTA, value).apply();
	}
	public String getDateRepair(){
		return mSharedPreferences.getString(KEY_DATEREPAIR, "");
	}
	public void setDateRepair(String value){
		mSharedPreferences.edit().putString(KEY_DATEREPAIR, value).apply();
	}
	
	public int getAcceptanceInfoMessage()
	{
		// Returns 0 until an acceptance value has been saved.
		return mSharedPreferences.getInt(KEY_ACCEPTINFOMESSAGE, 0);
	}
	
	public void setAcceptanceInfoMessage(int value) {
		mSharedPreferences.edit().putInt(KEY_ACCEPTINFOMESSAGE, value).apply();
		
	}
	
}
