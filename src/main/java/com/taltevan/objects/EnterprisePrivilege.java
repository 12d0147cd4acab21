/*
 * Keeps one enterprise's privilege settings for the user as numeric limits and flags, a busy mark,
 * five management switches and three BooleanExtended limits. Only the enterprise id is fixed at
 * construction. The five boolean switches and the three BooleanExtended limits have setters. The
 * numeric fields and busy have getters only, so within this class they keep their zero or false
 * defaults.
 */
package com.taltevan.objects;

import com.taltevan.widget.ccenum.BooleanExtended;

/** What the user may do in one enterprise: management rights and the limits set for it. */
public class EnterprisePrivilege {
    /**
     * The id is set only here; no setter changes it later.
     */
    public EnterprisePrivilege(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    /**
     * No method here sets busy, so isBusy returns its initial false.
     */
    private boolean busy = false;
    private int enterpriseId = 0;
    /**
     * All numeric limits, flags and privilege levels default to 0 and are read through getters
     * only.
     */
    private int coGroupLimit = 0;
    private int contactLimit = 0;
    private int cooperationPrivilege = 0;
    private int cooperationLimit = 0;
    private int uploadPdlFlag = 0;
    private int createNorGroupFlag = 0;
    private int crmPrivilege = 0;
    private int stagePrivilege = 0;
    private int customerPrivilege = 0;
    private int marketingPrivilege = 0;
    private int salesPrivilege = 0;
    /**
     * These five switches start false and are the only boolean fields with both a getter and a
     * setter.
     */
    private boolean contactsManage = false;
    private boolean groupManage = false;
    private boolean applicationManage = false;
    private boolean privilegeManage = false;
    private boolean privacySecurity = false;
    /**
     * The three BooleanExtended limits start as null until their setters are called.
     */
    private BooleanExtended modNickLimit;
    private BooleanExtended createGroupLimit;
    private BooleanExtended uploadPhoneDataLimit;

    public boolean isBusy() {
        return busy;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public int getCoGroupLimit() {
        return coGroupLimit;
    }

    public int getContactLimit() {
        return contactLimit;
    }

    public int getCooperationPrivilege() {
        return cooperationPrivilege;
    }

    public int getCooperationLimit() {
        return cooperationLimit;
    }

    public int getUploadPdlFlag() {
        return uploadPdlFlag;
    }

    public int getCreateNorGroupFlag() {
        return createNorGroupFlag;
    }

    public int getCrmPrivilege() {
        return crmPrivilege;
    }

    public int getStagePrivilege() {
        return stagePrivilege;
    }

    public int getCustomerPrivilege() {
        return customerPrivilege;
    }

    public int getMarketingPrivilege() {
        return marketingPrivilege;
    }

    public int getSalesPrivilege() {
        return salesPrivilege;
    }

    public boolean isContactsManage() {
        return contactsManage;
    }

    public boolean isGroupManage() {
        return groupManage;
    }

    public boolean isApplicationManage() {
        return applicationManage;
    }

    public boolean isPrivilegeManage() {
        return privilegeManage;
    }

    public boolean isPrivacySecurity() {
        return privacySecurity;
    }

    public void setContactsManage(boolean contactsManage) {
        this.contactsManage = contactsManage;
    }

    public void setGroupManage(boolean groupManage) {
        this.groupManage = groupManage;
    }

    public void setApplicationManage(boolean applicationManage) {
        this.applicationManage = applicationManage;
    }

    public void setPrivilegeManage(boolean privilegeManage) {
        this.privilegeManage = privilegeManage;
    }

    public void setPrivacySecurity(boolean privacySecurity) {
        this.privacySecurity = privacySecurity;
    }

    public void setModNickLimit(BooleanExtended modNickLimit) {
        this.modNickLimit = modNickLimit;
    }

    public void setCreateGroupLimit(BooleanExtended createGroupLimit) {
        this.createGroupLimit = createGroupLimit;
    }

    public void setUploadPhoneDataLimit(BooleanExtended uploadPhoneDataLimit) {
        this.uploadPhoneDataLimit = uploadPhoneDataLimit;
    }
}
