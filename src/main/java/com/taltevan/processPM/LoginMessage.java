/*
 * Wraps a bundle as a PM_SIMPLE message whose sub-command selects one login-related action;
 * create(sub) and the named factories build outgoing ones, and fromBundle rewraps received ones.
 * Each accessor pair reads and writes one typed key, so sender and receiver have to agree on key
 * and type: an absent key, or one holding another type, yields the default. Most getters use
 * Bundle defaults (0, false, null), but some pick their own, such as true for isLoginJumpEnabled
 * and -1 for getPasswordResult. The trailing section adds aliases that forward to keys above, plus
 * extra "s/" keys.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import android.support.annotation.StringRes;

import com.taltevan.core.CoService;
import com.taltevan.exceptiondata.BaseExceptionData;

public class LoginMessage extends SubCmdMessage {

    /**
     * The sub is stored by the inherited setSubCMD; the other factories all call this, so every
     * message they build uses PM_SIMPLE.
     */
    public static LoginMessage create(int sub) {
        LoginMessage loginMessage = new LoginMessage(PM_SIMPLE);
        loginMessage.setSubCMD(sub);
        return loginMessage;
    }

    public static LoginMessage fromBundle(Bundle b) {
        return new LoginMessage(b);
    }

    /**
     * Resolves the string resource through the CoService singleton at build time and stores the
     * resulting text as toast content under sub 18, so the receiver gets text and not a resource
     * id.
     */
    public static LoginMessage createFromResource(@StringRes int i) {
        LoginMessage m = create(18);
        m.setToastContent(CoService.getInstance().getStringRes(i));
        return m;
    }

    /**
     * Sub 34 with one boolean under "is_pc_online"; isPcOnline reads false when it is absent.
     */
    public static LoginMessage createWithOnlineState(boolean isOnline) {
        LoginMessage m = create(34);
        m.setPcOnline(isOnline);
        return m;
    }

    /**
     * Sub 35 with no fields set.
     */
    public static LoginMessage createEmpty() {
        return create(35);
    }

    private LoginMessage(int cmd) {
        super(cmd);
    }

    private LoginMessage(Bundle b) {
        super(b);
    }

    public void setHashKey( String hashkey){
        m_bundle.putString("hashkey",hashkey);
    }

    public String getHashKey(){
        return m_bundle.getString("hashkey");
    }

    /**
     * putBoolean takes a primitive, so passing null unboxes and throws NullPointerException;
     * isFront boxes a primitive and so never returns null, giving false when unset.
     */
    public void setFront( Boolean isFront){
        m_bundle.putBoolean("isfront", isFront);
    }

    public Boolean isFront(){
        return m_bundle.getBoolean("isfront");
    }

    public void setClassName(String className){
        m_bundle.putString("classname", className);
    }

    public String getClassName(){
        return m_bundle.getString("classname");
    }

    public void setPassword( String password ){
        m_bundle.putString("password", password);
    }

    public String getPassword(){
        return m_bundle.getString("password");
    }

    public void setUsername(String username){
        m_bundle.putString("username", username);
    }

    public String getUsername(){
        return m_bundle.getString("username");
    }

    public void setDigitId(String digitid){
        m_bundle.putString("digitid",digitid);
    }

    public String getDigitId(){
        return m_bundle.getString("digitid");
    }

    public void setPhone(String numberstr){
        m_bundle.putString("phone",numberstr);
    }

    public String getPhone(){
        return m_bundle.getString("phone");
    }

    public void setLoginType( int loginType ){
        m_bundle.putInt("logintype",loginType);
    }

    /**
     * The explicit default 0 equals the Bundle default, so an unset login type reads the same as
     * type 0.
     */
    public int getLoginType(){
        return m_bundle.getInt("logintype",0);
    }

    public void setInRecentView(boolean inRecentView){
        m_bundle.putBoolean("inRecentView", inRecentView);
    }

    public boolean isInRecentView(){
        return m_bundle.getBoolean("inRecentView");
    }

    public void setToastContent( String toastContent){
        m_bundle.putString("toast_content", toastContent);
    }

    public String getToastContent(){
        return m_bundle.getString("toast_content");
    }

    public void setLoginJumpEnabled(boolean isLoginJumpEnabled) {
        m_bundle.putBoolean("enable_login_jump", isLoginJumpEnabled);
    }

    /**
     * Defaults to true: a message that never called setLoginJumpEnabled reads as enabled, and only
     * an explicit false turns it off.
     */
    public boolean isLoginJumpEnabled() {
        return m_bundle.getBoolean("enable_login_jump", true);
    }

    public void setLoginFailReason( String reason ){
        m_bundle.putString("login_fail_reason",reason);
    }

    public String getLoginFailReason(){
        return m_bundle.getString("login_fail_reason");
    }

    public void setLoginReturnType(int loginReturnType){
        m_bundle.putInt("login_return_type",loginReturnType);
    }

    public int getLoginReturnType(){
        return m_bundle.getInt("login_return_type");
    }

    public void setCrashType(int crashType) {
        m_bundle.putInt("crashType", crashType);
    }

    public int getCrashType() {
        return m_bundle.getInt("crashType", 0);
    }

    public void setVerifyCodeRequest(String s){
        m_bundle.putString("get_verify_code_str", s);
    }

    public String getVerifyCodeRequest(){
        return m_bundle.getString("get_verify_code_str");
    }

    public void setVerifyCode( String verifyCode ){
        m_bundle.putString("verify_code",verifyCode);
    }

    public String getVerifyCode(){
        return m_bundle.getString("verify_code");
    }

    public void setPasswordResult( int passwordSetResult ){
        m_bundle.putInt("set_password_result", passwordSetResult);
    }

    /**
     * Defaults to -1 so an unset result differs from a stored 0: a fresh message returns -1, and
     * after setPasswordResult(0) it returns 0.
     */
    public int getPasswordResult(){
        return m_bundle.getInt("set_password_result", -1);
    }

    /**
     * Stores a string under "set_psd_result" and leaves the int "set_password_result" untouched;
     * the two results are separate keys.
     */
    public void setPasswordSetResult(String s){
        m_bundle.putString("set_psd_result", s);
    }

    public String getPasswordSetResult(){
        return m_bundle.getString("set_psd_result");
    }

    public void setDialogType(int i){
        m_bundle.putInt("show_dialog_type", i);
    }

    public int getDialogType(){
        return m_bundle.getInt("show_dialog_type");
    }

    public void setImageCode(String s){
        m_bundle.putString("image_code", s);
    }

    public String getImageCode(){
        return m_bundle.getString("image_code");
    }
    
    public void setImageCodeHttpResult(String s){
        m_bundle.putString("image_code_http_result", s);
    }

    public String getImageCodeHttpResult(){
        return m_bundle.getString("image_code_http_result");
    }

    public void setPersonalAccount(boolean isPersonalAccount) {
        m_bundle.putBoolean("personal_account", isPersonalAccount);
    }

    public boolean isPersonalAccount() {
        return m_bundle.getBoolean("personal_account", false);
    }

    /**
     * The numbered keys "1/" to "8/" in this class hold mixed types: booleans at 1, 2, 3, 4 and 6,
     * strings at 5 and 7, an int at 8; reading one through another type's getter gives the
     * default.
     */
    public void setFlag2(boolean flag2){
        m_bundle.putBoolean("2/",flag2);
    }

    public void setCommercialVisitor(boolean isCommercialVisitor) {
        m_bundle.putBoolean("commercial_visitor",isCommercialVisitor);
    }

    public boolean isCommercialVisitor() {
        return m_bundle.getBoolean("commercial_visitor", false);
    }

    public void setExceptionData(BaseExceptionData exceptionData) {
        m_bundle.putSerializable("exception_data", exceptionData);
    }

    /**
     * Casts whatever Serializable sits under "exception_data"; null when absent.
     */
    public BaseExceptionData getExceptionData() {
        return (BaseExceptionData) m_bundle.getSerializable("exception_data");
    }

    private void setPcOnline(boolean isOnline) {
        m_bundle.putBoolean("is_pc_online", isOnline);
    }

    public boolean isPcOnline() {
        return m_bundle.getBoolean("is_pc_online", false);
    }

    public void setFlag1(boolean flag1){
        m_bundle.putBoolean("1/",flag1);
    }

    public boolean isFlag1() {
        return m_bundle.getBoolean("1/", false);
    }

    public void setFlag3(boolean flag3){
        m_bundle.putBoolean("3/", flag3);
    }

    public boolean isFlag3() {
        return m_bundle.getBoolean("3/", false);
    }

    public void setFlag4( boolean flag4){
        m_bundle.putBoolean("4/",flag4);
    }

    public boolean isFlag4() {
        return m_bundle.getBoolean("4/", false);
    }

    /**
     * The string goes to "5/" whatever the parameter is called; getExtra5 reads it back, null when
     * unset.
     */
    public void setExtra5( String personalLevel ){
        m_bundle.putString("5/", personalLevel);
    }

    public String getExtra5() {
        return m_bundle.getString("5/");
    }

    public void setFlag6( boolean flag6){
        m_bundle.putBoolean("6/", flag6);
    }

    /**
     * Uses the Bundle default, so false when "6/" is unset, the same result as the explicit false
     * defaults on the flags above.
     */
    public boolean isFlag6() {
        return m_bundle.getBoolean("6/");
    }

    public void setNumber8( int number8 ){
        m_bundle.putInt("8/", number8);
    }

    public int getNumber8() {
        return m_bundle.getInt("8/");
    }

    public void setDeviceName( String deviceName ){
        m_bundle.putString("7/",deviceName);
    }

    public String getDeviceName(){
        return m_bundle.getString("7/");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAccountKey(String value) {
        // Each "s/" setter here owns one key separate from the keys above; setId pairs with getId
        // on "s/id".
        m_bundle.putString("s/accountKey", value);
    }

    public void setEnabled(boolean value) {
        m_bundle.putBoolean("s/enabled", value);
    }

    public void setExtra(String value) {
        m_bundle.putString("s/extra", value);
    }

    public void setId(int value) {
        m_bundle.putInt("s/id", value);
    }

    /** The chat the message is about (sub 26 from the group protocols): setHashKey. */
    public void setKey(String value) {
        setHashKey(value);
    }

    public void setLoggedIn(boolean value) {
        m_bundle.putBoolean("s/loggedIn", value);
    }

    public void setLoginFlag(int value) {
        m_bundle.putInt("s/loginFlag", value);
    }

    public void setRelogin(boolean value) {
        m_bundle.putBoolean("s/relogin", value);
    }

    public void setSessionKey(String value) {
        m_bundle.putString("s/sessionKey", value);
    }

    public void setSubType(int value) {
        m_bundle.putInt("s/subType", value);
    }

    /** Sub 26 from the group protocols: the dialog to show (setDialogType). */
    public void setType(int value) {
        setDialogType(value);
    }

    public void setUserInfo(String value) {
        m_bundle.putString("s/userInfo", value);
    }

    /** Sub 0: the logged-in user's profile as JSON (UserCategory.getUserInfo), or null. */
    public String getUserInfo() {
        return m_bundle.getString("s/userInfo");
    }

    /**
     * getBanHint and the getters after it, apart from getId and getFriendId, read keys that no
     * setter in this class writes, so they return null, 0 or false unless the bundle arrived
     * holding them.
     */
    public String getBanHint() {
        return m_bundle.getString("s/banHint");
    }

    public int getExtraId() {
        return m_bundle.getInt("s/extraId");
    }

    public String getExtraName() {
        return m_bundle.getString("s/extraName");
    }

    public boolean getFlag() {
        return m_bundle.getBoolean("s/flag");
    }

    /** Sub 9: the user the message is about, as the service sets it (setHashKey). */
    public String getFriendId() {
        return getHashKey();
    }

    public int getId() {
        return m_bundle.getInt("s/id");
    }

    public String getReason() {
        return m_bundle.getString("s/reason");
    }

    public int getStatus() {
        return m_bundle.getInt("s/status");
    }

    public boolean isRegisterNotice() {
        return m_bundle.getBoolean("s/registerNotice");
    }
}
