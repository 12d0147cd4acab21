package com.taltevan.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.SpListAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.SpListManager;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;

/**
 * The friend groups manager (long-press a friend group, "Manage groups"): the friend groups in
 * order, kept by SpListManager from the lists (SpManagePacket 4). The toolbar's button adds one;
 * tapping one offers to rename it, delete it (its friends go to the first group) or move it up.
 * Each change goes to the service as SpManagePacket 2 (add), 5 (rename), 9 (delete) or 6 (order),
 * and the lists come back when the server has it.
 */
@ViewLayoutId(R.layout.change_friend_sp_view)
public class SpManagerView extends BaseView {

    private final SpListManager spList = new SpListManager();
    private SpListAdapter adapter = null;

    public static SpManagerView create(BaseActivity activity) {
        SpManagerView view = new SpManagerView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_friend_sp);
        adapter = new SpListAdapter(baseActivity, spList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(position);
            }
        });
        spList.loadFriends(baseActivity);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_first) {
            showNameDialog(R.string.create_new_group, "", 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMenu(final int position) {
        final int spId = spList.getGroupAt(position).getId();
        final String name = spList.getGroupAt(position).getText();
        IndexedMap<Integer, String> items = new IndexedMap<Integer, String>();
        items.put(0, baseActivity.getString(R.string.modify_group_name));
        // the first group, which the server keeps, is neither deleted nor moved up
        if (position > 0) {
            items.put(1, baseActivity.getString(R.string.delete));
            items.put(2, baseActivity.getString(R.string.move_up));
        }
        new Dialog.DialogBuilder(baseActivity).setStyle(2).setTitle(name).setItems(items).setOnItemClickListener(new Dialog.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    showNameDialog(R.string.modify_group_name, name, spId);
                } else if (index == 1) {
                    SpManagePacket packet = SpManagePacket.create(9);
                    packet.setDelSpId(spId);
                    baseActivity.registerProcessMessage(packet);
                } else {
                    spList.swapItems(position, position - 1);
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    for (int i = 0; i < spList.getGroupCount(); i++) {
                        ids.add(spList.getGroupAt(i).getId());
                    }
                    adapter.notifyDataSetChanged();
                    SpManagePacket packet = SpManagePacket.create(6);
                    packet.setFriendSpOrderIds(ids);
                    baseActivity.registerProcessMessage(packet);
                }
            }
        }).show();
    }

    /** Asks for a name: a new friend group (spId 0) or the new name of spId. */
    private void showNameDialog(int titleRes, String name, final int spId) {
        new Dialog.DialogBuilder(baseActivity).setStyle(0).setTitle(titleRes)
                .setInput(R.string.please_input_group_name, name, null, null)
                .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        String newName = dialog.getInputText().trim();
                        if (TextUtils.isEmpty(newName)) {
                            baseActivity.showToastRes(R.string.empty_input);
                            return false;
                        }
                        SpManagePacket packet = SpManagePacket.create(spId == 0 ? 2 : 5);
                        packet.setModifyOneSpId(spId);
                        packet.setModifyOneSpName(newName);
                        baseActivity.registerProcessMessage(packet);
                        return true;
                    }
                }).setNegativeButton(R.string.cancel).show();
    }
}
