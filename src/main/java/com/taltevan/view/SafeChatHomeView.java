/*
 * Hosts the safe-chat recent conversation list. setActivity binds the view to the shared
 * RecentChatManager, creates the RecentChatAdapter and asks for the list, and onCreateView wires
 * the RecyclerView, pull-to-refresh and the empty-state layout to them. Data flows out as requests
 * through activity.registerProcessMessage and comes back through the manager's
 * "notify_safe_recently_list" listener, which refreshes the adapter and toggles the empty layout.
 * A handler for message type 6, sub-command 34 shows or hides a header row that opens QR-code
 * login while a PC session is online. setActivity must run before onCreateView because
 * onCreateView uses the adapter it creates, and createWithActivity keeps that order.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.adapter.HeaderFooterRecyclerAdapter;
import com.taltevan.adapter.RecentChatAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.NotificationHelper;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.channel.RecentChatManager;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.serialization.selectMember.CreateSafeChatItem;
import com.taltevan.viewData.ViewDataWrapper;
import com.taltevan.widget.NpaLinearLayoutManager;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.optionmenu.SafeChatRecentlyMenu;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@ViewLayoutId(R.layout.activity_safe_chat_home)
public class SafeChatHomeView extends BaseView {

    /**
     * Header row inflated once in onCreateView; toggleLoginHeader adds and removes this same View
     * instance each time the PC-online state changes.
     */
    private View pcLoginView;
    private SafeChatHomeActivity activity = null;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private RecentChatAdapter adapter = null;
    /**
     * Shared manager obtained from the main app in setActivity; it supplies the rows, the
     * load-more state and the change notifications.
     */
    private RecentChatManager chatList = null;
    private NpaLinearLayoutManager layoutManager = null;
    private LinearLayout noDataLayout;
    private boolean loaded = false;

    public SafeChatHomeView() {
        AppLog.verbose("debugTest", "SafeChatHomeView, onConstruct_" + hashCode());
    }

    /**
     * Attaches the activity at once, so chatList and adapter exist before the framework calls
     * onCreateView.
     */
    public static SafeChatHomeView createWithActivity(BaseActivity activity) {
        SafeChatHomeView view = new SafeChatHomeView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The spinner cycles through four system colors; it is stopped either by the list-changed
        // listener or by the delayed runnable posted in onRefresh.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_safe_recently);
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_safe_recently);
        layoutManager = new NpaLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Raises the recycled-view pool for view type 1 to 20 holders (the RecyclerView default is
        // 5).
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);

        // The header is added before setAdapter and then cleared at once by
        // toggleLoginHeader(false), so the list starts without it until a PC-online message
        // arrives.
        pcLoginView = inflater.inflate(R.layout.layout_pc_login, null);
        adapter.addHeader(pcLoginView);
        recyclerView.setAdapter(adapter);
        toggleLoginHeader(false);

        recyclerView.setItemAnimator(null);
        bindListeners();

        // Runs on every view creation; the date and counter stored in AppInfoPrefs decide whether
        // the dialog actually appears.
        checkNotificationPrompt();

        refreshView();
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        // The empty-state button and any non-home menu item both open member selection with a
        // CreateSafeChatItem to start a new safe chat.
        View tv_get_start = rootView.findViewById(R.id.tv_start_safe_chat);
        tv_get_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openSelectMember(activity, new CreateSafeChatItem());
            }
        });
        return rootView;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The identity check makes repeated calls with the same activity a no-op, so handlers are
        // not registered twice and the adapter is not rebuilt. A different activity must be a
        // SafeChatHomeActivity, or the cast throws ClassCastException.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (SafeChatHomeActivity) activity;
            chatList = activity.getMainApp().getRecentChatManager();
            chatList.registerHandlers(activity);
            // The list (sub-command 2) is requested here only when the manager has not loaded it
            // yet; onResume asks for it again in any case.
            if( !chatList.isLoaded()){
                this.activity.registerProcessMessage(RecentlyListPM.createWithSubCmd(2));
            }
            adapter = new RecentChatAdapter(this.activity, chatList);
            onActivityAttached();
        }
    }

    @Override
    public void onResume() {
        // The empty state is shown only when chatList exists and holds no rows; with a null
        // chatList the empty layout stays hidden.
        boolean showEmpty = false;
        if (isActive()) {
            PmRequest request = PmRequest.createTypeEightyFour();
            activity.registerProcessMessage(request);
        }
        // Tells the process side the recent view is in front; the block below then re-requests the
        // list, drops any selected row key and derives the empty state from the current row count.
        requestRefresh(true);

        if(chatList != null ){
            activity.registerProcessMessage(RecentlyListPM.createWithSubCmd(2));
            chatList.clearSelectedKey();

            if(chatList.getCount() >= 1 )
                showEmpty = false;
            else
                showEmpty = true;
        }
        if (adapter != null) {
            adapter.refreshData();
        }
        setEmptyVisible(showEmpty);
        // Records this activity's class name as the current one in the app's activity stack.
        activity.getMainApp().getActivityStack().setCurrentName(activity.getActivityClassName());
    }

    public void setHomeIcon() {
        activity.getHeadMenu().setItem(0, true, R.drawable.btn_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item other than home starts a new safe chat, and every item is reported as handled
        // by returning true.
        if (item.getItemId() == android.R.id.home) {
            activity.onHomeSelected();
        } else {
            ActivitySwitcher.openSelectMember(activity, new CreateSafeChatItem());
        }
        return true;
    }

    private void bindListeners() {

        adapter.setItemActionListener(new HeaderFooterRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {

                // offset stays 0, so the adapter position indexes chatList directly; a position
                // with no row is only logged.
                int offset = 0;

                ViewDataWrapper item = chatList.getItem(position + offset);

                if (item == null) {
                    AppLog.error("VpRecChatView, listView_onItemClick, error, size=" + chatList.getCount() + ", index=" + (position + offset));
                } else {

                    StatsReporter.report(10251, 0);


                    // The delegate title parses into a type/subtype pair. Type 0 with subtype 8,
                    // 9, 7 or 23 opens a dedicated screen, and every other pair opens the
                    // conversation itself. For example, a title parsing to {0, 7} first posts a
                    // sub-command 53 request carrying that hash key, then opens the member
                    // verification screen.
                    int commonType = HashKeys.parse(item.getDelegateTitle())[0];
                    int commonSubType = HashKeys.parse(item.getDelegateTitle())[1];
                    if (commonType == 0) {

                        if (commonSubType == 8) {
                            ActivitySwitcher.openVerifyNorgroup(SafeChatHomeView.this.activity, ViewDataWrapper.UNSET != 0 ? 1 : offset);
                        } else if (commonSubType == 9) {
                            ActivitySwitcher.openVerifyMemberPending(SafeChatHomeView.this.activity);
                        } else if (commonSubType == 7) {

                            PmRequest request = PmRequest.createWithSubCmd(53);
                            request.setHashKey(item.getDelegateTitle());
                            SafeChatHomeView.this.activity.registerProcessMessage(request);
                            ActivitySwitcher.openVerifyMember(SafeChatHomeView.this.activity);

                        } else if (commonSubType == 23) {
                            ActivitySwitcher.openConfRecord(SafeChatHomeView.this.activity);
                        } else {
                            ActivitySwitcher.openSafeChat(SafeChatHomeView.this.activity, item.getDelegate());
                        }
                    } else {
                        ActivitySwitcher.openSafeChat(SafeChatHomeView.this.activity, item.getDelegate());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Negative positions, a missing or empty manager and null rows are ignored before
                // the context menu is built; the menu also receives the manager's unread-limit
                // state.
                if (position < 0) {
                    return;
                }
                if (chatList == null || chatList.getCount() == 0) {
                    return;
                }

                int offset = 0;
                ViewDataWrapper item = chatList.getItem(position + offset);
                if (item == null) {
                    return;
                }

                SafeChatRecentlyMenu.create(SafeChatHomeView.this.activity, item, chatList.isUnderUnreadLimit());
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {

                // Uses the last child currently laid out, so the check works from what is on
                // screen rather than from the adapter size alone.
                View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);

                if (view != null) {
                    int offset = view.getBottom();
                    int bot = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    int pos = recyclerView.getLayoutManager().getPosition(view);

                    // the last item is fully shown and scrolling has stopped: load the next page
                    if (offset == bot && pos == recyclerView.getLayoutManager().getItemCount() - 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {

                        // A new page (sub-command 6) is requested only when the manager allows
                        // more rows, and the manager is then marked as loading; the load-more
                        // footer is shown either way.
                        if (chatList.canAdd()) {
                            RecentlyListPM refreshRequest = RecentlyListPM.createWithSubCmd(6);
                            activity.registerProcessMessage(refreshRequest);
                            chatList.setLoading(true);
                        }
                        adapter.showLoadMore();
                    }
                    // The soft keyboard is closed on every scroll state change while at least one
                    // child is laid out.
                    activity.closeSoftInput(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Longest time in milliseconds the spinner keeps turning after a list refresh request.
            final int REFRESH_TIMEOUT = 6000;

            @Override
            public void onRefresh() {

                int interval = 0;

                // Login state 0 triggers an automatic relogin with the stored history account and
                // a 1000 ms spinner timeout. Any other state re-requests the list (sub-command 2)
                // and waits up to 6000 ms. With no history account, the spinner stops at once and
                // nothing is sent.
                int status = activity.getMainApp().getUserSettings().getLoginState();
                if (status == 0) {

                    AccountObject account = activity.getMainApp().getHistoryUser();
                    if (account != null) {

                        PmLoginPacket packet = PmLoginPacket.create();
                        packet.setClassName(activity.getActivityClassName());
                        packet.setAccount(account.getAccount());
                        packet.setRelogin(true);
                        packet.setPassword(account.getPassword());
                        packet.setUserId(account.getDigitId());
                        // Pass type is 2 when the account reports isDynaPass, otherwise 0.
                        packet.setPassType(account.isDynaPass() ? 2 : 0);
                        packet.setAutoLogin(true);
                        activity.registerProcessMessage(packet);

                        interval = 1000;
                    } else {
                        AppLog.error("Refresh error, HistoryLoginUserData is NULL");
                        swipeRefresh.setRefreshing(false);
                        return;
                    }

                } else {

                    RecentlyListPM refreshRequest = RecentlyListPM.createWithSubCmd(2);
                    activity.registerProcessMessage(refreshRequest);
                    interval = REFRESH_TIMEOUT;
                }

                // Fallback stop: if no list-changed notification has stopped the spinner by the
                // chosen interval, it is turned off here.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefresh.isRefreshing())
                            swipeRefresh.setRefreshing(false);
                    }
                }, interval);
            }
        });

        // The manager calls this when its data changes. A false flag is treated as an empty list
        // and shows the empty layout, and the spinner stops because a response has arrived.
        chatList.addListener("notify_safe_recently_list", new DeviceListListener() {
            @Override
            public void onChanged(boolean flag) {
                AppLog.debug("SafeChatHomeView setNotifyInterface notifyDataSetChanged  flag= " + flag);
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                adapter.refreshData();
                setEmptyVisible(!flag);
            }

            @Override
            public void onItemChanged(int type, int position, String hashkey) {
                // A single-row change redraws only that position instead of the whole list.
                adapter.refreshItem(position);
            }
        });

        pcLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openQRCodeLogin(activity, new QRCodeCancelLoginItem());
            }
        });
    }

    /**
     * Asking to show the header when one already exists returns early without a refresh, so
     * repeated online messages change nothing. Hiding always clears all headers and refreshes.
     */
    private void toggleLoginHeader(boolean show) {
        if (show) {
            if (!adapter.hasHeaders()) {
                adapter.addHeader(pcLoginView);
            } else {
                return;
            }
        } else {
            adapter.clearHeaders();
        }
        adapter.refreshData();
    }

    private void setEmptyVisible(boolean show) {
        // The null check lets onResume and the list listener call this before onCreateView has
        // found the layout.
        if (noDataLayout != null)
            noDataLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void registerHandlers() {

        // Type 6 messages carry a LoginMessage. Only sub-command 34 is handled, and its PC-online
        // flag decides whether the QR-login header is shown.
        registerHandler(6, new MessageHandlers.MessageHandler() {
            public void handleMessage(Message msg) {

                Bundle data = msg.getData();
                LoginMessage loginMsg = LoginMessage.fromBundle(data);
                int subcmd = loginMsg.getSubCMD();

                switch (subcmd) {
                    case 34:
                        boolean isPcOnline = loginMsg.isPcOnline();
                        toggleLoginHeader(isPcOnline);
                        break;
                }
            }
        });
    }

    /**
     * Sends a type 38 LoginMessage telling the process side whether the recent list is in view; it
     * does nothing until an activity is attached.
     */
    public void requestRefresh(boolean needToRefresh) {
        if (activity != null) {
            LoginMessage loginMsgRes = LoginMessage.create(38);
            loginMsgRes.setInRecentView(needToRefresh);
            activity.registerProcessMessage(loginMsgRes);
        }
    }

    /**
     * Prompts at most twice while notifications are off. The first call, with no stored date,
     * shows the dialog, stores the current time and sets the counter to 1. A later call shows it
     * once more, raising the counter to 2, when more than 604,800,000 ms (7 × 24 × 3600 × 1000,
     * one week) have passed. The date is not updated on the second showing, so that week is
     * counted from the first prompt.
     */
    private void checkNotificationPrompt(){
        if (!NotificationHelper.isNotificationEnabled(activity)) {
            AppInfoPrefs prefs = AppInfoPrefs.getInstance(activity);
            long time = prefs.getNotificationDate();
            if (time == 0L) {      //第一次
                showNotificationDialog();
                prefs.setNotificationDate(System.currentTimeMillis());
                prefs.setNotificationIndex(1);
            } else if (prefs.getNotificationIndex() < 2) {
                if (System.currentTimeMillis() - time > 7 * 24 * 3600 * 1000L) {
                    showNotificationDialog();
                    prefs.setNotificationIndex(prefs.getNotificationIndex() + 1);
                }
            }
        }
    }

    private void showNotificationDialog(){
        // The positive button opens the system notification settings. Both buttons return true,
        // and the negative one does nothing else.
        new Dialog.DialogBuilder(activity)
                .setStyle(1)
                .setTitle(activity.getString2(R.string.turn_on_notification))
                .setMessage(activity.getString2(R.string.turn_on_notification_describe))
                .setPositiveButton(R.string.turn_on, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        NotificationHelper.openNotificationSettings(activity);
                        return true;
                    }
                })
                .setNegativeButton(R.string.letter, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        return true;
                    }
                })
                .show();
    }


}
