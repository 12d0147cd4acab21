/*
 * Carries the user's own profile, enterprise memberships, logged-in clients and permission flags
 * in a PM_MY_INFOMATION message, with each field under its own key in the inherited bundle.
 * Indexed fields append the index to the key in one of three ways: directly ("enterprise_id" +
 * index), after a numbered prefix ("11/" + index), or inside "s/" paths that can hold several
 * indexes. Tri-state permissions are stored as ints through BooleanExtended and converted back on
 * read. Several getters supply defaults for absent keys, and these defaults decide how an unfilled
 * message reads.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.misc.IndexedMap;
import com.taltevan.widget.ccenum.BooleanExtended;

public class UserInfoRequest extends SubCmdMessage {
    /**
     * Each request built here uses command PM_MY_INFOMATION, and the sub-command selects the
     * operation; createForResult, for instance, uses 37.
     */
    public static UserInfoRequest createForSubCmd(int subCmd) {
        final UserInfoRequest request = new UserInfoRequest(PM_MY_INFOMATION);
        request.setSubCMD(subCmd);
        return request;
    }

    public static UserInfoRequest fromBundle(Bundle bundle) {
        return new UserInfoRequest(bundle);
    }

    /**
     * Builds a sub-command 37 reply carrying only a success flag and the failure text.
     */
    public static UserInfoRequest createForResult(boolean result, String failReason) {
        final UserInfoRequest request = createForSubCmd(37);
        request.setResult(result);
        request.setFailReason(failReason);
        return request;
    }

    private UserInfoRequest(int cmd) {
        super(cmd);
    }

    private UserInfoRequest(Bundle bundle) {
        super(bundle);
    }

    public void setUid(int uid) {
        m_bundle.putInt("m_uid", uid);
    }

    public int getUid() {
        return m_bundle.getInt("m_uid");
    }

    public void setDefHead(String defHead) {
        m_bundle.putString("m_defHead", defHead);
    }

    public void setSelfHead(String selfHead) {
        m_bundle.putString("m_selfHead", selfHead);
    }

    public String getSelfHead() {
        // Returns "" rather than null when no head was stored.
        return m_bundle.getString("m_selfHead", "");
    }

    public void setSelfHeadUrl(String url) {
        m_bundle.putString("m_self_head_url", url);
    }

    public void setSignature(String signature) {
        m_bundle.putString("m_signature", signature);
    }

    public String getSignature() {
        return m_bundle.getString("m_signature");
    }

    public void setNickName(String nickName) {
        m_bundle.putString("m_nick_name", nickName);
    }

    public String getNickName() {
        return m_bundle.getString("m_nick_name");
    }

    public void setEnterpriseSize(int size) {
        m_bundle.putInt("enterprise_size", size);
    }

    public int getEnterpriseSize() {
        return m_bundle.getInt("enterprise_size");
    }

    public void setEnterpriseId(int index, int id) {
        // The index is appended with no separator, so index 12 gives "enterprise_id12".
        m_bundle.putInt("enterprise_id" + index, id);
    }

    public int getEnterpriseId(int index) {
        // An index never written reads as 2, not 0.
        return m_bundle.getInt("enterprise_id" + index, 2);
    }

    public void setEnterpriseName(int index, String value) {
        m_bundle.putString("enterprise_name" + index, value);
    }

    public void setEnterpriseLogo(int index, String value) {
        m_bundle.putString("enterprise_logo" + index, value);
    }

    private void setDepartmentSize(int size) {
        m_bundle.putInt("m_department_size", size);
    }

    private int getDepartmentSize() {
        return m_bundle.getInt("m_department_size");
    }

    private void setDepartmentId(int index, int id) {
        m_bundle.putInt("m_department_id" + index, id);
    }

    private void setDepartmentName(int index, String name) {
        m_bundle.putString("m_department_name" + index, name);
    }

    private String getDepartmentName(int index) {
        return m_bundle.getString("m_department_name" + index, "");
    }

    /**
     * A null map is stored as zero departments. Ids and names are written as parallel indexed
     * entries in the map's own order, so department i keeps its id and name at the same index.
     */
    public void setDepartments(IndexedMap<Integer, String> departments) {
        final int size = departments == null ? 0 : departments.size();
        setDepartmentSize(size);
        for (int i = 0; i < size; i++) {
            setDepartmentId(i, departments.keyAt(i));
            setDepartmentName(i, departments.valueAt(i));
        }
    }

    /**
     * Returns null, not an empty array, when no department was stored. A name missing at some
     * index reads as "" through getDepartmentName.
     */
    public String[] getDepartmentNames() {
        final int size = getDepartmentSize();
        if (size > 0) {
            final String[] names = new String[size];
            for (int i = 0; i < size; i++)
                names[i] = getDepartmentName(i);
            return names;
        } else {
            return null;
        }
    }

    public void setGender(int gender) {
        m_bundle.putInt("m_gender", gender);
    }

    public int getGender() {
        return m_bundle.getInt("m_gender");
    }

    public void setSlot9(String value) {
        m_bundle.putString("9/", value);
    }

    public void setCellphone(String data){ m_bundle.putString("m_cellphone",data); }

    public String getCellphone() { return m_bundle.getString("m_cellphone"); }

    public void setComEmail(String email) {
        m_bundle.putString("m_com_email", email);
    }

    public void setNameInEnterprise(String name) {
        m_bundle.putString("m_name_in_enterprise",name);
    }

    public void setDigitId(String data){
        m_bundle.putString("m_digit_id",data);
    }

    public String getDigitId(){
        return m_bundle.getString("m_digit_id");
    }

    public void setNewNickName(String newName){
        m_bundle.putString("m_new_nick_name",newName);
    }

    public String getNewNickName(){
        return m_bundle.getString("m_new_nick_name");
    }
    public void setNewSignature(String newSignature){
        m_bundle.putString("m_new_signature",newSignature);
    }
    public String getNewSignature(){
        return m_bundle.getString("m_new_signature");
    }
    /**
     * BooleanExtended is stored as an int so it fits the bundle; an absent key reads back as
     * getBooleanExtended(0).
     */
    public void setNicknameModLimit(int index,BooleanExtended limit){
        m_bundle.putInt("m_limit_mod_nickname"+index, BooleanExtended.getBooleanValue(limit));
    }
    public BooleanExtended getNicknameModLimit(int index){
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("m_limit_mod_nickname"+index));
    }
    /**
     * Both of these contact getters return "" when the key is absent, whereas
     * getNewNameInEnterprise returns null.
     */
    public String getNewWorkingMail(){
        return m_bundle.getString("m_new_working_mail","");
    }
    public String getNewCellphone(){return m_bundle.getString("m_new_cellphone","");}

    public String getNewNameInEnterprise() {
        return m_bundle.getString("m_new_name_in_enterprise");
    }

    public void setOldPassword(String password){
        m_bundle.putString("m_old_password",password);
    }
    public String getOldPassword(){
        return m_bundle.getString("m_old_password");
    }
    public void setNewPassword(String password){
        m_bundle.putString("m_new_password",password);
    }
    public String getNewPassword(){
        return m_bundle.getString("m_new_password");
    }
    public void setModifyPasswordResult(boolean bll){
        m_bundle.putBoolean("m_modify_password_result",bll);
    }
    public boolean isModifyPasswordResult(){
        return m_bundle.getBoolean("m_modify_password_result");
    }

    /**
     * The login client fields are parallel per-index entries, and login_client_size tells how many
     * indexes were filled. Reading past that count gives null, 0 or false.
     */
    public void setLoginClientSize(int size){
        m_bundle.putInt("login_client_size",size);
    }
    public int getLoginClientSize(){
        return m_bundle.getInt("login_client_size");
    }
    public void setLoginClientId(int index,String value){
        m_bundle.putString("login_client_id"+index,value);
    }
    public String getLoginClientId(int index){
        return m_bundle.getString("login_client_id"+index);
    }
    public void setLoginClientName(int index,String value){
        m_bundle.putString("login_client_name"+index,value);
    }
    public String getLoginClientName(int index){
        return m_bundle.getString("login_client_name"+index);
    }
    public void setLoginClientType(int index,String value){
        m_bundle.putString("login_client_type"+index,value);
    }
    public String getLoginClientType(int index){
        return  m_bundle.getString("login_client_type"+index);
    }
    public void setClientLoginTime(int index,int value){
        m_bundle.putInt("client_login_time"+index,value);
    }
    public int getClientLoginTime(int index){
        return m_bundle.getInt("client_login_time"+index);
    }
    public void setClientDeleteSuccess(int index,boolean bll){
        m_bundle.putBoolean("client_delete_success"+index,bll);
    }
    public boolean isClientDeleteSuccess(int index){
        return m_bundle.getBoolean("client_delete_success"+index);
    }

    /**
     * Each visibility limit is stored per index with the same int encoding as the other
     * BooleanExtended fields.
     */
    public void setShowPhoneLimit(int index, BooleanExtended limit){
        m_bundle.putInt("show_phone_limit"+index, BooleanExtended.getBooleanValue(limit));
    }
    public BooleanExtended getShowPhoneLimit(int index){
        return  BooleanExtended.getBooleanExtended(m_bundle.getInt("show_phone_limit"+index));
    }
    public void setShowTelephoneLimit(int index, BooleanExtended limit){
        m_bundle.putInt("show_telephone_limit"+index,BooleanExtended.getBooleanValue(limit));
    }
    public BooleanExtended getShowTelephoneLimit(int index){
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("show_telephone_limit"+index));
    }
    /**
     * Holds one value for the whole message, with no index in the key.
     */
    public void setOfflineFileSendRec(BooleanExtended limit){
        m_bundle.putInt("is_able_offline_file_send_rec", BooleanExtended.getBooleanValue(limit));
    }
    public BooleanExtended getOfflineFileSendRec(){
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("is_able_offline_file_send_rec"));
    }

    public void setUploadPdl(int index,BooleanExtended limit){
        m_bundle.putInt("is_upload_pdl"+index,BooleanExtended.getBooleanValue(limit));
    }
    public BooleanExtended getUploadPdl(int index){
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("is_upload_pdl"+index));
    }

    /**
     * Uses the same int encoding as the other BooleanExtended fields, under the numbered "11/" key
     * family.
     */
    public void setSlot11(int index, BooleanExtended limit) {
        m_bundle.putInt("11/" + index, BooleanExtended.getBooleanValue(limit));
    }

    public BooleanExtended getSlot11(int index) {
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("11/" + index));
    }

    public void setCoGroupLimit(int index, int limit) {
        m_bundle.putInt("coGroup_limit" + index, limit);
    }

    public int getCoGroupLimit(int index) {
        return m_bundle.getInt("coGroup_limit" + index);
    }

    public void setContactLimit(int index, int limit) {
        m_bundle.putInt("contact_limit" + index, limit);
    }

    public int getContactLimit(int index) {
        return m_bundle.getInt("contact_limit" + index);
    }

    /**
     * The key literally contains '+', so both accessors must use this exact string.
     */
    public void setCustomerServiceUid(int uid){
        m_bundle.putInt("customer+service_uid",uid);
    }
    public int getCustomerServiceUid(){
        return m_bundle.getInt("customer+service_uid");
    }
    /**
     * Stored under "create_nor_group" + index. setCreateNorGroupFlag writes a separate int under
     * "4/" + index, so the two values do not overwrite each other.
     */
    public void setCreateNorGroup(int index,BooleanExtended limit){
        m_bundle.putInt("create_nor_group"+index,BooleanExtended.getBooleanValue(limit));
    }
    public BooleanExtended getCreateNorGroup(int index){
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("create_nor_group"+index));
    }
    public void setContactsManage(int index,boolean bll){
        m_bundle.putBoolean("contacts_manage"+index,bll);
    }
    public boolean isContactsManage(int index){
        return m_bundle.getBoolean("contacts_manage"+index);
    }

    public void setSlot10(int index, boolean limit){
        m_bundle.putBoolean("10/"+index,limit);
    }
    public boolean isSlot10(int index){
        return m_bundle.getBoolean("10/"+index);
    }

    public void setApplicationManage(int index,boolean bll){
        m_bundle.putBoolean("application_manage"+index,bll);
    }
    public boolean isApplicationManage(int index){
        return m_bundle.getBoolean("application_manage"+index);
    }
    public void setPrivilegeManage(int index,boolean bll){
        m_bundle.putBoolean("privilege_manage"+index,bll);
    }
    public void setPrivacySecurity(int index,boolean bll){
        m_bundle.putBoolean("privacy_security"+index,bll);
    }


    /**
     * Private, so within this class only createForResult sets the outcome.
     */
    private void setResult(boolean result) {
        m_bundle.putBoolean("result", result);
    }

    /**
     * An absent key means success, so a request that never went through createForResult reads as
     * true.
     */
    public boolean isResult() {
        return m_bundle.getBoolean("result", true);
    }

    public String getFailReason() {
        return m_bundle.getString("fail_reason");
    }

    private void setFailReason(String failReason) {
        m_bundle.putString("fail_reason", failReason);
    }

    /**
     * Within this class each numbered prefix from "1/" to "8/" is written by exactly one setter,
     * so these per-index keys do not collide with each other.
     */
    public void setCreateNorGroupFlag(int index, int value) {
        m_bundle.putInt("4/" + index, value);
    }

    public void setMarketingPrivilege(int index, int value) {
        m_bundle.putInt("1/" + index, value);
    }

    public void setEnterpriseAddress(int index, String value) {
        m_bundle.putString("2/" + index, value);
    }

    public void setSlot3(int index, String value) {
        m_bundle.putString("3/" + index, value);
    }

    public void setSlot5(int index, String value) {
        m_bundle.putString("5/" + index, value);
    }

    public void setSalesPrivilege(int index, int value) {
        m_bundle.putInt("6/" + index, value);
    }

    /**
     * Two-level key made of the index and a second number joined by a comma; setSlot7(1, 4, 9)
     * stores 9 under "7/1,4". setSlot8 builds its key the same way.
     */
    public void setSlot7(int index, int value, int value2) {
        m_bundle.putInt("7/" + index + "," + value, value2);
    }

    public void setSlot8(int index, int value, String value2) {
        m_bundle.putString("8/" + index + "," + value, value2);
    }

    /**
     * Stored as one string array under "14/". If nothing was stored, the getter returns null.
     */
    public void setClientIds(String[] value){
        m_bundle.putStringArray("14/",value);
    }

    public String[] getClientIds() {
        return m_bundle.getStringArray("14/");
    }

    public void setSlot15(String value){
        m_bundle.putString("15/",value);
    }

    public String getSlot15() {
        return m_bundle.getString("15/");
    }

    /**
     * The switch lives under key "13/", so an absent key reads as off.
     */
    public void setVerifySwitch(boolean value) {
        m_bundle.putBoolean("13/",value);
    }

    public boolean isVerifySwitchOn() {
        return m_bundle.getBoolean("13/");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setClientType(int value) {
        m_bundle.putInt("s/clientType", value);
    }

    /**
     * Holds the number of departments for the enterprise at index, e.g. "s/departmentCount/2" for
     * enterprise 2.
     */
    public void setDepartmentCount(int index, int value) {
        m_bundle.putInt("s/departmentCount" + "/" + index, value);
    }

    /**
     * Departments are indexed per enterprise, so enterprise 2, department 0 is stored under
     * "s/departmentId/2/0". These three-argument setters use different keys from the private
     * two-argument department setters.
     */
    public void setDepartmentId(int enterpriseIndex, int departmentIndex, int value) {
        m_bundle.putInt("s/departmentId" + "/" + enterpriseIndex + "/" + departmentIndex, value);
    }

    public void setDepartmentName(int enterpriseIndex, int departmentIndex, String value) {
        m_bundle.putString("s/departmentName" + "/" + enterpriseIndex + "/" + departmentIndex, value);
    }

    /**
     * Writes through setEnterpriseSize, so the count lands under "enterprise_size" and
     * getEnterpriseSize returns it.
     */
    public void setEnterpriseCount(int value) {
        setEnterpriseSize(value);
    }

    public void setEnterpriseDomain(int index, String value) {
        m_bundle.putString("s/enterpriseDomain" + "/" + index, value);
    }

    public void setEnterpriseJoinTime(int index, int value) {
        m_bundle.putInt("s/enterpriseJoinTime" + "/" + index, value);
    }

    public void setEnterprisePrivilege(int index, int value) {
        m_bundle.putInt("s/enterprisePrivilege" + "/" + index, value);
    }

    public void setEnterpriseRole(int index, int value) {
        m_bundle.putInt("s/enterpriseRole" + "/" + index, value);
    }

    public void setEnterpriseShortName(int index, String value) {
        m_bundle.putString("s/enterpriseShortName" + "/" + index, value);
    }

    public void setEnterpriseState(int index, int value) {
        m_bundle.putInt("s/enterpriseState" + "/" + index, value);
    }

    public void setOnlineState(int value) {
        m_bundle.putInt("s/onlineState", value);
    }

    public void setPrivacy(int value) {
        m_bundle.putInt("s/privacy", value);
    }

    public void setSortKey(String value) {
        m_bundle.putString("s/sortKey", value);
    }

    public void setTitle(String value) {
        m_bundle.putString("s/title", value);
    }

    public void setVerifyMode(int value) {
        m_bundle.putInt("s/verifyMode", value);
    }


    /**
     * An entry that was never written reads as 0.
     */
    public int getWarnTimes(int index) {
        return m_bundle.getInt("s/warnTimes" + "/" + index);
    }
}
