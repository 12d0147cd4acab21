/*
 * Builds and reads the command-39 member-list message, with every field kept in the inherited
 * bundle under a string key. List-level fields use plain numbers such as "0" for the entry count
 * or "100" to "110". Per-entry fields use "N/" + index. splitIntoPages sorts the caller's keys and
 * fills sub-command-1 requests through copyContactInto, each page holding at most 1000 entries
 * plus its page index and a shared page total. putMembersByLetter resolves member names through
 * the service's object manager, sorts them into 37 leading-character buckets and writes only the
 * non-empty buckets as consecutively numbered groups.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.PinyinInitialUtil;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.NameIndex;
import com.taltevan.objects.other.DirKeyUtil;
import com.taltevan.objmgr.ObjectManager;

import java.util.LinkedList;
import java.util.List;

public class MemberListRequest extends SubCmdMessage {
    /**
     * Each factory here uses command 39, and the sub-command picks the request kind: 0 for a
     * single contact and 1 for paged lists.
     */
    public static MemberListRequest createForSubCmd(int subCmd) {
        final MemberListRequest request = new MemberListRequest(39);
        request.setSubCMD(subCmd);
        return request;
    }

    public static MemberListRequest fromBundle(Bundle bundle) {
        return new MemberListRequest(bundle);
    }

    public static MemberListRequest createForContact(DirKeyUtil key) {
        // One-entry request: the count is set to 1 and the contact fills index 0, so the per-index
        // readers see exactly that contact.
        final MemberListRequest request = createForSubCmd(0);
        request.setCount(1);
        copyContactInto(0, key, request);
        return request;
    }

    /**
     * Returns at least one request. When isWayNumber is non-zero, or there are no keys, the keys
     * are ignored and a single empty page carries only the list-level fields: count 0, page 0 of
     * 1.
     */
    public static List<MemberListRequest> splitIntoPages(String memberListName, String memberSpName, int srcNumber, int isWayNumber, ObjectList<DirKeyUtil> keys, long createTime) {
        final List<MemberListRequest> res = new LinkedList<MemberListRequest>();

        if (isWayNumber != 0 || keys == null || keys.size() == 0) {
            final MemberListRequest one = createForSubCmd(1);
            one.setMemberListName(memberListName);
            one.setSlot105(memberSpName);
            one.setCreateTime(createTime);
            one.setSlot101(isWayNumber);
            one.setCount(0);
            one.setPageTotal(1);
            one.setPageIndex(0);
            one.setSlot106(srcNumber);
            res.add(one);
            return res;
        }

        // Sort
        keys.sort(new ItemComparator<DirKeyUtil>() {
            @Override
            public int compare(DirKeyUtil o1, DirKeyUtil o2) {
                return o1.compareTo(o2);
            }
        });

        // Split into pages of 1000 entries
        int pageIndex = 0;
        MemberListRequest request = MemberListRequest.createForSubCmd(1);
        for (int i = 0; i < keys.size(); i++) {
            // Position within the current page, restarting at 0 every 1000 keys; for example, key
            // 1234 goes to index 234 of page 1.
            final int indexInPage = i % 1000;
            final DirKeyUtil key = keys.get(i);
            MemberListRequest.copyContactInto(indexInPage, key, request);
            // A page closes when slot 999 is filled or the last key is copied. With 2500 keys,
            // pages get counts 1000, 1000 and 500 at page indexes 0, 1 and 2. With exactly 2000
            // keys the last key is also slot 999, so only two pages close and no empty third page
            // appears.
            if ((indexInPage == 999) || (i == keys.size() - 1)) {
                request.setMemberListName(memberListName);
                request.setSlot105(memberSpName);
                request.setCreateTime(createTime);
                request.setSlot101(isWayNumber);
                request.setCount(indexInPage + 1);
                request.setPageIndex(pageIndex);
                request.setSlot106(srcNumber);
                res.add(request);
                ++pageIndex;
                // A fresh request replaces the one just filed, so later entries cannot overwrite
                // it. After the final key this leftover request is not added to the result.
                request = MemberListRequest.createForSubCmd(1);
            }
        }
        // The total is known only once every page is closed, so it is written in a second pass.
        // pageIndex now equals the page count, e.g. 3 for 2500 keys.
        for (MemberListRequest r : res) {
            r.setPageTotal(pageIndex);
        }
        return res;
    }

    /**
     * Writes one contact into entry slot index but leaves the count alone, so the caller sets it
     * (both factories above do). An int slot10 becomes a boolean, with any non-zero value giving
     * true. The sp name is stored under "member_sp_name/" + index, the same key family that
     * writeLetterBuckets uses for group names.
     */
    public static void copyContactInto(int index, DirKeyUtil key, MemberListRequest request) {
        request.setItemName(index, key.getName());
        request.setSlot2(index, key.getSlot2());
        request.setSlot5(index, key.getSlot5());
        request.setSlot4(index, key.getSlot4());
        request.setSlot3(index, key.getSlot3());
        request.setSlot8(index, key.getSlot8());
        request.setSlot6(index, key.getSlot6());
        request.setSlot7(index, key.getSlot7());
        request.setSlot10(index, key.getSlot10()==0?false: true);
        request.setMemberSpName(index, key.getSpName());
        request.setSlot13(index, key.getSlot13());
        request.setSlot9(index, key.getSlot9());
        request.setSlot15(index, key.isSlot15());
        request.setSlot11(index,key.getSlot11());
        request.setSlot17(index,key.getSlot17());
        request.setSlot22(index,key.getSlot22());
        request.setSlot21(index,key.isSlot21());
        request.setSlot18(index,key.getSlot18());
    }

    private MemberListRequest(int cmd) {
        super(cmd);
    }

    private MemberListRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Sets the count to names.length, or 0 for null, then writes each name at its index. Entries
     * above the new count stay in the bundle but fall outside getNames.
     */
    public void setNames(String names[]) {
        if (names == null) {
            setCount(0);
        } else {
            setCount(names.length);
            for (int i = 0; i < names.length; i++) {
                setItemName(i, names[i]);
            }
        }
    }

    /**
     * Reads exactly getCount() entries, and an index never written comes back null. A missing
     * count gives an empty array, because Bundle.getInt defaults to 0.
     */
    public String[] getNames(){
        final int count = getCount();
        final String[] names = new String[count];
        for (int i = 0; i < count; ++i) {
            names[i] = getItemName(i);
        }
        return names;
    }

    public void setCount(int count) {
        m_bundle.putInt("0", count);
    }

    public int getCount(){
        return m_bundle.getInt("0");
    }

    public void setMemberListName(String memberListName){
        m_bundle.putString("100",memberListName);
    }

    public String getMemberListName(){
        return m_bundle.getString("100");
    }
    public void setSlot101(int number){
        m_bundle.putInt("101",number);
    }
    public int getSlot101(){
        return m_bundle.getInt("101");
    }

    /**
     * A per-entry key joins the field number and the entry index; for example, the name of entry 3
     * is stored under "1/3".
     */
    public void setItemName(int index, String value) {
        m_bundle.putString("1/" + index, value);
    }

    public String getItemName(int index){
        return m_bundle.getString("1/" + index);
    }

    public void setSlot23(int index, long value) {
        m_bundle.putLong("23/" + index, value);
    }

    public void setSlot2(int index, String value) {
        m_bundle.putString("2/" + index, value);
    }

    public String getSlot2(int index){
        return m_bundle.getString("2/" + index);
    }

    private void setSlot3(int index, long value) {
        m_bundle.putLong("3/" + index, value);
    }

    private void setSlot4(int index, int value) {
        m_bundle.putInt("4/" + index, value);
    }

    private void setSlot5(int index, int value) {
        m_bundle.putInt("5/" + index, value);
    }

    private void setSlot22(int index, String value) {
        m_bundle.putString("22/" + index, value);
    }

    private void setSlot6(int index, int value) {
        m_bundle.putInt("6/" + index, value);
    }

    private void setSlot7(int index, long value) {
        m_bundle.putLong("7/" + index, value);
    }

    public void setSlot8(int index, String value) {
        m_bundle.putString("8/" + index, value);
    }

    public String getSlot8(int indexKey){
        return m_bundle.getString("8/" + indexKey);
    }

    private void setSlot13(int index, String value) {
        m_bundle.putString("13/" + index, value);
    }

    private void setSlot14(int index, int value) {
        m_bundle.putInt("14/" + index, value);
    }

    private void setSlot15(int index, boolean b) {
        m_bundle.putBoolean("15/" + index, b);
    }

    private void setSlot21(int index,boolean value){
        m_bundle.putBoolean("21/"+index,value);
    }

    private void setSlot16(int index,int value){
        m_bundle.putInt("16/"+index,value);
    }
    private void setSlot18(int index,int value){
        m_bundle.putInt("18/"+index,value);
    }

    private void setSlot17(int index,int value){
        m_bundle.putInt("17/"+index,value);
    }

    public void setSlot9(int index, String value) {
        m_bundle.putString("9/" + index, value);
    }

    public void setSlot10(int index, boolean value){
        m_bundle.putBoolean("10/" + index, value);
    }
    public void setSlot11(int index, String value){
        m_bundle.putString("11/" + index ,value);
    }
    private void setSlot12(int index, int value){
        m_bundle.putInt("12/" + index, value);
    }

    public boolean isSlot102(){
        return m_bundle.getBoolean("102");
    }

    /**
     * Page total and page index share the numeric key space with the list-level fields: 103 holds
     * the total and 104 the zero-based position.
     */
    private void setPageTotal(int value){
        m_bundle.putInt("103",value);
    }

    private void setPageIndex(int value){
        m_bundle.putInt("104",value);
    }

    public void setSlot105(String value){
        m_bundle.putString("105",value);
    }

    public String getSlot105(){
        return m_bundle.getString("105");
    }

    private void setSlot106(int value){
        m_bundle.putInt("106",value);
    }

    public boolean isSlot107() {
        return m_bundle.getBoolean("107");
    }

    public void setSlot108(String slot108){
        m_bundle.putString("108",slot108);
    }
    public String getSlot108(){
        return m_bundle.getString("108");
    }

    public void setSlot109(boolean slot109){
        m_bundle.putBoolean("109",slot109);
    }

    private void setCreateTime(long createTime){
        m_bundle.putLong("110",createTime);
    }

    /**
     * Keys "19/" and "20/" end in a slash but carry no index, so each holds one value for the
     * whole message.
     */
    public String getSlot19(){
        return m_bundle.getString("19/");
    }

    public boolean isSlot20() {
        return m_bundle.getBoolean("20/");
    }

    public void setSlot25(String slot25) {
        m_bundle.putString("25", slot25);
    }

    /**
     * These keys end in "/" or, for member keys, "/" plus the entry index, e.g. "m_member_key/2".
     * Absent values read as 0 or null.
     */
    public int getMemberNum(){
        return m_bundle.getInt("m_member_num/");
    }

    public int getMemberKey(int index){
        return m_bundle.getInt("m_member_key/"+index);
    }

    public int getCompanyKey(){
        return m_bundle.getInt("m_company_key/");
    }

    public String getMemberPermissionKey(){
        return m_bundle.getString("m_member_permission_key/");
    }

    public int getCurrentMemberKey(){
        return m_bundle.getInt("m_current_member_key/");
    }

    /**
     * The current user's own key is added only when isWriteSelfInfo is set. It is named from
     * getUser rather than from a contact record and skips the contact lookup below.
     */
    public void putMembersByLetter(CoService coService, int order, ObjectList<Integer> memberKeys, boolean isWriteSelfInfo){

        // one bucket per leading character: '#', '0'..'9', 'A'..'Z'
        final ObjectList<NameIndex> buckets = new ObjectList<NameIndex>();
        // Builds 37 buckets in order: position 0 is '#', positions 1 to 10 are the digits and 11
        // to 36 the letters. The index arithmetic in addMemberToLetterBucket depends on these
        // positions.
        final int letterCount = "#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
        for (int i = 0; i < letterCount; i++) {
            buckets.add(new NameIndex("#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(i, i + 1), i));
        }

        final int totalNum = memberKeys.size();
        final int selfKey = coService.getUserSession().userId;
        final ObjectManager objectManager = coService.getObjectManager();
        int memberKey;
        for (int i = 0; i < totalNum; i++) {
            memberKey = memberKeys.get(i);
            if( memberKey == selfKey ){
                if (isWriteSelfInfo) {
                    addMemberToLetterBucket(memberKey, objectManager.getUser(memberKey).getName(), buckets);
                }
                continue;
            }

            final ContactInfo2 memberContact = objectManager.getContact(memberKey);
            String memberName;
            // For order -1 or 2 the plain contact name is used. Any other order tries the display
            // name, then the name of that type, then the plain name, taking each fallback only
            // when the previous one is empty.
            if(order != -1 && order != 2){
                memberName = memberContact.getDisplayName();
                if(TextUtils.isEmpty(memberName)) {
                    memberName = memberContact.getNameOfType(order);
                    if (TextUtils.isEmpty(memberName)) {
                        memberName = memberContact.getName();
                    }
                }
            } else {
                memberName = memberContact.getName();
            }
            addMemberToLetterBucket(memberKey, memberName, buckets);
        }
        writeLetterBuckets(buckets);
    }

    /**
     * A member whose name is null or empty is dropped, so it appears in no group and is not
     * counted in the member total.
     */
    private void addMemberToLetterBucket(int memberKey,String memberName,ObjectList<NameIndex> buckets){
        if (TextUtils.isEmpty(memberName))
            return;

        final int hzInitial = PinyinInitialUtil.getInitial(memberName);
        final NameIndex nameIndex;
        // Maps the initial to a bucket position: 'C' (67) goes to 67 - 65 + 11 = 13, and '7' (55)
        // goes to 55 - 48 + 1 = 8. Anything that is not an upper-case letter or a digit, lower
        // case included, lands in '#'.
        if (65 <= hzInitial && hzInitial <= 90) {               // 'A' : 'Z'
            nameIndex = buckets.get(hzInitial - 65 + 11);
        } else if (48 <= hzInitial && hzInitial <= 57) {          // '0' : '9'
            nameIndex = buckets.get(hzInitial - 48 + 1);
        } else {
            // '#'
            nameIndex = buckets.get(0);
        }
        nameIndex.put(memberKey, memberName);
    }

    /**
     * Walks all 37 buckets in order but writes only the non-empty ones, numbering them from 0. If
     * members fall only under 'B' and 'D', those become groups 0 and 1, the group count is 2, and
     * member_size is the sum of their sizes.
     */
    private void writeLetterBuckets(ObjectList<NameIndex> buckets){
        int memberNum = 0;
        int i_SpNum = 0;
        for (int i = 0; i <= 36; i++)
        {
            final NameIndex nameIndex = buckets.get(i);
            // Entries are sorted before their arrays are written, so uids and names come out in
            // the bucket's sorted order.
            nameIndex.sortEntries();
            final int len = nameIndex.size();
            if (len <= 0)
                continue;
            setMemberOneSpSize(i_SpNum,len);
            setMemberSpName(i_SpNum,nameIndex.getName());
            setMemberSpId(i_SpNum,nameIndex.getKey());
            setMemberSpData(i_SpNum,nameIndex.getEntries());
            ++i_SpNum;
            memberNum += len;
        }
        setMemberSpSize(i_SpNum);
        setMemberSize(memberNum);
        AppLog.info("companyContact~", "CoGroupInfoPM(putMemberToLetterPM) : " + memberNum);
    }

    private void setMemberOneSpSize(int sp_index,int sp_size){
        m_bundle.putInt("member_one_sp_size/"+sp_index,sp_size);
    }

    private void setMemberSpName(int sp_index,String sp_name){
        m_bundle.putString("member_sp_name/"+sp_index,sp_name);
    }

    private void setMemberSpId(int sp_index,int sp_id){
        m_bundle.putInt("member_sp_id/"+sp_index,sp_id);
    }

    /**
     * Stores a group as two parallel arrays of equal length, where the uid at position i belongs
     * to the name at position i.
     */
    private void setMemberSpData(int sp_index,IndexedMap<Integer, String> nameIndex) {
        final int len = nameIndex.size();
        final String namesArray[] = new String[len];
        final int keysArray[] = new int[len];
        for (int i = 0; i < len; ++i) {
            keysArray[i] = nameIndex.keyAt(i);
            namesArray[i] = nameIndex.valueAt(i);
        }
        m_bundle.putIntArray("member_sp_data_uids/"+sp_index, keysArray);
        m_bundle.putStringArray("member_sp_data_names/"+sp_index, namesArray);
    }

    private void setMemberSpSize(int total_sp_num){
        m_bundle.putInt("member_sp_size/",total_sp_num);
    }

    private void setMemberSize(int size){
        m_bundle.putInt("member_size/",size);
    }

}
