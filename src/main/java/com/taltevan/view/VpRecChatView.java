/*
 * Shows the recent-conversation list in a RecyclerView backed by the app's shared
 * RecentListManager. It adds swipe-to-refresh, load-more when scrolling stops at the end, a
 * tappable login header row and an empty-state text. setActivity fetches the manager, asks for a
 * load if needed and builds the adapter, so it must run before onCreateView, which binds that
 * adapter and installs listeners on it. List changes come back through a listener on the manager,
 * and login and QR results arrive through registered message handlers. When notifications are off,
 * a prompt is shown on first creation and once more after seven days.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.adapter.HeaderFooterRecyclerAdapter;
import com.taltevan.adapter.RecentlyAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.NotificationHelper;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.channel.RecentListManager;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.widget.NpaLinearLayoutManager;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.optionmenu.RecentlyMenu;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class VpRecChatView extends BaseView {
    private MainActivity activity = null;
    private RecyclerView recyclerView = null;
    private TextView emptyText = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecentlyAdapter chatAdapter = null;
    private RecentListManager recentList = null;
    private NpaLinearLayoutManager layoutManager = null;
    /**
     * Set from outside through setNeedRefresh. Every onShow calls activity.refresh(true, true)
     * while it is true, and nothing here resets it.
     */
    private boolean needRefresh = false;
    /**
     * A header row that is inflated once. It is added or removed according to the online state
     * reported by handler 6.
     */
    private View loginQrView;

    public VpRecChatView() {
        setLayoutId(R.layout.vp_recchat);
    }

    public static VpRecChatView a(BaseActivity activity) {
        VpRecChatView recChatView = new VpRecChatView();
        recChatView.setActivity(activity);
        return recChatView;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (MainActivity) activity;
            // The manager is owned by the app, not this view. A request with subcommand 2 is sent
            // only while it reports that it is not loaded.
            recentList = activity.getMainApp().getRecentListManager();
            if (!recentList.isLoaded()) {
                final RecentlyPM pm = RecentlyPM.createWithSubCmd(2);
                this.activity.registerProcessMessage(pm);
            }
            // The adapter is built here, not in onCreateView, so onCreateView and setListeners
            // fail if setActivity has not run first.
            chatAdapter = new RecentlyAdapter(this.activity, recentList);
            onActivityAttached();
        }
    }

    @Override
    public void onShow() {
        boolean showEmpty = false;

        if (recentList != null) {
            // An empty list is re-requested on every show, just like an unloaded one, before
            // update() runs.
            if (!recentList.isLoaded() || recentList.size() == 0) {
                RecentlyPM rl = RecentlyPM.createWithSubCmd(2);
                activity.registerProcessMessage(rl);
            }
            recentList.update();
            // showEmpty is true when the list has no items, which shows the empty
            // text. With no recentList it stays false, and the empty text is hidden.
            showEmpty = recentList.size() < 1;
        }
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        setEmptyVisible(showEmpty);
        if (needRefresh) {
            activity.refresh(true, true);
        }
        activity.getMainApp().getToolbarMgr().show(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        refreshLayout = rootView.findViewById(R.id.rec_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light
                , android.R.color.holo_orange_light, android.R.color.holo_green_light);
        emptyText = rootView.findViewById(R.id.tv_no_recent);
        recyclerView = rootView.findViewById(R.id.rec_pull_list);
        layoutManager = new NpaLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Lets the pool keep up to 20 recycled views of view type 1.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);

        loginQrView = inflater.inflate(R.layout.layout_pc_login, null);
        // The header added here is removed at once by updateLoginView(false). The list therefore
        // starts without it until a handler-6 message reports the login online.
        chatAdapter.addHeader(loginQrView);
        recyclerView.setAdapter(chatAdapter);
        updateLoginView(false);
        // With no item animator, notifyItemChanged redraws a row without a change animation.
        recyclerView.setItemAnimator(null);

        setListeners();
        // Runs on every view creation. The stored preferences limit how often the dialog actually
        // appears.
        checkNotificationPrompt();
        refreshView();
        return rootView;
    }

    private void setListeners() {
        chatAdapter.setItemActionListener(new HeaderFooterRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(View v, int index) {
                int pos = index + 0; // there are 0 headers.
                // getItemAt returns null for a position it cannot resolve. In that case the size
                // and position are logged and the tap is dropped.
                final ItemWrapper item = recentList.getItemAt(pos);
                if (item == null) {
                    TaltevanLog.error("VpRecChatView, listView_onItemClick, error, size=" + recentList.size() + ", index=" + pos);
                    return;
                }
                StatsReporter.report(10251, 0);
                // The note is parsed into an array whose element 0 selects the category and
                // element 1 the subcategory. Category 0 has four special subcategories, and
                // everything else opens a chat. For example, a note that parses to [0, 7] first
                // registers message 53 carrying that hash key, then opens the member-verification
                // screen.
                int cat = HashKeys.parse(item.getNote())[0];
                int subCat = HashKeys.parse(item.getNote())[1];
                if (cat == 0) {
                    if (subCat == 8) {
                        // Passes 1 when the static ItemWrapper.selectedIndex is nonzero, and 0
                        // otherwise.
                        ActivitySwitcher.openVerifyNorgroup(activity, ItemWrapper.selectedIndex != 0 ? 1 : 0);
                    } else if (subCat == 9) {
                        ActivitySwitcher.openSafeChatHome(activity);
                    } else if (subCat == 7) {
                        ProcessMessage pm = ProcessMessage.create(53);
                        pm.setHashKey(item.getNote());
                        activity.registerProcessMessage(pm);
                        ActivitySwitcher.openVerifyMember(activity);
                    } else if (subCat == 23) {
                        ActivitySwitcher.openConfRecord(activity);
                    } else
                        ActivitySwitcher.switchToChatActivityByViewData(activity, item.getDelegate());
                } else {
                    ActivitySwitcher.switchToChatActivityByViewData(activity, item.getDelegate());
                }
            }

            @Override
            public void onItemLongClick(View v, int index) {
                // Negative indexes and a missing or empty list are ignored before any lookup.
                if (index < 0 || recentList == null || recentList.size() == 0) {
                    return;
                }
                int pos = index + 0; // there are 0 headers.
                ItemWrapper item = recentList.getItemAt(pos);
                if (item != null) {
                    // The menu receives the item and whether the list holds any unread room.
                    RecentlyMenu.create(activity, item, recentList.hasUnreadRoom());
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Takes the last attached child. When nothing is attached it is null, and the
                // whole check is skipped, including hiding the keyboard.
                View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (view != null) {
                    int viewBottom = view.getBottom();
                    int listHeight = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    int pos = recyclerView.getLayoutManager().getPosition(view);

                    // scrolled to the end and idle: load more
                    if (viewBottom == listHeight && pos == recyclerView.getLayoutManager().getItemCount() - 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // A load-more request with subcommand 6 is sent only when the manager
                        // allows it. The list is then marked suspended.
                        if (recentList.isLoadAllowed()) {
                            RecentlyPM pm = RecentlyPM.createWithSubCmd(6);
                            activity.registerProcessMessage(pm);
                            recentList.setSuspended(true);
                        }
                        // Runs whether or not a load was sent, so updates the adapter held back
                        // are applied once scrolling stops at the end.
                        chatAdapter.refreshIfPending();
                    }
                    activity.closeSoftInput(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int delay = 0;
                // Network status 0 triggers a re-login with the stored history account, using pass
                // type 2 for PC logins and 0 otherwise, and the spinner is stopped after 1 s. Any
                // other status re-requests the list, with a 6 s stop.
                if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    AccountObject data = activity.getMainApp().getHistoryUser();
                    // Without a stored account there is nothing to log in with, so the spinner is
                    // stopped at once.
                    if (data == null) {
                        TaltevanLog.error("Refresh error, HistoryLoginUserData is NULL");
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    PmLoginPacket login = PmLoginPacket.create();
                    login.setClassName(activity.getActivityClassName());
                    login.setAccount(data.getAccount());
                    login.setAutoLogin(true);
                    login.setPassword(data.getPassword());
                    login.setUserId(data.getUid());
                    login.setPassType(data.isPcLogin() ? 2 : 0);
                    login.setRelogin(true);
                    activity.registerProcessMessage(login);
                    delay = 1000;
                } else {
                    RecentlyPM pm = RecentlyPM.createWithSubCmd(2);
                    activity.registerProcessMessage(pm);
                    delay = 6000;
                }
                // This fallback stops the spinner even if no reply arrives. A reply that comes
                // first stops it through the onChanged listener below.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                }, delay);
            }
        });
        // Registered under the key "notify_recently_list". Each change stops any running spinner,
        // redraws every row and toggles the empty text from hasItems.
        recentList.addListener("notify_recently_list", new DeviceListListener() {
            @Override
            public void onChanged(boolean hasItems) {
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                chatAdapter.notifyDataSetChanged();
                setEmptyVisible(!hasItems);
            }

            @Override
            public void onItemChanged(int pos, int remain, String errorMsg) {
                // The adapter row redrawn is the value passed as remain.
                chatAdapter.notifyItemChanged(remain);
            }
        });
        loginQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySwitcher.openQRCodeLogin(activity, new QRCodeCancelLoginItem());
            }
        });
    }
    /**
     * Asking to show the header does nothing when any header already exists. Hiding clears all
     * headers, not only this one. Both other paths end with a full redraw.
     */
    private void updateLoginView(boolean visible) {
        if (visible && chatAdapter.hasHeaders())
            return;
        if (visible)
            chatAdapter.addHeader(loginQrView);
        else
            chatAdapter.clearHeaders();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Checks for null because onShow and the manager listener can run before onCreateView has
     * looked the text up.
     */
    private void setEmptyVisible(boolean isEmpty) {
        if (emptyText != null)
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("Recycle")
    public void scrollToTop(boolean withAnimation) {
        if (recyclerView != null) {
            if (!withAnimation) {
                recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

                int count = recentList.findNextPending();
                if (count > 0)
                    layoutManager.scrollToPositionWithOffset(count, 0);
                else if (count == 0)
                    // findNextPending has moved past row 0, so this call goes on to the next
                    // pending row, or to the top when there is none.
                    scrollToTop(withAnimation);
                else
                    recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    protected void registerHandlers() {
        // For subcommand 0, the toolbar is shown again only when the activity is active and tab 0
        // is current.
        registerHandler(36, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                QrCodeResultPM qrCodeResultPM = QrCodeResultPM.fromBundle(msg.getData());
                switch (qrCodeResultPM.getSubCMD()) {
                    case 0:
                        if (activity.isActive()&&activity.getCurrentTab() == 0) {
                            activity.getMainApp().getToolbarMgr().show(activity);
                        }
                        break;
                }
            }
        });
        // Subcommand 34 adds the header when the login is reported online and clears headers
        // otherwise.
        registerHandler(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                LoginMessage loginMessage = LoginMessage.fromBundle(msg.getData());
                switch (loginMessage.getSubCMD()) {
                    case 34:
                        updateLoginView(loginMessage.isPcOnline());
                        break;

                }

            }
        });
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * When notifications are disabled and no date is stored, the dialog is shown, the time is
     * saved and the index is set to 1. On a later creation with index 1, it is shown again once
     * more than 604,800,000 ms (7 days, which fits in an int) have passed since that first date,
     * and the index becomes 2. From then on the index stops further prompts.
     */
    private void checkNotificationPrompt() {
        if (!NotificationHelper.isNotificationEnabled(activity)) {
            AppInfoPrefs infoPrefs = AppInfoPrefs.getInstance(activity);
            long firstPromptDate = infoPrefs.getNotificationDate();
            if (firstPromptDate == 0) {
                showNotificationDialog();
                infoPrefs.setNotificationDate(System.currentTimeMillis());
                infoPrefs.setNotificationIndex(1);
            } else if (infoPrefs.getNotificationIndex() < 2) {
                if (System.currentTimeMillis() - firstPromptDate > 7 * 24 * 3600 * 1000) {
                    showNotificationDialog();
                    infoPrefs.setNotificationIndex(infoPrefs.getNotificationIndex() + 1);
                }
            }
        }
    }

    /**
     * The positive button opens the system notification settings. The negative button returns true
     * and does nothing else.
     */
    private void showNotificationDialog() {
        new Dialog.DialogBuilder(activity)
                .setStyle(1)
                .setTitle(activity.getString2(R.string.turn_on_notification))
                .setMessage(activity.getString2(R.string.turn_on_notification_describe))
                .setPositiveButton(R.string.turn_on,
                        new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                NotificationHelper.openNotificationSettings(activity);
                                return true;
                            }
                        })
                .setNegativeButton(R.string.letter,
                        new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                return true;
                            }
                        })
                .show();
    }

}
