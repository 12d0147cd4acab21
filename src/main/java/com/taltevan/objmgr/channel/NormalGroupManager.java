/*
 * Mirrors the server's group list as sections keyed by integer, each section a GroupListViewData
 * holding GroupViewData items, plus a second map of the same shape for search results.
 * registerHandlers must run before either map fills. Command 4 rebuilds the whole list and command
 * 9 fills search results. Command 2 updates single groups or section names, and command 23 adds a
 * group (sub-command 1) or removes one (sub-command 2). Changes end in notifyObservers or
 * notifyItemChanged, and the two-argument notifyObservers also asks each added ObjectListener to
 * invalidate its views. sendGroupRequest sends a NorGroupPacket with sub-command 1, the same
 * sub-command the command 23 handler treats as a new group.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.viewData.GroupListViewData;
import com.taltevan.viewData.GroupViewData;

import java.util.ArrayList;

public class NormalGroupManager  extends ObservableManager {
	/**
	 * Section key to section. Its order matters, since sortGroups reorders it and
	 * notifyItemChanged passes a section's position from it to observers.
	 */
	private IndexedMap<Integer, GroupListViewData> normalGroups = new IndexedMap<Integer, GroupListViewData>();
	/**
	 * Same shape as the normal list but filled only by search replies. reset leaves it as it is.
	 */
	private IndexedMap<Integer, GroupListViewData> searchGroups = new IndexedMap<Integer, GroupListViewData>();
    
    /**
     * A searchType of 1 counts the normal list and any other value counts the search list. It sums
     * item counts over all sections, so sections holding 3 and 2 groups give 5.
     */
    public int countItems(int searchType) {
        IndexedMap<Integer, GroupListViewData> list = searchType == 1 ? normalGroups : searchGroups; // 两个list
        int count = 0;
        for (int i = 0; i < list.size();++i) {
            GroupListViewData group = list.valueAt(i);
            count += group.getCount();
        }
        return count;
    }
    
    /**
     * Scans only the normal list, section by section, and returns the first match or null. Search
     * results are never looked at.
     */
    public GroupViewData findItem(int groupId) {
        for (int i = 0; i < normalGroups.size(); ++i) {
            if (normalGroups.valueAt(i).hasItem(groupId)) {
                return normalGroups.valueAt(i).getItemByKey(groupId);
            }
        }
        return null;
    }
    
    /**
     * Removes the group from the first section holding it. A section left empty is dropped from
     * the map under the key its getHeight returns. Nothing is notified here, so callers do that.
     */
    private void removeGroupItem(int groupId) {
        for (int i = 0; i < normalGroups.size(); ++i) {
            if (normalGroups.valueAt(i).hasItem(groupId)) {
                GroupListViewData group = normalGroups.valueAt(i);
                group.removeItem(groupId);
                if (group.getCount() == 0) {
                    normalGroups.remove(Integer.valueOf(group.getHeight())); // 删除key；
                }
                break;
            }
        }
    }
    
    /**
     * Finds a section by enterpriseId. On a miss it builds one for that id and stores it under the
     * key the new section's getHeight returns.
     */
    private GroupListViewData getOrCreateGroup(int enterpriseId) {
        GroupListViewData group = null;
        if (normalGroups.containsKey(Integer.valueOf(enterpriseId))) {
            group = normalGroups.get(Integer.valueOf(enterpriseId));
        } else {
            group = new GroupListViewData(enterpriseId);
            normalGroups.put(Integer.valueOf(group.getHeight()), group);
        }
        return group;
    }
    /**
     * Same as getOrCreateGroup but on the search map, so search sections never enter the normal
     * list.
     */
    private GroupListViewData  getOrCreateSearchGroup(int enterpriseId){
    	GroupListViewData group = null;
        if (searchGroups.containsKey(Integer.valueOf(enterpriseId))) {
            group = searchGroups.get(Integer.valueOf(enterpriseId));
        } else {
            group = new GroupListViewData(enterpriseId);
            searchGroups.put(Integer.valueOf(group.getHeight()), group);
        }
        return group;
    }
    
    /**
     * otherClientIds must not be null: its size sets the member count, and each id goes into the
     * member slot of the same index. The packet goes to registerProcessMessage, and no local state
     * changes here.
     */
    public void sendGroupRequest(BaseActivity activity, String groupName,
            String note, int enterpriseId, int groupType, ArrayList<Integer> otherClientIds, int value, String groupID, int[] groupHeadData, String headWord){
        NorGroupPacket packet = NorGroupPacket.create(1);
        packet.setGroupName(groupName);
        packet.setEnterpriseId(enterpriseId);
        packet.setNote(note);
        packet.setGroupType(groupType);
        packet.setMemberCount(otherClientIds.size());
        packet.setGroupID(groupID);
        packet.setGroupHeadData(groupHeadData);
        packet.setHeadWord(headWord);
        for (int i = 0; i< otherClientIds.size(); i++) {
            packet.setMemberId(i, otherClientIds.get(i));
        }
        packet.setValue(value);
        activity.registerProcessMessage(packet);
    }
    /**
     * Reorders the normal list in place: a section whose getHeight is 2 goes after the others, and
     * the rest order by text through StringUtil.compare.
     */
    private void sortGroups(BaseActivity activity) {
        normalGroups.sort(new ItemComparator<GroupListViewData>() {
            @Override
            public int compare(GroupListViewData vd1, GroupListViewData vd2) {
                // Checked before the text, so a height-2 section lands last however its name
                // compares.
                if (vd1.getHeight() ==2){
                    return 1;
                } else if(vd2.getHeight() == 2){
                    return -1;
                } else {
                    return StringUtil.compare(vd1.getText(), vd2.getText());
                }  
            }
        });
    }

	
	@Override
	public void reset() {
		// Only the normal list is cleared. Observers hear of the empty list before the base reset
		// runs.
		this.normalGroups.clear();
		notifyObservers("notify_normal");
		super.reset();
	}
	
	
	public void registerHandlers(final BaseActivity activity) {
		 
		 // Command 4 carries the full group list, and only its sub-command 12 is handled.
		 activity.registerCmdListener(4, new MessageHandlers.MessageHandler() {
          @Override
          public void handleMessage(Message msg) {
              GroupListPM groupListPM = GroupListPM.fromBundle(msg.getData());
              switch (groupListPM.getSubCMD()) {
              // 服务器发送过来的所有群的信息
                  case 12: {
                      // Rebuilt from scratch, so sections and groups missing from this message are
                      // dropped.
                      normalGroups.clear();
                      int groupSpSize = groupListPM.getNorGroupSpSize();
                      // Runs across all sections, because per-group fields sit in one flat list
                      // and section i owns the next getGroupSize(i) entries. For example, sizes 2
                      // and 3 read entries 0–1, then 2–4.
                      int groupIndex = 0;// 小群的Index
                      for (int i = 0; i < groupSpSize; ++i) {
                          int subSize = groupListPM.getGroupSize(i);
                          int enterpriseId = groupListPM.getEnterpriseId(i);
                          String enterpriseName = groupListPM
                                  .getEnterpriseName(i);
                          GroupListViewData group = getOrCreateGroup(enterpriseId);
                          // An empty name keeps whatever text the section already had.
                          if (!TextUtils.isEmpty(enterpriseName))
                              group.setText(enterpriseName);
                          for (int j = 0; j < subSize; ++j, ++groupIndex) {
                              int groupId = groupListPM.getGroupId(groupIndex);// 小群的ID
                              String groupName = groupListPM.getGroupName(groupIndex);// 小群的名字
                              GroupViewData subItem = new GroupViewData(
                                      1, groupId);
                              subItem.setGroupType(groupListPM.getGroupUserRank(groupIndex));
                              subItem.setText(groupName);
                              subItem.setVisible(groupListPM.isSelectedAt(groupIndex));
                              subItem.setMuted(groupListPM.isMutedAt(groupIndex));
                              subItem.setHeadUrl(groupListPM.getLabelAt(groupIndex));
                              subItem.setGroupName(groupListPM.getNoteAt(groupIndex));
                              // Items are enabled here only when the list is flagged initialized.
                              // Otherwise their disabled state stays as GroupViewData set it.
                              if(groupListPM.isNorGroupInitialized()){
                                  subItem.setDisabled(false);
                              }
                              // Stored under the key the item's getHeight returns.
                              group.putItem(subItem.getHeight(), subItem);
                          }
                      }
                      // Sorted once, after all sections are filled, then followed by a single
                      // notification.
                      sortGroups(activity);
                      notifyObservers("notify_normal");
                      TaltevanLog.debug("NorGroupFG receive CoGroupSpPM size = "
                              + groupIndex + " groupsize="
                              + normalGroups.size() + "  keylist="
                              + normalGroups.keys());
                      break;
                  }
                  default:
                      break;
              }
          };
      });
		
		activity.registerCmdListener(9, new MessageHandlers.MessageHandler() {
              @Override
              public void handleMessage(Message msg) {
                  SearchRequest searchRequest = SearchRequest.fromBundle(msg.getData());
                  switch (searchRequest.getSubCMD()) {
                  case 0: {
                      // Only search type 1 is handled. Other types leave the search list
                      // untouched.
                      if (searchRequest.getSearchType() == 1) {
                          // Each reply replaces the previous results.
                          searchGroups.clear();
                          int size2 = searchRequest.getSize();
                          for (int j = 0; j < size2; ++j) {
                              int groupId = searchRequest.getGroupIdAt(j);
                              GroupViewData subItem = new GroupViewData(1,
                                      groupId);
                              subItem.setGroupType(searchRequest.getGroupUserRankAt(j));
                              subItem.setText(searchRequest.getObjNameAt(j));
                              subItem.setVisible(searchRequest.isClearSearchResultAt(j));
                              subItem.setHeadUrl(searchRequest.getGroupHeadUrlAt(j));
                              int enterpriseId = searchRequest.getEnterpriseIdAt(j);
                              GroupListViewData group = getOrCreateSearchGroup(enterpriseId);
                              // A search section with no name borrows the normal list's name for
                              // the same enterprise. getOrCreateGroup only looks up here, because
                              // containsKey was checked first.
                              if (TextUtils.isEmpty(group.getText())
                                      && normalGroups.containsKey(Integer.valueOf(enterpriseId))) {
                                  group.setText(getOrCreateGroup(enterpriseId).getText());
                              }
                              // Search items are keyed by groupId.
                              group.putItem(groupId, subItem);
                          }
                          notifyObservers("notify_normal_search");
                      }
                      break;
                  }
                  default:
                      break;
                  }
              }
          });
          activity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
              @Override
              public void handleMessage(Message msg) {
                  GroupInfoProcess groupProcess = GroupInfoProcess.fromBundle(msg.getData());
                  // Each of the option entries is a record whose first number selects its kind: 1
                  // updates one group and 105 renames a section. Other kinds are skipped.
                  if (groupProcess.getSubCMD() == 3) {
                      final int option = groupProcess.getOption();
                      for (int i = 0; i < option; i++) {
                          final int first = groupProcess.getFirstNumberValue(i);
                          if (first == 1) {
                              final int groupId = groupProcess.getSecondNumberValue(i);
                              GroupViewData item = findItem(groupId);
                              
                              // Returns from the whole handler, so records after an unknown group
                              // are not applied.
                              if (item == null)
                                  return;
                              item.setText(groupProcess.getThirdText(i));    // 群名称
                              item.setTimestamp(groupProcess.getDynamicTime(i)); // 动态时间
                              item.setMuted(groupProcess.isMuted(i)); // 是否静音
                              item.setVisible(groupProcess.isSelected(i)); // 群是否选择
                              item.setGroupType(groupProcess.getUserRank(i)); //用户的等级
                              int enterpriseId = groupProcess.getEnterpriseId(i);
                              // Items updated here are marked disabled. Only the sub-command 12
                              // rebuild enables items.
                              item.setDisabled(true);
                              GroupListViewData group = normalGroups.get(Integer.valueOf(enterpriseId));
                              // Observers get the section's position in the normal list and the
                              // item's type within that section.
                              notifyItemChanged("notify_normal",
                            		  normalGroups.indexOfKey(Integer.valueOf(enterpriseId)), group.getItemType(groupId));
                              
                          } else if (first == 105) {
                              int enterpriseId = groupProcess.getSecondNumber(i);
                              // An enterprise not in the list ends the handler, and later records
                              // are skipped.
                              if(!normalGroups.containsKey(Integer.valueOf(enterpriseId))) return;
                              GroupListViewData group = getOrCreateGroup(enterpriseId);
                              String text=groupProcess.getThirdText(i);
                              // Re-sorting and notifying happen only on a real name change, so a
                              // repeated or empty name changes nothing.
                              if((!TextUtils.isEmpty(text))&&(!text.equals(group.getText()))){
                                  group.setText(text);
                                  sortGroups(activity);
                                  notifyObservers("notify_normal");
                              }
                          }
                      }
                  }
              }
          });
          activity.registerCmdListener(23,
                  new MessageHandlers.MessageHandler() {
                      @Override
                      public void handleMessage(Message msg) {
                          NorGroupPacket norGroupPacket = NorGroupPacket
                                  .fromBundle(msg.getData());
                          switch (norGroupPacket.getSubCMD()) {
                              case 1: {
                                  // A result of 0 counts as success. A type of 1 is ignored even
                                  // on success.
                                  boolean result = (norGroupPacket.getResult() == 0);
                                  int type = norGroupPacket.getType();
                                  TaltevanLog.verbose("testCreateNormalGroup, NorGroupListFG, isSuccess= "
                                          + result + ", type= " + type);
                                  if (result && type != 1) {
                                      int groupId = norGroupPacket.getGroupId();
                                      int enterpriseId = norGroupPacket.getEnterpriseId(0);
                                      String grouptName = norGroupPacket.getGroupName();
                                      TaltevanLog.verbose("ysz NorGroupListFG(onBackGroundMsg) : create eid="
                                              + enterpriseId
                                              + "  gid="
                                              + groupId
                                              + "  name= " + grouptName);

                                      String headWord = norGroupPacket.getHeadWord();
                                      GroupViewData groupViewData = new GroupViewData(1,groupId);
                                      groupViewData.setText(grouptName);
                                      // The head word is stored through setGroupId.
                                      groupViewData.setGroupId(headWord);
                                      GroupListViewData group = getOrCreateGroup(enterpriseId);
                                      // A group already present is left as it is, so a repeated
                                      // reply adds no duplicate.
                                      if (!group.hasItem(groupId)){
                                          boolean inserted = false;
                                          // Inserts before the first group whose name is not less
                                          // than the new one, which keeps name order. With names A
                                          // and C and a new B, compare(B, A) is above 0 and
                                          // compare(B, C) is at most 0 at index 1, so B lands
                                          // between them. A name after all others goes to the end.
                                          for (int i = 0; i < group.getCount(); ++i){
                                              if (StringUtil.compare(grouptName, group.getItemAt(i).getText()) <= 0){
                                                  group.insertItem(i, groupId, groupViewData);
                                                  inserted = true;
                                                  break;
                                              }
                                          }
                                          if (!inserted)
                                              group.putItem(groupId, groupViewData);
                                          notifyObservers("notify_normal");
                                      }
                                  }
                                  break;
                              }
                              case 2: {
                              	int groupId = norGroupPacket.getGroupId();
                              	// Observers are told even when the id was not found.
                              	removeGroupItem(groupId);
                              	notifyObservers("notify_normal");
                                  break;
                              }
                          }
                      };
                  });
    	
	}


	public IndexedMap<Integer, GroupListViewData> getNormalGroups() {
		return normalGroups;
	}

	public IndexedMap<Integer, GroupListViewData> getSearchGroups() {
		return searchGroups;
	}

	// Lists that show groups' names and heads (a chat's messages), redrawn when groups change.
	private final java.util.ArrayList<com.taltevan.objmgr.HistoryDataMgr.ObjectListener> observers = new java.util.ArrayList<>();

	/**
	 * Adding the same listener twice keeps one entry.
	 */
	public void addObserver(com.taltevan.objmgr.HistoryDataMgr.ObjectListener observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(com.taltevan.objmgr.HistoryDataMgr.ObjectListener observer) {
		observers.remove(observer);
	}

	@Override
	public void notifyObservers(String key, boolean state) {
		super.notifyObservers(key, state);
		// The base class is notified first. The loop runs over a copy, so a listener can add or
		// remove listeners from invalidateViews without breaking the iteration.
		for (com.taltevan.objmgr.HistoryDataMgr.ObjectListener observer : new java.util.ArrayList<>(observers)) {
			observer.invalidateViews();
		}
	}
	
}
