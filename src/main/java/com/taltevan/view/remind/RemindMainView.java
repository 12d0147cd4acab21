/*
 * Hosts a two-page pager of reminder lists. Page 0 shows timing items and page 1 shows finished
 * items. The tab bar and the pager keep each other in step, and every tab change sets the title,
 * the empty-state hints and head menu item 0 from the shared ItemManager counts. On tab 0 the head
 * menu button opens a new reminder detail. On tab 1 it confirms, then sends one removal request
 * for all finished items and records their ids in selectedIds; the handler for message 16 drains
 * that set as replies arrive. setActivity must run before onCreateView, because the data source
 * and id set come from the activity.
 */
package com.taltevan.view.remind;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.remind.RemindMainActivity;
import com.taltevan.adapter.remind.CCRemindViewAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objmgr.channel.ItemManager;
import com.taltevan.processPM.RemindPM;
import com.taltevan.view.BaseView;
import com.taltevan.widget.HeadMenu;
import com.taltevan.widget.OnTabClickListener;
import com.taltevan.widget.bar.TabBar;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.menu.ConfirmMenu;

import im.taltevan.R;

import java.util.ArrayList;

public class RemindMainView extends BaseView {

    /**
     * The same activity passed to the base class, narrowed to the reminder activity type for the
     * reminder-specific calls made below.
     */
    private RemindMainActivity activity = null;

    /**
     * Shared reminder data taken from the main app. It supplies the timing and finished counts and
     * items that drive the empty-state panel and the bulk removal.
     */
    private ItemManager remindData = null;

    /**
     * Index of the visible page: 0 for timing, 1 for finished. It selects what refreshViewState
     * shows and what the head menu button does.
     */
    private int tabIndex = 0;

    /**
     * Ids sent in the last bulk removal request. onDismiss fills it, and each subcommand 2 reply
     * removes one id; the "cleared" toast shows when it becomes empty.
     */
    private ObjectList<Integer> selectedIds = null;

    private TabBar actionBar = null;
    private ViewPager viewPager = null;
    private CCRemindViewAdapter pagerAdapter = null;

    private RelativeLayout emptyLayout = null;
    private TextView blankTitleView = null;
    private TextView blankHintView = null;
    private TextView blankHintView2 = null;

    private LoadingDialog waitDialog = null;
    /**
     * Limits the network-error toast to once per run of failed timeouts. A timeout that finds the
     * network connected sets it back to true.
     */
    private boolean networkErrorShown = true;

    public RemindMainView() {
        super();
        setLayoutId(R.layout.remind_main);
    }

    public static RemindMainView newInstance(BaseActivity a) {
        RemindMainView that = new RemindMainView();
        that.setActivity(a);
        return that;
    }

    @Override
    public void setActivity(BaseActivity a) {
        // Work is only redone when a different activity is given, so calling this again with the
        // same activity keeps selectedIds. The cast throws if the activity is not a
        // RemindMainActivity.
        if (a != activity) {
            super.setActivity(a);
            activity = (RemindMainActivity) a;
            remindData = activity.getMainApp().getItemManager();
            selectedIds = new ObjectList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        actionBar = new TabBar(rootView);

        viewPager = (ViewPager) getView().findViewById(R.id.vpager);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        blankTitleView = (TextView) rootView.findViewById(R.id.tv_hint);
        blankHintView = (TextView) rootView.findViewById(R.id.tv_hint1);
        blankHintView2 = (TextView) rootView.findViewById(R.id.tv_hint2);

        // The page types are 0 and 1 in this order, so a pager position equals the tabIndex value
        // that onTabSelected stores.
        ArrayList<Integer> types = new ArrayList<>();
        types.add(0);
        types.add(1);
        pagerAdapter = new CCRemindViewAdapter(activity, types);
        viewPager.setAdapter(pagerAdapter);

        // Listeners are attached before the first page is chosen. tabIndex is then set and the
        // view refreshed directly, so the first screen does not depend on a page-change callback.
        initListeners();
        viewPager.setCurrentItem(0);
        tabIndex = 0;
        refreshViewState();

        return rootView;
    }

    private void initListeners() {
        // A tab tap moves the pager and a swipe moves the tab highlight. Both paths go through
        // onTabSelected, so the title and the empty-state panel follow either input.
        actionBar.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                onTabSelected(index);
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
                actionBar.selectTab(position);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            case R.id.item_first:
                // On the timing tab the button opens the detail screen with -1 instead of an
                // existing item id; list rows pass the real id.
                if (tabIndex == 0) {
                    StatsReporter.report(10057, 0);
                    ActivitySwitcher.openRemindDetail(activity, -1);
                }
                else if (tabIndex == 1) {
                    // With no finished items, a toast is shown and the switch exits before any
                    // confirm menu is built.
                    if (remindData.getFinishedCount() == 0) {
                        activity.showToast(activity.getString2(R.string.remind_opt_remove_all_empty));
                        break;
                    }
                    // The removal runs in the menu's dismiss listener, so nothing is sent until
                    // that callback fires.
                    popupMenu = ConfirmMenu.create(activity,
                            activity.getString(R.string.remind_menu_remove_all),
                            activity.getString(R.string.remind_menu_cancel),
                            new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Network status 0 stops the request here, and selectedIds
                                    // keeps whatever the previous request left in it.
                                    if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                                        activity.showToast(activity.getString2(R.string.net_error_please_check));
                                    }
                                    else {
                                        ItemManager data = activity.getMainApp().getItemManager();
                                        // The request holds one slot per finished item, and the
                                        // same ids go into selectedIds. For example, three
                                        // finished items give size 3, ids at indexes 0 to 2, and
                                        // three entries in the set.
                                        RemindPM pm = RemindPM.createWithSubCmd(2);
                                        pm.setSize(data.getFinishedCount());
                                        // Cleared first, so ids from an earlier request that never
                                        // drained do not block the "cleared" toast.
                                        selectedIds.clear();
                                        for(int i = 0 ; i < data.getFinishedCount() ; i ++) {
                                            pm.setItemId(i, data.getFinishedItem(i).getId());
                                            selectedIds.add(Integer.valueOf(data.getFinishedItem(i).getId()));
                                        }
                                        activity.registerProcessMessage(pm);
                                    }
                                }
                            }, null);
                }
                break;
        }
        return true;
    }

    /**
     * Only indexes 0 and 1 change tabIndex. Any other index keeps the current tab but still
     * refreshes.
     */
    private void onTabSelected(int index) {
        switch (index) {
            case 0:
                tabIndex = 0;
                break;
            case 1:
                tabIndex = 1;
                break;
        }
        refreshViewState();
    }

    /**
     * On the timing tab, the button stays btn_menu and enabled, and the empty panel shows both
     * hints when there are no timing items. On the finished tab, the delete icon is enabled when
     * items exist; otherwise the icon is 0 and disabled. The second hint is hidden as INVISIBLE,
     * not GONE, so it still takes up space. Any other tabIndex leaves the panel as it is and
     * resets the button to btn_menu enabled.
     */
    public void refreshViewState() {
        boolean enabled = true;
        int viewID = R.drawable.btn_menu;
        if (tabIndex == 0) {
            activity.setTitle(R.string.remind_timing);
            if (remindData.getTimingCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
            }
            else {
                emptyLayout.setVisibility(View.VISIBLE);
                blankTitleView.setText(activity.getString2(R.string.remind_blank_title));
                blankHintView.setText(activity.getString2(R.string.remind_blank_hint1));
                blankHintView2.setVisibility(View.VISIBLE);
            }
        }
        else if (tabIndex == 1) {
            activity.setTitle(R.string.remind_finished);
            if (remindData.getFinishedCount() > 0) {
                enabled = true;
                viewID = R.drawable.bar_btn_delete;
                emptyLayout.setVisibility(View.GONE);
            }
            else {
                enabled = false;
                viewID = 0;
                emptyLayout.setVisibility(View.VISIBLE);
                blankTitleView.setText(activity.getString2(R.string.no_remind_blank_title));
                blankHintView.setText(activity.getString2(R.string.no_remind_blank_hint));
                blankHintView2.setVisibility(View.INVISIBLE);
            }
        }

        HeadMenu ctrl = activity.getHeadMenu();
        ctrl.setItem(0, true, viewID);
        ctrl.setItemEnabled(0, enabled);
    }

    /**
     * The dialog is created once and reused. A show request while it is already showing does
     * nothing, and a hide request before it exists is ignored.
     */
    private void showRefreshDialog(boolean isShow) {
        if (isShow) {
            if (waitDialog == null) {
                waitDialog = new LoadingDialog(activity);
                waitDialog.setStyle(-1);
            }

            if (!waitDialog.isShowing()) {
                // Timeout of 15 000 ms. Cancelling leaves the reminder screens for the main
                // activity.
                waitDialog.show(activity.getString(R.string.remind_wait_for_refresh_all), 15 * 1000, new LoadingDialog.CancelCallback() {
                    @Override
                    public boolean onCancel() {
                        ActivitySwitcher.openMainActivityDefault(activity);
                        return true;
                    }
                }, new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {

                        // network state 3 means connected
                        boolean networkError = (activity.getMainApp().getNetworkStatus().getStatus() != 3);
                        // Trace: the first timeout while disconnected shows the toast and clears
                        // the flag, and later disconnected timeouts stay silent. The first
                        // connected timeout sets the flag back and asks again for a full refresh.
                        if (networkError && networkErrorShown) {
                            activity.showToast(activity.getString2(R.string.net_error_please_check));
                            networkErrorShown = false;
                        }
                        if (!networkError) {
                            networkErrorShown = true;
                            remindData.requestRefreshAll(activity);
                        }
                        return false;
                    }
                });
            }
        }
        else {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is resumed on every resume and released in onPause, so the two calls come in
        // pairs.
        pagerAdapter.resume();

        // When the view is inactive or the data is already loaded, the only work is cancelling the
        // push notification with id 12. Otherwise a full refresh is requested, the empty panel is
        // hidden so no "empty" hint shows during loading, and the wait dialog is opened.
        if (!isActive() || remindData.isReady()) {
            activity.getMainApp().getPushManager().cancelNotification(activity, 12);
        }
        else {
            remindData.requestRefreshAll(activity);
            emptyLayout.setVisibility(View.GONE);
            showRefreshDialog(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Guarded because the adapter only exists once onCreateView has run.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    @Override
    protected void registerHandlers() {
        registerHandler(16, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                RemindPM pm = RemindPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // Subcommand 0 is the refresh reply: the wait dialog closes and the same
                    // notification is cancelled as in onResume.
                    case 0:
                        showRefreshDialog(false);
                        activity.getMainApp().getPushManager().cancelNotification(activity, 12);
                        break;
                    case 2:
                        if (activity.isTopActivity() && pm.getSize() > 0) { // 执行过程中顶部activity变了就不显示toast
                            // Only item 0 of each reply is read, so each reply removes at most one
                            // id. For example, with {4, 7} recorded, a reply for 4 leaves {7}, and
                            // a reply for 7 empties the set and shows the toast. A reply whose id
                            // was never recorded changes nothing.
                            int itemID = pm.getItemId(0);

                            if (selectedIds.size() != 0) {

                                selectedIds.remove(Integer.valueOf(itemID));

                                if (selectedIds.size() == 0) {
                                    activity.showToastRes(R.string.remind_opt_clear_finish);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }
}
