/*
 * Holds a user's profile, enterprise memberships and category display state on top of ObjectUtil,
 * with kind 99. The data leaves in three ways: sendMembersPacket packs the profile and every
 * enterprise with its departments into one user info request, writeTo adds profile slots to a
 * GroupInfoProcess entry, and getUserInfo renders a small JSON object. commitUserList rewrites the
 * enterprise table from the current user's data. onLoginFinished marks the object loaded,
 * refreshes clients and queues follow-up protocol requests, and setSummary takes phone and gender
 * out of the summary JSON when they are present.
 */
package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.EnterpriseTable;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.protocol.UserLimitCheckProtocol;
import com.taltevan.protocol.UserInfoProtocol;
import com.taltevan.widget.ccenum.BooleanExtended;

public class UserCategory extends ObjectUtil {
    private String title = "";
    private int categoryId = -1;
    private boolean collapsed = false;
    private boolean open = false;
    /**
     * Read and written here only through getFlagByte and setFlagByte.
     */
    private byte flagByte = 0;
    private IndexedMap<Integer, ObjectDetail> members = new IndexedMap<Integer, ObjectDetail>();

    public UserCategory(CoService service, int categoryId) {
        super(service, 99, categoryId);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    // Rewrites the stored enterprise list of the current user in one transaction
    public void commitUserList() {
        // Reads the enterprises of service.getCurrentUser(), not of this object, so the table ends
        // up holding the signed-in user's list whichever object calls it. The clear and all
        // inserts run between beginTransaction(true) and endTransaction.
        DatabaseManager databaseManager = service.getDataManager();
        EnterpriseTable userTable = databaseManager.getEnterpriseTable();
        databaseManager.beginTransaction(true);
        userTable.clear();
        for (EnterpriseInfo info : service.getCurrentUser().getEnterprises().values()) {
            userTable.insert(info);
        }
        databaseManager.endTransaction();
    }

    public void sendMembersPacket() {
        // Builds a subcommand 0 request from this object's profile and its inherited infos map.
        // The enterprise count is set before the per-index setters, and index i follows the order
        // of infos. The show-phone flag is true only when an enterprise's query kind is 1.
        UserInfoRequest request = UserInfoRequest.createForSubCmd(0);
        request.setUid(objectId);
        request.setNickName(getName());
        request.setDigitId(getDigitId());
        request.setCellphone(getCellphone());
        request.setSortKey(sortKey);
        request.setSignature(getSignature());
        request.setGender(getGender());
        request.setTitle(getTitle());
        request.setClientType(getClientType());
        request.setOnlineState(getOnlineState());
        request.setPrivacy(getPrivacy());
        request.setVerifyMode(getVerifyMode());
        request.setEnterpriseCount(infos.size());
        for (int i = 0; i < infos.size(); i++) {
            int eid = infos.keyAt(i);
            EnterpriseInfo ei = infos.valueAt(i);
            request.setEnterpriseId(i, eid);
            request.setEnterpriseName(i, ei.getName());
            request.setEnterpriseShortName(i, ei.getShortName());
            request.setEnterpriseDomain(i, ei.getDomain());
            request.setEnterpriseRole(i, ei.getRole());
            request.setEnterprisePrivilege(i, ei.getPrivilege());
            request.setEnterpriseJoinTime(i, ei.getJoinTime());
            request.setEnterpriseState(i, ei.getState());
            // the server's flag that its staff's work phones show to the user (SelfInfoProtocol)
            request.setShowPhoneLimit(i, BooleanExtended.getBooleanExtended(ei.getQueryKind() == 1));
            // The department count precedes the per-department setters indexed (i, j). An
            // enterprise without departments sends a count of 0.
            IndexedMap<Integer, String> departments = ei.getDepartments();
            int N = departments.size();
            request.setDepartmentCount(i, N);
            for (int j = 0; j < N; j++) {
                request.setDepartmentId(i, j, departments.keyAt(j));
                request.setDepartmentName(i, j, departments.valueAt(j));
            }
        }
        service.sendPM(request);
    }

    public boolean isEmpty() {
        // Checks the inherited enterprise infos, not the members map.
        return infos.size() == 0;
    }

    @Override
    public boolean acceptsFilter(SearchFilter filter) {
        return filter.mIsAcceptUser;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public byte getFlagByte() {
        return flagByte;
    }

    public void setFlagByte(byte flagByte) {
        this.flagByte = flagByte;
    }

    // The user's own profile as the login and info protocols fill it.
    private String cellphone = "";
    private String defIcon = "";
    private String selIconUrl = "";
    private String firstText = "";
    private String secondText = "";
    private String subTitle = "";
    private String subName = "";
    private int subIndex = 0;
    private String subPath = "";
    private String twelveText = "";
    private String certificateInfo = "";
    private String note = "";
    private byte state = 0;
    private String searchKey = "";
    private String realName = "";
    private String accessToken = "";
    private byte privateFlag = 0;
    private String desc = "";
    private String basicInfo = "";
    private String department = "";
    private int smsCount = 0;
    private int extra = 0;

    /** A personal account belongs to no enterprise. */
    public boolean isPersonal() {
        return !hasEnterprise();
    }

    /** The key the user's local data is kept under: the user id as text. */
    public String getDataKey() {
        return String.valueOf(objectId);
    }

    /** The own profile as My information reads it: digit id (88, and 12 as the lists read it), signature (9), head address (32). */
    @Override
    protected void writeTo(GroupInfoProcess info, int position, boolean create) {
        super.writeTo(info, position, create);
        info.setDigitId(position, getDigitId());
        info.setTextA12(position, getDigitId());
        info.setTextA9(position, getSignature());
        info.setIconUrl(position, selIconUrl);
    }

    /** The profile as JSON text, for the login messages. */
    public String getUserInfo() {
        // Writes id, name, digit id, email, signature and head address. A JSONException from put
        // is rethrown unchecked as IllegalStateException, so callers need no catch block.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("id", objectId);
            json.put("name", getName());
            json.put("digitId", getDigitId());
            json.put("email", getEmail());
            json.put("signature", getSignature());
            json.put("head", selIconUrl);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The ids of the category's members. */
    public java.util.List<Integer> getUserIds() {
        return members.keys();
    }

    /** Writes the user to the database. */
    public void save() {
        service.getDataManager().getUserDb().save(service.getObjectManager(), objectId);
    }

    /** Login is complete: the user's data is loaded and the clients are told. */
    public void onLoginFinished() {
        // Marks the object loaded first, then refreshes clients, then queues the limit check and
        // the profile request for objectId.
        setLoaded(true);
        service.refreshObject(this);
        // what the user may do (offline files, snap chat, ...), asked once the session is up
        UserLimitCheckProtocol.sendUserLimitCheck(service);
        // and the own profile (its name): a screen asking before (a saved account's local login) reaches no server
        UserInfoProtocol.addUid(service.getProtocolHandler(), objectId);
    }

    /** The own profile's more-info JSON (UserInfoProtocol) also carries the bound phone and the gender. */
    @Override
    public void setSummary(String summary) {
        // The base setter runs first so that getSummary returns the new text. Phone and gender
        // change only when the JSON holds those keys, since the current values act as defaults.
        // Text that is not a JSON object leaves both untouched.
        super.setSummary(summary);
        try {
            org.json.JSONObject info = new org.json.JSONObject(getSummary());
            setCellphone(info.optString("phone", getCellphone()));
            setGender(info.optInt("gender", getGender()));
        } catch (org.json.JSONException e) {
            // no details in it
        }
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getDefIcon() {
        return defIcon;
    }

    public void setDefIcon(String defIcon) {
        this.defIcon = defIcon;
    }

    public String getSelIconUrl() {
        return selIconUrl;
    }

    public void setSelIconUrl(String selIconUrl) {
        this.selIconUrl = selIconUrl;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubName() {
        return subName;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getTwelveText() {
        return twelveText;
    }

    public String getCertificateInfo() {
        return certificateInfo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** The profile's signature line (UserInfoProtocol), which getSignature gives back. */
    public void setTag(String tag) {
        setSignature(tag);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPrivateFlag(byte privateFlag) {
        this.privateFlag = privateFlag;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setBasicInfo(String basicInfo) {
        this.basicInfo = basicInfo;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }
}
