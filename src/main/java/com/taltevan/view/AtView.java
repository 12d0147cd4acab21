/*
 * Keeps two parallel lists, memberKeys and memberNames, that back the list rows, and turns the
 * picked rows into either a mention message or a call. The caller sets the target, mode and
 * allowMultiple before onCreateView, which fixes the row layout and choice mode from them.
 * initData shows what the member manager already holds and, for a key of type 1, asks for the
 * member list and names. Replies on commands 11 and 2 refill both lists through fillMembers, and
 * finish reads the picked indices back out of them before leaving the page.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AtActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.GroupMemberManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.GroupMemberViewData;
import com.taltevan.viewData.ListViewData;

import im.taltevan.R;

import java.util.ArrayList;

/**
 * Picks members of the group or channel named by the target key. Mode 1 mentions them: the picked
 * keys (and names) go to the chat as ProcessMessage sub 16, which inserts the @mentions; "all
 * members" (member id 5) is offered first. Mode 2 picks whom to call: a conference with them starts. With allowMultiple off one tap picks; otherwise rows are checked and confirmed.
 */
@ViewLayoutId(R.layout.at_view)
public class AtView extends BaseView {

    /**
     * Typed copy of the activity, set before super.setActivity so that registerHandlers, which
     * runs inside it, can hand it to the member manager.
     */
    private AtActivity activity = null;
    private final GroupMemberManager memberModel = new GroupMemberManager();
    /**
     * Hash keys of the rows, index for index with memberNames, so row i of the list is
     * memberKeys.get(i).
     */
    private final ArrayList<String> memberKeys = new ArrayList<String>();
    /**
     * The adapter's backing list, so fillMembers clears and refills it in place rather than
     * replacing it.
     */
    private final ArrayList<String> memberNames = new ArrayList<String>();
    /** Members' own names by key, as their infos arrive (their ids until then). */
    private final java.util.HashMap<String, String> infoNames = new java.util.HashMap<String, String>();
    private ArrayAdapter<String> adapter = null;
    private ListView memberList = null;
    private Button confirmButton = null;
    private String targetKey = null;
    /**
     * Stays -1 unless setTarget gives a code; finish marks the mention as fromAt only while it is
     * still -1.
     */
    private int code = -1;
    /**
     * Read in onCreateView for the row layout, choice mode and confirm button, so it must be set
     * before the view is created.
     */
    private boolean allowMultiple = true;
    /**
     * 1 is mention mode; any other value lists no all-members row and takes the call branch in
     * finish.
     */
    private int mode = 1;

    public static AtView create(AtActivity activity) {
        AtView view = new AtView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = (AtActivity) activity;
        super.setActivity(activity);
    }

    @Override
    protected void registerHandlers() {
        memberModel.registerHandlers(activity);
        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM pm = GroupInfoPM.fromBundle(msg.getData());
                // Drops replies that come before setTarget or name another group; any other
                // subcommand for this group still refills from what the manager holds.
                if (targetKey != null && pm.getGroupId() == HashKeys.getId(targetKey)) {
                    if (pm.getSubCMD() == 8) {
                        // the member list the request below asked for
                        memberModel.applyMemberList(pm, true);
                    }
                    fillMembers();
                }
            }
        });
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess info = GroupInfoProcess.fromBundle(msg.getData());
                boolean named = false;
                // Only sub 3 replies are read, since the loop condition stops at once otherwise;
                // each of the getOption() entries carries a key in its entry text and a name in
                // its third text, and only keys already listed are kept.
                for (int i = 0; info.getSubCMD() == 3 && i < info.getOption(); i++) {
                    if (memberKeys.contains(info.getEntryText(i)) && !TextUtils.isEmpty(info.getThirdText(i))) {
                        // put runs before the short-circuit, so every name is stored; named turns
                        // true when a stored value changes, e.g. placeholder "42" replaced by
                        // "Ann", while the same name arriving again leaves it false and no refill
                        // follows.
                        named = !info.getThirdText(i).equals(infoNames.put(info.getEntryText(i), info.getThirdText(i))) || named;
                    }
                }
                if (named) {
                    fillMembers();
                }
            }
        });
    }

    /** The group or channel and the request code of the caller. */
    public void setTarget(String targetKey, int code) {
        this.targetKey = targetKey;
        this.code = code;
        memberModel.setGroupKey(targetKey);
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        memberList = (ListView) rootView.findViewById(R.id.lv_at_members);
        confirmButton = (Button) rootView.findViewById(R.id.btn_at_confirm);
        adapter = new ArrayAdapter<String>(activity, allowMultiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, memberNames);
        // With CHOICE_MODE_NONE rows keep no check state and a tap finishes at once; in multiple
        // mode the ListView toggles the check and the click listener does nothing.
        memberList.setChoiceMode(allowMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!allowMultiple) {
                    ArrayList<Integer> picked = new ArrayList<Integer>();
                    picked.add(position);
                    finish(picked);
                }
            }
        });
        confirmButton.setVisibility(allowMultiple ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> picked = new ArrayList<Integer>();
                // Row indices match memberKeys, so in mention mode row 0 is the all-members entry
                // and can be checked like any member.
                for (int i = 0; i < memberKeys.size(); i++) {
                    if (memberList.isItemChecked(i)) {
                        picked.add(i);
                    }
                }
                // Confirming with nothing checked does nothing and the page stays open.
                if (!picked.isEmpty()) {
                    finish(picked);
                }
            }
        });
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        // Shows what the manager already holds at once, before any reply arrives.
        fillMembers();
        // Only a type-1 target gets the member list and names requested; for any other key no
        // request goes out from here.
        if (targetKey != null && HashKeys.getType(targetKey) == 1) {
            GroupInfoPM request = GroupInfoPM.forSubCmdType1(7);
            request.setGroupId(HashKeys.getId(targetKey));
            request.setFolded(true);
            activity.registerProcessMessage(request);
            GroupInfoPM.requestMemberNames(activity, HashKeys.getId(targetKey));
        }
    }

    /** Lists the members the manager holds, "all members" first in mention mode, without me. */
    private void fillMembers() {
        // Before onCreateView there is no adapter, so replies arriving that early are dropped here
        // and initData fills the list once the view exists.
        if (adapter == null) {
            return;
        }
        memberKeys.clear();
        memberNames.clear();
        if (mode == 1) {
            memberKeys.add(HashKeys.makeKey(0, 5));
            memberNames.add(activity.getString2(R.string.all_members));
        }
        int selfId = activity.getMainApp().getUserViewData().getUserId();
        for (int g = 0; g < memberModel.getGroupCount(); g++) {
            ListViewData section = memberModel.getGroupAt(g);
            for (int i = 0; i < section.getCount(); i++) {
                GroupMemberViewData member = (GroupMemberViewData) section.getItemAt(i);
                String key = HashKeys.makeKey(0, member.getId());
                // The user's own row is left out, and a member listed in more than one section is
                // added once, at its first position.
                if (member.getId() == selfId || memberKeys.contains(key)) {
                    continue;
                }
                // the group nickname, else the member's own name (asked for once)
                String name = memberModel.getMemberName(member.getId());
                if (name == null) {
                    name = infoNames.get(key);
                }
                // No name known yet: the id as text is stored before the request, so later refills
                // find it and send no second request, and the row shows it until a command 2 reply
                // replaces it; member 42 reads "42" meanwhile.
                if (name == null) {
                    infoNames.put(key, String.valueOf(member.getId()));
                    activity.registerProcessMessage(GroupInfoProcess.createWithText(0, key));
                    name = infoNames.get(key);
                }
                // Key and name are appended together to keep the two lists aligned by index.
                memberKeys.add(key);
                memberNames.add(name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void finish(ArrayList<Integer> picked) {
        // Each picked index yields its key, its numeric id as a string and its shown name, in pick
        // order.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (int index : picked) {
            keys.add(memberKeys.get(index));
            ids.add(String.valueOf(HashKeys.getId(memberKeys.get(index))));
            names.add(memberNames.get(index));
        }
        if (mode == 1) {
            // the mentions carry user ids (ChatFootBar.insertMentions)
            ProcessMessage pm = ProcessMessage.create(16);
            pm.setHashKey(targetKey);
            pm.setIdList(ids);
            pm.setNameList(names);
            pm.setFromAt(code == -1);
            activity.registerProcessMessage(pm);
        } else {
            // the conference screen opens and, once it may record, invites them
            ActivitySwitcher.startRTVCall(activity, keys);
        }
        // Both modes close the page once the mention message or the call start has been issued.
        activity.backWithRelease();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the page; true is returned for every item, so each counts as handled.
        if (item.getItemId() == android.R.id.home) {
            activity.backWithRelease();
        }
        return true;
    }
}
