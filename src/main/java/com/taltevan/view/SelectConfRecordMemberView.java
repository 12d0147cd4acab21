/*
 * Lets the user pick up to eight conference members, excluding themselves, and starts an RTV call
 * with the picked names from the first menu item. setActivity takes the member map and a name list
 * from ConfListManager, removes the current user, clears the list and hands both to
 * SelectMemberAdapter, so adapter and view share one selection list. The select-all header, a row
 * tap and the adapter's checkbox callback each check the eight-member cap, update selectedNames,
 * refresh the done button and keep the header check in sync. onOptionsItemSelected then checks the
 * selection, network state and call state before switching activity.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectConfRecordMemberActivity;
import com.taltevan.adapter.SelectMemberAdapter;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.CounterItem;
import com.taltevan.objmgr.channel.ConfListManager;
import com.taltevan.widget.CheckAllHeader;
import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;

import im.taltevan.R;

import java.util.List;

public class SelectConfRecordMemberView extends BaseView {

    private SelectConfRecordMemberActivity activity;
    private PullToRefreshListView refreshListView = null;
    private SelectMemberAdapter memberAdapter = null;
    private ListView listView = null;
    private CheckAllHeader selectAllHeader = null;

    /**
     * Members are removed by user id and walked by list position through valueAt, which is how
     * list rows are mapped back to members.
     */
    private IndexedMap<Integer, CounterItem> members = null;
    /**
     * Holds names, not ids, so selection and the call identify members by name; setMemberSelected
     * keeps it free of duplicates.
     */
    private List<String> selectedNames = null;
    private View rootView;

    public SelectConfRecordMemberView() {
        setLayoutId(R.layout.at_page);
    }

    public static SelectConfRecordMemberView create(BaseActivity activity) {
        SelectConfRecordMemberView view = new SelectConfRecordMemberView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        this.activity = (SelectConfRecordMemberActivity) activity;
        // The current user is removed and the list cleared before the adapter is built, so the
        // adapter starts without the own entry and with an empty selection.
        ConfListManager confListManager = this.activity.getMainApp().getConfListManager();
        members = confListManager.getConfDetails();
        members.remove(this.activity.getMainApp().getUserViewData().getUserId());
        selectedNames = confListManager.getNames();
        selectedNames.clear();
        memberAdapter = new SelectMemberAdapter(this.activity, members, selectedNames);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        listView = refreshListView.getRefreshableView();

        listView.setAdapter(memberAdapter);

        selectAllHeader = new CheckAllHeader(inflater);
        listView.addHeaderView(selectAllHeader.getView());
        // Fires when the box itself toggles; a refused select-all snaps the header back to
        // unchecked.
        selectAllHeader.setOnCheckChangeListener(new CheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox checkbox, boolean state) {
                if (canSelectAll(state)) {
                    selectAll(state);
                } else {
                    selectAllHeader.setChecked(false);
                }
            }
        });
        selectAllHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the header area flips the current state by hand and applies it only
                // when the cap allows.
                boolean selected = !selectAllHeader.isChecked();

                if (canSelectAll(selected)) {
                    selectAllHeader.setChecked(selected);
                    selectAll(selected);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header rows in front of the members, so 2 is taken off:
                // position 2 maps to valueAt(0).
                String name = members.valueAt(position - 2).getName();
                boolean selected = !selectedNames.contains(name);

                if (canSelectOne(selected)) {
                    setMemberSelected(name, selected);
                    updateDoneButton();
                    // 如果全选了，则 header 选择框也选定
                    selectAllHeader.setChecked(members.size() == selectedNames.size() ? true : false);
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });


        memberAdapter.setOnMemberCheckListener(new SelectMemberAdapter.OnMemberCheckListener() {
            @Override
            public void onMemberChecked(int position, boolean checked) {
                // The adapter reports member positions directly, so no header offset is taken off;
                // a refused check re-renders the list so the rows show selectedNames again.
                String name = members.valueAt(position).getName();
                if (canSelectOne(checked)) {
                    setMemberSelected(name, checked);
                    updateDoneButton();
                    // 如果全选了，则 header 选择框也选定
                    selectAllHeader.setChecked(members.size() == selectedNames.size());
                } else {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });

        return rootView;
    }

    private boolean canSelectAll(boolean state) {

        boolean canSelect = false;
        // Unchecking is always allowed; checking all is refused above 8 members, so 9 members give
        // a toast while 8 are selected in one go.
        if (state && members.size() > 8) {
            activity.showFormattedToast(R.string.greater_than_max_member_size, 8);
        } else {
            canSelect = true;
        }
        return canSelect;
    }

    private boolean canSelectOne(boolean state) {

        boolean canSelect = false;
        // Compares the current count with >=: with 8 already selected a ninth pick is refused,
        // while unselecting always passes.
        if (state && selectedNames.size() >= 8) {
            activity.showFormattedToast(R.string.greater_than_max_member_size, 8);
        } else {
            canSelect = true;
        }
        return canSelect;
    }

    private void selectAll(boolean checked) {
        for (int i = 0; i < members.size(); ++i) {
            String name = members.valueAt(i).getName();
            setMemberSelected(name, checked);
        }
        updateDoneButton();
        memberAdapter.notifyDataSetChanged();
    }

    private void setMemberSelected(String name, boolean selected) {
        if (selected) {
            if (!selectedNames.contains(name)) {
                selectedNames.add(name);
            }
        } else {
            selectedNames.remove(name);
        }
    }

    private void updateDoneButton() {
        String title = baseActivity.getString(R.string.done);
        // With 3 names the item reads done(3) and is enabled; an empty list shows the plain title
        // and disables it.
        if (selectedNames.isEmpty()) {
            activity.getHeadMenu().setItem(0, title);
            activity.getHeadMenu().setItemEnabled(0, false);
        } else {
            activity.getHeadMenu().setItem(0, title + "(" + selectedNames.size() + ")");
            activity.getHeadMenu().setItemEnabled(0, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                //发起通话
                if (selectedNames.size() < 1) {
                    activity.showToastRes(R.string.metion_no_member);
                } else {
                    if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                        activity.showToastRes(R.string.net_error_can_not_use_rtv);
                    } else {
                        // Result 0 marks the activity to release on switch-out and starts the call
                        // with the selected names; 2 shows the busy toast; any other value falls
                        // through to break with nothing shown.
                        switch (activity.getMainApp().getRtvStateMgr().checkEnterResult(activity, null, 1)) {
                            case 0: {
                                activity.setReleaseOnSwitchOut(true);
                                ActivitySwitcher.startRTVCall(activity, selectedNames);
                                return true;
                            }
                            case 2: {
                                activity.showToastRes(R.string.rtv_is_busy);
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }
}
