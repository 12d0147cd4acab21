package com.taltevan.misc;

import com.taltevan.core.CoService;
import com.taltevan.misc.config.AppConfig;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.SearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's side of logging in and of the screens' searches (SearchRequest, cmd 9). A
 * search is answered with SearchRequest sub-command 0 carrying the same search string, a search
 * type and the objects found (getSize of them):
 *   1, 14  everything (the chat list's search)        type 0: key, name, relation
 *   5      people (name card picker)                   type 0: key, name
 *   8      members of the group getObjHashKey names    type 2: member keys
 *   11     normal groups                               type 1: id, name, type, head, enterprise
 *   16     what the request's SearchFilter accepts     type 6: key, name (filter type echoed;
 *          filter type 1: of the recent chats)
 *   17     members of the channel getObjHashKey names  type 7: member keys
 *   18     channels                                    type 8: id, name, head
 */
public class LoginHelper {
    private final CoService service;

    public LoginHelper(CoService service) {
        this.service = service;
    }

    /** Before a login: the user's id and the server settings are the current ones. */
    public void prepare() {
        CurrentUser.uid = service.getUserSession().userId;
        AppConfig.load(service);
    }

    public void handleSearch(SearchRequest req) {
        String key = req.getSearchString() == null ? "" : req.getSearchString();
        ObjectManager om = service.getObjectManager();
        SearchRequest reply = SearchRequest.create(0);
        reply.setSearchString(key);
        List<HashKeys> found = new ArrayList<>();
        switch (req.getSubCMD()) {
            case 1:
            case 14:
                addMatches(found, om.getContactMapCopy(), key, null);
                addMatches(found, om.getGroupMapCopy(), key, null);
                addMatches(found, om.getChannelMapCopy(), key, null);
                reply.setSearchType(0);
                break;
            case 5:
                addMatches(found, om.getContactMapCopy(), key, null);
                reply.setSearchType(0);
                break;
            case 8: {
                Group group = om.getGroupMapCopy().get(HashKeys.getId(req.getObjHashKey()));
                if (group != null) {
                    for (int uid : group.collectMemberIds()) {
                        HashKeys person = om.getObject(0, uid);
                        String nick = group.getNickname(uid);
                        if (person != null && (person.matches(-1, key) || (nick != null && nick.contains(key)))) {
                            found.add(person);
                        }
                    }
                }
                reply.setSearchType(2);
                break;
            }
            case 9:
                om.getSearchChatBG().search(req);
                return;
            case 11:
                addMatches(found, om.getGroupMapCopy(), key, null);
                reply.setSearchType(1);
                break;
            case 16:
                if (req.getFilterType() == 1) {
                    // filter type 1 asks for the recent chats the filter takes (a picker's recent list)
                    IndexedMap<String, ?> recent = om.getRecentListManager().getList();
                    for (int i = 0; i < recent.size(); i++) {
                        HashKeys o = om.getBaseObject(recent.keyAt(i));
                        if (o != null && o.acceptsFilter(req.getSearchFilter())) {
                            found.add(o);
                        }
                    }
                } else {
                    addMatches(found, om.getContactMapCopy(), key, req.getSearchFilter());
                    addMatches(found, om.getGroupMapCopy(), key, req.getSearchFilter());
                    addMatches(found, om.getChannelMapCopy(), key, req.getSearchFilter());
                }
                reply.setSearchType(6);
                reply.setFilterType(req.getFilterType());
                break;
            case 17: {
                ChannelObject channel = om.getChannelMapCopy().get(HashKeys.getId(req.getObjHashKey()));
                if (channel != null) {
                    IndexedMap<Integer, Integer> roles = channel.getRoleMap();
                    for (int i = 0; i < roles.size(); i++) {
                        HashKeys person = om.getObject(0, roles.keyAt(i));
                        if (person != null && person.matches(-1, key)) {
                            found.add(person);
                        }
                    }
                }
                reply.setSearchType(7);
                break;
            }
            case 18:
                addMatches(found, om.getChannelMapCopy(), key, null);
                reply.setSearchType(8);
                break;
            default:
                return;
        }
        reply.setSize(found.size());
        for (int i = 0; i < found.size(); i++) {
            HashKeys o = found.get(i);
            reply.setObjHashKeyAt(i, o.getKey());
            reply.setObjNameAt(i, o.getName());
            reply.setGroupIdAt(i, o.getId());
            reply.setClearSearchResultAt(i, true);
            if (o instanceof ContactInfo2) {
                reply.setRelationAt(i, ((ContactInfo2) o).isFriend() ? 1 : 0);
            }
            if (o instanceof Group) {
                reply.setGroupUserRankAt(i, ((Group) o).getGroupType());
                reply.setGroupHeadUrlAt(i, ((Group) o).getAvatarUrl());
            }
        }
        service.sendPM(reply);
    }

    /** Adds the objects whose name or key holds the text and that the filter (when given) takes. */
    private static void addMatches(List<HashKeys> found, IndexedMap<Integer, ? extends HashKeys> objects, String text, SearchFilter filter) {
        if (objects == null) {
            return;
        }
        for (int i = 0; i < objects.size(); i++) {
            HashKeys o = objects.valueAt(i);
            if (o != null && o.matches(-1, text) && (filter == null || o.acceptsFilter(filter))) {
                found.add(o);
            }
        }
    }
}
