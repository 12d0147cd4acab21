package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.EnterpriseTable;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.processPM.UserInfoRequest;

/**
 * A user category with kind 99. Its enterprise list is read from infos.
 */
public class UserCategory extends ObjectUtil {
    private String title = "";
    private int categoryId = -1;
    private boolean collapsed = false;
    private boolean open = false;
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
        DatabaseManager databaseManager = service.getDatabase();
        EnterpriseTable userTable = databaseManager.getEnterpriseTable();
        databaseManager.beginTransaction(true);
        // The table is cleared inside the same transaction. Afterwards it holds exactly the
        // current enterprise list, and it is left empty if that list is empty.
        userTable.clear();
        for (EnterpriseInfo info : service.getCurrentUser().getEnterprises()) {
            userTable.insert(info);
        }
        databaseManager.endTransaction();
    }

    /**
     * Enterprise entries are written by position 0..size-1 in the map's order, and each
     * enterprise's departments are written the same way.
     */
    public void sendMembersPacket() {
        UserInfoRequest request = UserInfoRequest.create(0);
        request.setUid(objectId);
        request.setSortKey(sortKey);
        request.setSignature(getSignature());
        request.setGender(getGender());
        request.setTitle(getTitle());
        request.setClientType(getClientType());
        request.setOnlineState(getOnlineState());
        request.setPrivacy(getPrivacy());
        request.setVerifyMode(getVerifyMode());
        // The count is set before any indexed entry is written.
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
            IndexedMap<Integer, String> departments = ei.getDepartments();
            int N = departments.size();
            // The department count is set before that enterprise's department entries.
            request.setDepartmentCount(i, N);
            for (int j = 0; j < N; j++) {
                request.setDepartmentId(i, j, departments.keyAt(j));
                request.setDepartmentName(i, j, departments.valueAt(j));
            }
        }
        service.send(request);
    }

    /**
     * Checks the enterprise infos, not the members map.
     */
    public boolean isEmpty() {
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
}
