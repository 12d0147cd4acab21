/*
 * Carries group requests and replies for command PM_COGROUP_INFO as fields in the inherited
 * bundle, each under its own string key; per-index keys append the index. Static factories set the
 * sub-command and, in most of them, the type. The request helpers pass the message to the
 * activity's registerProcessMessage. The letter index methods resolve names through the service's
 * object manager, sort them into 37 initial buckets and write only the non-empty ones. Many
 * accessors near the end are aliases over an existing field, so two names can share one key.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.PinyinInitialUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.GroupMember;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.NameIndex;
import com.taltevan.objmgr.ObjectManager;

import java.util.LinkedList;

public class GroupInfoPM extends SubCmdMessage {
	private GroupInfoPM(int cmd) {
		super(cmd);
	}

	private GroupInfoPM(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Sets only the sub-command, so type and group id stay absent and read back as 0 until they
	 * are set.
	 */
	public static GroupInfoPM forSubCmd(int subCMD) {
		GroupInfoPM pm = new GroupInfoPM(PM_COGROUP_INFO);
		pm.setSubCMD(subCMD);
		return pm;
	}

	/**
	 * The type is the only difference from forSubCmdType8, which writes 8 in place of 1; the
	 * request helpers below build on this one and then add a group id.
	 */
	public static GroupInfoPM forSubCmdType1(int subCMD) {
		GroupInfoPM pm = new GroupInfoPM(PM_COGROUP_INFO);
		pm.setSubCMD(subCMD);
		pm.setType(1);
		return pm;
	}
	public static GroupInfoPM forSubCmdType8(int subCMD) {
		GroupInfoPM pm = new GroupInfoPM(PM_COGROUP_INFO);
		pm.setSubCMD(subCMD);
		pm.setType(8);
		return pm;
	}
	/**
	 * Submits sub-command 54 with type 1 for the given group; requestMemberNames (45) and
	 * requestAdmins (48) follow the same pattern.
	 */
	public static void requestAllMembers(BaseActivity activity, int groupId) {
		GroupInfoPM pm = GroupInfoPM.forSubCmdType1(54);
		pm.setGroupId(groupId);
		activity.registerProcessMessage(pm);
	}
	/**
	 * The arguments come in the order type, group id, sub-command, unlike the factories above,
	 * which take the sub-command first; requestGroupInfo passes (1, groupId, 20).
	 */
	public static GroupInfoPM forSubCmdWithParams(int type, int groupId, int subCMD) {
		GroupInfoPM pm = new GroupInfoPM(PM_COGROUP_INFO);
		pm.setSubCMD(subCMD);
		pm.setType(type);
		pm.setGroupId(groupId);
		return pm;
	}
	public static void requestMemberNames(BaseActivity activity, int iGroupID) {
		GroupInfoPM pm = GroupInfoPM.forSubCmdType1(45);
		pm.setGroupId(iGroupID);
		activity.registerProcessMessage(pm);
	}

	public static void requestAdmins(BaseActivity activity, int iGroupID) {
		GroupInfoPM pm = GroupInfoPM.forSubCmdType1(48);
		pm.setGroupId(iGroupID);
		activity.registerProcessMessage(pm);
	}

	/**
	 * HashKeys.parse must yield at least two values. Element 0 becomes the type and element 1 the
	 * group id, and a shorter array throws ArrayIndexOutOfBoundsException here.
	 */
	public static GroupInfoPM forSubCmdFromString(String key, int subCmd) {
		GroupInfoPM pm = new GroupInfoPM(PM_COGROUP_INFO);
		pm.setSubCMD(subCmd);
		int[] keys = HashKeys.parse(key);
		pm.setType(keys[0]);
		pm.setGroupId(keys[1]);
		return pm;
	}

	/**
	 * Asks the service for the cached details of group groupId (sub-command 20, type 1).
	 */
	public static void requestGroupInfo(BaseActivity activity, int groupId) {
		activity.registerProcessMessage(forSubCmdWithParams(1, groupId, 20));
	}

	public static GroupInfoPM fromBundle(Bundle info) {
		return new GroupInfoPM(info);
	}

	/**
	 * Type and group id live under "/0/" and "/1/". The alias setters further down (setQueryType,
	 * setSource, setChannelId) write these same keys, so the last write wins.
	 */
	public void setType(int type) {
		m_bundle.putInt("/0/", type);
	}

	public int getType() {
		return m_bundle.getInt("/0/");
	}

	public void setGroupId(int groupId) {
		m_bundle.putInt("/1/", groupId);
	}
	public void setNotifyEnabled(boolean enabled)
	{
		m_bundle.putBoolean("/64/", enabled);
	}
	public boolean isNotifyEnabled()
	{
		return m_bundle.getBoolean("/64/");
	}
	public void setSelected(boolean selected) {
		m_bundle.putBoolean("/63/", selected);
	}
	public boolean isSelected() {
		return m_bundle.getBoolean("/63/", false);
	}
	public int getGroupId() {
		return m_bundle.getInt("/1/");
	}

	public void setPinned(boolean value) {
		m_bundle.putBoolean("/3/", value);
	}

	public void setSortIndex(int value) {
		m_bundle.putInt("/2/", value);
	}

	public int getSortIndex() {
		return m_bundle.getInt("/2/");
	}

	public boolean isPinned() {
		return m_bundle.getBoolean("/3/");
	}
	public void setEnabled(boolean value) {
		m_bundle.putBoolean("/41/", value);
	}
	/**
	 * Defaults to true when never set, unlike most boolean fields here, which read false when
	 * absent.
	 */
	public boolean isEnabled() {
		return m_bundle.getBoolean("/41/", true);
	}
	/**
	 * Copies the list into a primitive array because Bundle stores int arrays, not lists. Each
	 * element is unboxed, so a null element throws NullPointerException. getMemberIds reads the
	 * same "4/" key.
	 */
	public void setMemberIds(ObjectList<Integer> memberIds) {
		int nCount = memberIds.size();
		int[] ids = new int[nCount];
		for (int i = 0; i < nCount; i++) {
			ids[i] = memberIds.get(i);
		}
		m_bundle.putIntArray("4/", ids);
	}

	public int[] getMemberIds() {
		return m_bundle.getIntArray("4/");
	}

	/**
	 * Only this array overload feeds getRelatedIds; the List overload writes elsewhere.
	 */
	public void setRelatedIds(int[] contactIds) {
		m_bundle.putIntArray("/36/", contactIds);
	}

	/** The members a request is about (sub 18), in the id list the service reads (getIdList). */
	public void setRelatedIds(java.util.List<Integer> contactIds) {
		setIdList(new LinkedList<Integer>(contactIds));
	}

	public int[] getRelatedIds() {
		return m_bundle.getIntArray("/36/");
	}

	/**
	 * The letter index fields are written only by writeLetterBuckets. pos is the compacted
	 * position of a non-empty bucket, not the bucket's place in the 37-character alphabet.
	 */
	private void setLetterCount(int letterCount) {
		m_bundle.putInt("/16/", letterCount);
	}

	public int getLetterCount() {
		return m_bundle.getInt("/16/", 0);
	}

	private void setLetterName(int pos, String name) {
		m_bundle.putString("/15/" + pos, name);
	}

	public String getLetterName(int pos) {
		return m_bundle.getString("/15/" + pos);
	}

	private void setLetterOffset(int pos, int count) {
		m_bundle.putInt("/14/" + pos, count);
	}

	private void setMemberTotal(int count) {
		m_bundle.putInt("/21/", count);
	}

	public int getMemberTotal() {
		return m_bundle.getInt("/21/", 0);
	}

	private void setBucketSize(int pos, int size) {
		m_bundle.putInt("/17/" + pos, size);
	}

	public int getBucketSize(int pos) {
		return m_bundle.getInt("/17/" + pos);
	}

	/**
	 * Writes ids and names as two parallel arrays in the map's own order, so getBucketIds(pos)[i]
	 * and getBucketNames(pos)[i] describe the same member.
	 */
	private void setBucketMembers(int pos, IndexedMap<Integer, String> values) {
		int count = values.size();
		String[] strs = new String[count];
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = values.keyAt(i);
			strs[i] = values.valueAt(i);
		}
		m_bundle.putIntArray("/19/" + pos, ids);
		m_bundle.putStringArray("/18/" + pos, strs);
	}

	public String[] getBucketNames(int pos) {
		return m_bundle.getStringArray("/18/" + pos);
	}

	public int[] getBucketIds(int pos) {
		return m_bundle.getIntArray("/19/" + pos);
	}

	public int[] getFilterIds() {
		return m_bundle.getIntArray("/45/");
	}

	public void setFilterIds(int[] ids) {
		m_bundle.putIntArray("/45/", ids);
	}

	public int getFilterMode() {
		return m_bundle.getInt("/46/", 0);
	}

	public void setFilterMode(int mode) {
		m_bundle.putInt("/46/", mode);
	}

	public void setMuted(boolean muted) {
		m_bundle.putBoolean("/5/", muted);
	}

	public boolean isMuted() {
		return m_bundle.getBoolean("/5/");
	}

	/**
	 * getAnnouncement reads this same "/6/" key.
	 */
	public void setTitle(String title) {
		m_bundle.putString("/6/", title);
	}

	public String getTitle() {
		return m_bundle.getString("/6/");
	}

	public void setFolded(boolean folded) {
		m_bundle.putBoolean("/7/", folded);
	}

	public boolean isFolded() {
		return m_bundle.getBoolean("/7/");
	}

	private void setGroupCount(int count) {
		m_bundle.putInt("/8/", count);
	}

	/**
	 * Counts the sections written by fillFromMembers; their positions run from 0 to this count
	 * minus one.
	 */
	public int getGroupCount() {
		return m_bundle.getInt("/8/");
	}

	public void setItemCountAt(int group, int count) {
		m_bundle.putInt("/9/" + group, count);
	}

	public int getItemCountAt(int group) {
		return m_bundle.getInt("/9/" + group);
	}

	private void setItemNameAt(int group, String name) {
		m_bundle.putString("/10/" + group, name);
	}

	public String getItemNameAt(int group) {
		return m_bundle.getString("/10/" + group);
	}

	public void setItemIdsAt(int group, int[] ids) {
		m_bundle.putIntArray("/11/" + group, ids);
	}

	public int[] getItemIdsAt(int group) {
		return m_bundle.getIntArray("/11/" + group);
	}

	/**
	 * Writes up to three member sections, looked up by keys 2, 0 and 3 in that order. A missing
	 * key is skipped and the next section takes its position, so positions stay contiguous.
	 * Example: with only keys 0 and 3 present, key 0 goes to position 0, key 3 to position 1, and
	 * the group count is 2.
	 */
	public void fillFromMembers(IndexedMap<Integer, GroupMember> members) {
		// Marks the message as a member-list reply; isMemberListGroup reads this flag.
		setFolded(true);
		int nGroups = 0;

		int[] order = { 2, 0, 3 };
		GroupMember member;
		for (int i = 0; i < 3; i++) {
			member = members.get(order[i]);
			if (member == null)
				continue;
			member.normalize();
			setItemCountAt(nGroups, member.getItemCount());
			setItemNameAt(nGroups, member.getName());
			setItemIdsAt(nGroups, member.getItemIds());
			// Records the key each section came from, since after a skip its position no longer
			// shows it; getSectionType reads it back.
			m_bundle.putInt("s/sectionType/" + nGroups, order[i]);
			nGroups++;
		}

		setGroupCount(nGroups);
	}

	public void setRole(int my_role) {
		m_bundle.putInt("/12", my_role);
	}

	public int getRole() {
		return m_bundle.getInt("/12");
	}
	
	// 排序顺序
	public void setSortOrder(int so) {
		m_bundle.putInt("/22/", so);
	}
	public int getSortOrder() {
		return m_bundle.getInt("/22/");
	}
	
	// Url of avatar image
	public void setAvatarUrl(String url) {
		m_bundle.putString("/23/", url);
	}
	public String getAvatarUrl() {
		return m_bundle.getString("/23/");
	}

	// Url of cover image
	public void setCoverUrl(String url) {
		m_bundle.putString("/25/", url);
	}
	public String getCoverUrl() {
		return m_bundle.getString("/25/");
	}
	
	public String getDisplayName() {
		return m_bundle.getString("/24/", "");
	}
	
	public void setDisplayName(String name) {
		m_bundle.putString("/24/", name);
	}

	public void setMaxSize(int maxCount) {
		m_bundle.putInt("/26/", maxCount);
	}

	public int getMaxSize() {
		return m_bundle.getInt("/26/");
	}
	
	/**
	 * An empty list writes nothing, so any count already under "/27/" stays as it was; on a fresh
	 * message getIdList then returns an empty array.
	 */
	public void setIdList(LinkedList<Integer> ids) {
		int size = ids.size();
		if (size == 0) {
			return;
		}
		m_bundle.putInt("/27/", size);
		for (int i = 0; i < size; i++) {
			m_bundle.putInt("/28/" + i, ids.get(i));
		}
	}
	
	/**
	 * Builds the array from the "/27/" count and the "/28/" + i entries. With no count it returns
	 * an empty array, and an index without an entry reads as 0.
	 */
	public int[] getIdList() {
		int count = m_bundle.getInt("/27/");
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = m_bundle.getInt("/28/" + i);
		}
		return ids;
	}

	public void setLevel(int level) {
		m_bundle.putInt("/29/", level);
	}

	public int getLevel() {
		return m_bundle.getInt("/29/");
	}
	
	/**
	 * getHostId reads this field.
	 */
	public void setSpace(int space) {
		m_bundle.putInt("/30/", space);
	}
	
	public int getSpace() {
		return m_bundle.getInt("/30/");
	}

	public void setEditable(boolean editable) {
		m_bundle.putBoolean("/31/", editable);
	}

	public boolean isEditable() {
		return m_bundle.getBoolean("/31/", true);
	}

	public void setSequence(int seq) {
		m_bundle.putInt("/32/", seq);
	}

	public int getSequence() {
		return m_bundle.getInt("/32/");
	}


	public void setIndex(int idx) {
		m_bundle.putInt("/33/", idx);
	}

	public int getIndex() {
		return m_bundle.getInt("/33/");
	}

	public void setEnabled2(boolean enabled) {
		m_bundle.putBoolean("/34/", enabled);
	}

	public boolean isEnabled2() {
		return m_bundle.getBoolean("/34/");
	}

	//
	// 会话列表标记未读会话
	//
	public boolean isShowUnread() {
		return m_bundle.getBoolean("/13/");
	}

	public void setShowUnread(boolean showUnread) {
		m_bundle.putBoolean("/13/", showUnread);
	}

	public void setLabel(String name) {
		m_bundle.putString("/52/", name);
	}

	public String getLabel() {
		return m_bundle.getString("/52/");
	}

	public void setStyle(int style) {
		m_bundle.putInt("/53/", style);
	}

	public void setPosition(int position) {
		m_bundle.putInt("/35/", position);
	}

	public int getPosition() {
		return m_bundle.getInt("/35/");
	}

	public void setColumn(int column) {
		m_bundle.putInt("/37/", column);
	}

	public int getColumn() {
		return m_bundle.getInt("/37/");
	}

	public boolean isSelectable() {
		return m_bundle.getBoolean("/51/");
	}

	public void setSelectable(boolean selectable) {
		m_bundle.putBoolean("/51/", selectable);
	}

	public boolean isLocked() {
		return m_bundle.getBoolean("/59/");
	}

	public void setLocked(boolean lock) {
		m_bundle.putBoolean("/59/", lock);
	}


	public int getMinSize() {
		return m_bundle.getInt("/42/", 0);
	}

	public int getExtraAt(int level) {
		return m_bundle.getInt("/43/" + level, 0);
	}

	public void setWeightAt(int level, int weight) {
		m_bundle.putInt("/44/" + level, weight);
	}

	/**
	 * Returns -1 when no weight is stored for that level, which keeps it apart from a stored 0.
	 */
	public int getWeightAt(int level) {
		return m_bundle.getInt("/44/" + level, -1);
	}

	public void setSearchKey(String key) {
		m_bundle.putString("/48/", key);
	}

	public String getSearchKey() {
		return m_bundle.getString("/48/");
	}
	
	/**
	 * Shares "/27/" with setIdList, so this count also sets how many entries getIdList reads back.
	 */
	public void setListCount(int count) {
		m_bundle.putInt("/27/", count);
	}

	public int getListCount() {
		return m_bundle.getInt("/27/");
	}

	
	public void setRankAt(int idx, int rank) {
		m_bundle.putInt("/57/" + idx, rank);
	}

	public int getRankAt(int idx) {
		return m_bundle.getInt("/57/" + idx);
	}
	
	/**
	 * The rank and tag lists are indexed by the same idx and keep no count of their own; a missing
	 * idx reads as 0 for a rank and null for a tag.
	 */
	public void setTagAt(int idx, String tag) {
		m_bundle.putString("/58/" + idx, tag);
	}

	public String getTagAt(int idx) {
		return m_bundle.getString("/58/" + idx);
	}

	public void setHasMore(boolean has) {
		m_bundle.putBoolean("/60/", has);
	}

	public boolean hasMore() {
		return m_bundle.getBoolean("/60/");
	}
	
	public void setKeyword(String keyword) {
		m_bundle.putString("/61/", keyword);
	}

	public String getKeyword() {
		return m_bundle.getString("/61/");
	}
	
	public void setHint(String hint) {
		m_bundle.putString("/62/", hint);
	}

	public String getHint() {
		return m_bundle.getString("/62/");
	}

    /**
     * Uses type 2 with the given group, so the member's nickname in that group is tried before the
     * contact's display name.
     */
    public void buildLetterIndex(CoService app, int groupId, @NonNull ObjectList<Integer> ids, boolean isSelfIncluded) {
        final int type = 2;
        buildLetterIndexInternal(app, type, groupId, ids, isSelfIncluded);
    }

    /**
     * Passes group id -1, which skips the group nickname lookup, so each contact is filed under
     * its display name.
     */
    public void buildLetterIndexAll(CoService app, @NonNull ObjectList<Integer> ids, boolean isSelfIncluded) {
        buildLetterIndexInternal(app, 2, -1, ids, isSelfIncluded);
    }

    private void buildLetterIndexInternal(CoService app, int type, int groupId, @NonNull ObjectList<Integer> ids, boolean isSelfIncluded) {
        // Prepare bucket name array.
        final int LETTER_COUNT = "#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
        // There are 37 buckets: '#' at 0, '0' to '9' at 1 to 10, and 'A' to 'Z' at 11 to 36.
        // addToLetterBucket and writeLetterBuckets rely on these positions.
        ObjectList<NameIndex> buckets = new ObjectList<>();
        for (int i = 0; i < LETTER_COUNT; ++i) {
            buckets.add(new NameIndex("#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(i, i + 1), i));
        }

        // Distribute.
        final int MEMBER_COUNT = ids.size();
        final int CURRENT_UID = app.getUserSession().userId;
        final ObjectManager objManager = app.getObjectManager();
        int contactId;
        for (int i = 0; i < MEMBER_COUNT; ++i) {
            contactId = ids.get(i);
            // The current user is matched by id and handled apart. The user is filed under their
            // own display name when isSelfIncluded is true, and otherwise is left out of every
            // bucket and of the total.
            if (contactId == CURRENT_UID) {
                if (isSelfIncluded) {
                    String selfName = objManager.getUser(contactId).getDisplayName();
                    addToLetterBucket(contactId, selfName, buckets);
                } else {
                    continue;
                }
            } else {
                // Group alias name first!
                ContactInfo2 contactInfo = objManager.getContact(contactId);
                String name = null;
                // A group nickname is looked up only when a group id other than -1 is given; an
                // empty result falls through to the contact's own names.
                if (groupId != -1) {
                    name = objManager.getGroup(groupId).getNickname(contactId);
                }

                if (TextUtils.isEmpty(name)) {
                    // Both public callers pass type 2, so they take the else branch and use the
                    // display name.
                    if (type != -1 && type != 2) {
                        // Nickname first, then the name for this type, then the display name.
                        name = contactInfo.getNickname();
                        if (TextUtils.isEmpty(name)) {
                            name = contactInfo.getNameOfType(type);
                            if (TextUtils.isEmpty(name)) {
                                name = contactInfo.getDisplayName();
                            }
                        }
                    } else {
                        name = contactInfo.getDisplayName();
                    }
                }

                // A name that is still empty is dropped by addToLetterBucket, so that contact
                // appears in no bucket.
                addToLetterBucket(contactId, name, buckets);
            }
        }
        writeLetterBuckets(buckets);
    }

    /**
     * Maps the initial from PinyinInitialUtil to a bucket: 'C' goes to 'C' - 'A' + 11 = 13 and '7'
     * to '7' - '0' + 1 = 8. Anything outside 'A'-'Z' and '0'-'9', lowercase included, goes to
     * bucket 0, '#'.
     */
    private void addToLetterBucket(int contactId, String name, ObjectList<NameIndex> buckets) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int index = PinyinInitialUtil.getInitial(name);
        NameIndex nameItem;
        if ('A' <= index && index <= 'Z') {
            nameItem = buckets.get(index - 'A' + 11);
        } else if ('0' <= index && index <= '9') {
            nameItem = buckets.get(index - '0' + 1);
        } else {
            nameItem = buckets.get(0);
        }

        nameItem.put(contactId, name);
    }

    private void writeLetterBuckets(ObjectList<NameIndex> buckets) {
        NameIndex nameItem;
        int count, groupIdx = 0, total = 0;
        // Walks all 37 buckets in alphabet order and writes only the non-empty ones, at
        // consecutive positions. Example: members only under '3' (bucket 4) and 'B' (bucket 12)
        // give '3' position 0 and 'B' position 1, a letter count of 2, and a total equal to the
        // two sizes added.
        for (int i = 0; i <= 36; ++i) {
            nameItem = buckets.get(i);
            // Sorting happens before the entries are copied, so the names and ids are written in
            // the order sortEntries leaves them.
            nameItem.sortEntries();
            count = nameItem.size();
            if (count > 0) {
                setBucketSize(groupIdx, count);
                setLetterName(groupIdx, nameItem.getName());
                setLetterOffset(groupIdx, nameItem.getKey());
                setBucketMembers(groupIdx, nameItem.getEntries());
                ++groupIdx;
                total += count;
            }
        }

        setLetterCount(groupIdx);
        setMemberTotal(total);
        TaltevanLog.info("companyContact~","CoGroupInfoPM(putMemberToLetterPM) : "+total);
    }

    public void setGroupHeadRgb(int[] rgbColor) {
		m_bundle.putIntArray("groupHeadRgb", rgbColor);
	}
    public int[] getGroupHeadRgb() {
		return m_bundle.getIntArray("groupHeadRgb");
	}
    public void setGroupHeadWord(String words) {
		m_bundle.putString("groupHeadWord", words);
	}
    public String getGroupHeadWord() {
		return m_bundle.getString("groupHeadWord");
	}
    /**
     * getMaskFlag(index) reads these same per-index flags.
     */
    public void setFlagAt(int i, boolean enabled) {
        m_bundle.putBoolean( "/66/" + i, enabled);
    }
    
    public boolean isFlagAt(int i) {
        return m_bundle.getBoolean( "/66/" + i);
    }
    
    public void setShowHeader(boolean enabled) {
        m_bundle.putBoolean( "/65/", enabled);
    }

    public boolean isShowHeader() {
        return m_bundle.getBoolean("/65/");
    }
	
    public void setStatus(int status) {
        m_bundle.putInt("/67/", status);
    }

    public int getStatus() {
        return m_bundle.getInt("/67/");
    }
    
    public void setRank(int rank) {
        m_bundle.putInt("/68/", rank);
    }

    /**
     * Reads -1 when unset, so an absent rank, which also carries the pinned message id, can be
     * told apart from 0.
     */
    public int getRank() {
        return m_bundle.getInt("/68/", -1);
    }
    
    public void setTip(String tip) {
        m_bundle.putString("/69/", tip);
    }

    public String getTip() {
        return m_bundle.getString("/69/");
    }

    public void setTotalCount(int count) {
        m_bundle.putInt("/70/", count);
    }

    public int getTotalCount() {
        return m_bundle.getInt("/70/", 0);
    }
    
    public void setSubtitle(String subtitle) {
        m_bundle.putString("/71/", subtitle);
    }

    public String getSubtitle() {
        return m_bundle.getString("/71/");
    }
    
    public int getUnreadCount() {
        return m_bundle.getInt("/72/", 0);
    }

    public void setUnreadCount(int count) {
        m_bundle.putInt("/72/", count);
    }

	// ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

	/** The channel a join reply is about (type 8 sub 11): read as getGroupId. */
	public void setChannelId(int value) {
		setGroupId(value);
	}

	/** The server's text of a join reply: read as getSearchKey. */
	public void setErrorContent(String value) {
		setSearchKey(value);
	}

	public void setFromLocal(boolean value) {
		m_bundle.putBoolean("s/fromLocal", value);
	}

	public void setInGroup(boolean value) {
		m_bundle.putBoolean("s/hidden", value);
	}

	public void setHintFlag(int value) {
		m_bundle.putInt("s/hintFlag", value);
	}

	// One member's remark, in the rank and tag lists as the member names travel.
	public void setMemberRemark(int index, String value) {
		setTagAt(index, value);
	}

	/**
	 * Member uids share the rank list with setUserId, and remarks share the tag list with
	 * setUserName. Filling both names of a pair at one index on the same message leaves only the
	 * later value.
	 */
	public void setMemberUid(int index, int value) {
		setRankAt(index, value);
	}

	public void setNeedUpdate(boolean value) {
		m_bundle.putBoolean("s/needUpdate", value);
	}

	/** The kind of object asked about (1 group, 8 channel): the same field as setType. */
	public void setQueryType(int value) {
		setType(value);
	}

	public void setReason(String value) {
		m_bundle.putString("s/reason", value);
	}

	/** The result code of a join reply (0 in, 1 waiting, 2 refused): read as getRole. */
	public void setResult(byte value) {
		setRole(value);
	}

	/** The same field as setType (the chat screen's "go to group" asks about a group, 1). */
	public void setSource(int value) {
		setType(value);
	}

	public void setSuccess(boolean value) {
		m_bundle.putBoolean("s/success", value);
	}

	/**
	 * This boolean overload writes its own "s/topMsgId" key, while the int overload below writes
	 * the rank field; the argument's static type decides which one runs.
	 */
	public void setTopMsgId(boolean value) {
		m_bundle.putBoolean("s/topMsgId", value);
	}

	/** The pinned message's id travels as the rank (subs 57 and 60 read getRank). */
	public void setTopMsgId(int value) {
		setRank(value);
	}

	// A member list's users and their names are the rank and tag lists.
	public void setUserId(int index, int value) {
		setRankAt(index, value);
	}

	public void setUserName(int index, String value) {
		setTagAt(index, value);
	}

	/** Sub 1: the new announcement, which the screens set as the title. */
	public String getAnnouncement() {
		return m_bundle.getString("/6/");
	}

	/** The 13 and 51 replies' verify type, as their decoder writes it (sort order). */
	public int getApplyType() {
		return getSortOrder();
	}

	/** The related group's head url, as the 13 reply's decoder writes it (hint). */
	public String getDescription() {
		return getHint();
	}

	public int getHintFlag() {
		return m_bundle.getInt("s/hintFlag");
	}

	/** The host's uid, sent in the space field. */
	public int getHostId() {
		return getSpace();
	}

	public int getJoinMode() {
		return m_bundle.getInt("s/joinMode");
	}

	public boolean getMaskFlag(int index) {
		return isFlagAt(index);
	}

	public String getMemberRemark(int index) {
		return getTagAt(index);
	}

	/** The 13 reply's result, as its decoder writes it (role). */
	public int getMemberStatus() {
		return getRole();
	}

	/**
	 * The 13 reply's group name, as its decoder writes it (cover url). The reply's receivers name its
	 * fields apart: ChannelManagerView reads getMemberStatus, isPushTop, getHeadUrl, getDescription and
	 * getApplyType, NormalGroupManagerView getRole, isPinned, getCoverUrl and getHint, and ChatView
	 * getResult, isPublic, getApplyType and getName.
	 */
	public String getHeadUrl() {
		return getCoverUrl();
	}

	/** The 13 and 51 replies' group name, as their decoder writes it (cover url). */
	public String getName() {
		return getCoverUrl();
	}

	public int getMemberUid(int index) {
		return getRankAt(index);
	}

	public int getMsgSetting() {
		return m_bundle.getInt("s/msgSetting");
	}

	public int getReplacedGroupCount() {
		return m_bundle.getInt("s/replacedGroupCount");
	}

	public int[] getReplacedMemberIds(int index) {
		// Never returns null: an absent array becomes an empty one, so callers can loop without a
		// check.
		int[] ids = m_bundle.getIntArray("s/replacedMemberIds" + "/" + index);
		return ids == null ? new int[0] : ids;
	}

	/** The 13 and 51 replies' result, as setResult and their decoder write it (role). */
	public byte getResult() {
		// Narrows the stored int to a byte. Values from -128 to 127 survive, and larger ones wrap;
		// for example, 300 becomes 44.
		return (byte) getRole();
	}

	// A member list's sections, as fillFromMembers writes them.
	public int[] getSectionMembers(int index) {
		// Uses the same empty-array fallback as getReplacedMemberIds, over the section ids that
		// fillFromMembers writes.
		int[] ids = getItemIdsAt(index);
		return ids == null ? new int[0] : ids;
	}

	public String getSectionName(int index) {
		return getItemNameAt(index);
	}

	public int getSectionType(int index) {
		// Uses the same "s/sectionType/" + index string that fillFromMembers builds, so it returns
		// the section's source key (2, 0 or 3). An unknown index reads as 0, which looks the same
		// as key 0.
		return m_bundle.getInt("s/sectionType" + "/" + index);
	}

	public int getSelfId(int index) {
		return m_bundle.getInt("s/selfId" + "/" + index);
	}

	public void setTopMsgJson(String json) {
		m_bundle.putString("s/topMsgJson", json);
	}

	public String getTopMsgJson() {
		return m_bundle.getString("s/topMsgJson");
	}

	public int getUserId(int index) {
		return getRankAt(index);
	}

	public String getUserName(int index) {
		return getTagAt(index);
	}

	public boolean hasReplacedMembers() {
		return m_bundle.getBoolean("s/replacedMembers");
	}

	public boolean isFirstBatch() {
		// Reads the "/60/" flag that setHasMore writes, so the two names always agree.
		return hasMore();
	}

	public boolean isFullRemarkList() {
		return m_bundle.getBoolean("s/fullRemarkList");
	}

	public boolean isMember() {
		return m_bundle.getBoolean("s/member");
	}

	public boolean isMemberListGroup() {
		// Returns true after fillFromMembers, which sets the folded flag first.
		return isFolded();
	}

	/** Whether the user is in the group of the 13 or 51 reply, as its decoder writes it (pinned). */
	public boolean isPublic() {
		return isPinned();
	}

	/** Whether the user is in the group of the 13 reply, as its decoder writes it (pinned). */
	public boolean isPushTop() {
		return isPinned();
	}

	public boolean isVisibleInList() {
		return m_bundle.getBoolean("s/visibleInList");
	}
}
