/*
 * Lists blocked contacts. A manager created with the view supplies the data, and PmShieldPacket
 * sub-command 7, sent on each resume, requests it. The manager's "1/" listener redraws the list
 * and toggles the empty hint. Tapping a row opens the contact's details, and the adapter's remove
 * action unblocks that contact.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ContactBlackListActivity;
import com.taltevan.adapter.BlackListAdapter;
import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.objmgr.channel.ContactBlockManager;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

public class ContactBlackListView extends BaseView {
    private RecyclerView blackListRecycler = null;
    private RelativeLayout loadingLayout = null;
    private BlackListAdapter blackListAdapter;
    /**
     * Created in onCreateView, so the listeners and adapter set up there are bound to this
     * instance only.
     */
    private ContactBlockManager blackListManager;
    private TextView emptyHintText;


    public ContactBlackListView() {
        setLayoutId(R.layout.act_contact_black_list);
    }

    public static ContactBlackListView create(ContactBlackListActivity activity){
        ContactBlackListView view = new ContactBlackListView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(mInflater, container, savedInstanceState);
        blackListRecycler = (RecyclerView) rootView.findViewById(R.id.rvContactBlackList);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        emptyHintText = (TextView) rootView.findViewById(R.id.tvNullHint);

        LinearLayoutManager blackListLayoutManager = new LinearLayoutManager(baseActivity);
        blackListRecycler.setLayoutManager(blackListLayoutManager);
        blackListManager = new ContactBlockManager();
        // Handlers are registered before the adapter and listeners are attached, so replies to the
        // request sent in onResume have somewhere to go.
        blackListManager.registerHandlers(baseActivity);
        blackListAdapter = new BlackListAdapter(baseActivity, blackListManager);
        blackListRecycler.setAdapter(blackListAdapter);

        bindListeners();
        return rootView;
    }

    private void bindListeners(){
        blackListManager.addListener("1/", new DeviceListListener() {
            @Override
            public void onChanged(boolean firstChange) {
                blackListAdapter.notifyDataSetChanged();
                // firstChange true hides the empty hint and false shows it, so the hint follows
                // the flag the manager passes rather than the adapter's item count.
                emptyHintText.setVisibility(firstChange? View.GONE: View.VISIBLE);
            }

            @Override
            public void onItemChanged(int errorCode, int subCMD, String errorMsg) {

            }
        });

        blackListAdapter.setItemListener(new ClickableRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // getContact may return null for a position it cannot resolve, and in that case
                // the tap is ignored.
                ImageViewData viewData = blackListManager.getContact(position);
                if(viewData!=null) {
                    ActivitySwitcher.openFriendDetailByKey(baseActivity, viewData.getKey());
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        // A second setItemListener call with another listener type sets up the remove action as
        // well as the row click listener set above.
        blackListAdapter.setItemListener(new BlackListAdapter.OnBlackRemoveListener() {
            @Override
            public void onRemove(int position) {
                ImageViewData viewData = blackListManager.getContact(position);
                if(viewData!=null) {
                    // false unblocks the contact; the list is expected to refresh through the
                    // manager's listener.
                    ContactBlockManager.toggleBlock(baseActivity,viewData, false);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a contact's details reloads the blocked list.
        baseActivity.registerProcessMessage(PmShieldPacket.create(7));
    }
}
