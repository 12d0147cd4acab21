/*
 * Hosts the main screen: a ViewPager with four fixed pages (recent chats, contacts, apps, me), a
 * row of four tab labels that mirrors the selected page, the toolbar search and the toolbar menu.
 * Pages are built lazily by the PageFactory given to the ViewPagerAdapter, and each runs through
 * onCreateView and onLayoutDone before it is returned. currentPage is the single record of the
 * selected page. Tab clicks and setCurrentPage set it and move the pager, swipes set it through
 * the page listener, and onPageVisibilityChanged and onToolbarClick act on the page at that index.
 * A page or new-friend state set before the view exists is applied when onCreateView runs.
 */
package com.taltevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AddContactsActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.SearchResultAdapter;
import com.taltevan.adapter.ViewPagerAdapter;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.channel.ChatListManager;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.serialization.selectMember.NorGroupSelectMemberItem;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.popup.MenuPopup;

import im.taltevan.R;

import java.util.Arrays;
import java.util.List;

/**
 * Main screen: a pager of four tabs, 0 recent chats, 1 contacts, 2 apps, 3 me, with a tab row
 * under it. Pages are made on demand by the ViewPagerAdapter, which also shows and hides them as
 * the current page changes; the activity's visibility reaches the current page through
 * onPageVisibilityChanged.
 */
@ViewLayoutId(R.layout.main_view)
public class MainView extends BaseView {

    /**
     * TAB_IDS and TAB_TITLES are indexed by page number and must follow the order used by pages
     * and createPage.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_talk, R.id.tv_tab_contacts, R.id.tv_tab_app, R.id.tv_tab_my};
    private static final int[] TAB_TITLES = {R.string.main_view_talk, R.string.main_view_contacts,
            R.string.main_view_app, R.string.main_view_my};

    private MainActivity activity = null;
    private ViewPager pager = null;
    private ViewPagerAdapter pagerAdapter = null;
    private final TextView[] tabs = new TextView[TAB_IDS.length];
    private View newFriendDot = null;
    /**
     * Page numbers handed to the adapter as its items; the factory turns each into a page view.
     */
    private final List<Integer> pages = Arrays.asList(0, 1, 2, 3);
    private int currentPage = 0;
    /**
     * Stored state of the new-friend mark, applied in onCreateView if it was set earlier.
     */
    private boolean hasNewFriend = false;

    public static MainView create(MainActivity activity) {
        MainView view = new MainView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        // The cast requires a MainActivity; the typed field gives access to its toolbar and search
        // methods.
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflater passed in may be null, so one is made from the activity for the pages.
        final LayoutInflater pageInflater = inflater != null ? inflater : LayoutInflater.from(activity);
        pager = (ViewPager) rootView.findViewById(R.id.vp_main);
        newFriendDot = rootView.findViewById(R.id.v_new_friend_dot);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int page = i;
            tabs[i] = (TextView) rootView.findViewById(TAB_IDS[i]);
            tabs[i].setText(TAB_TITLES[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPage(page);
                }
            });
        }

        pagerAdapter = new ViewPagerAdapter();
        pagerAdapter.setData(pages, new ViewPagerAdapter.PageFactory() {
            @Override
            public BaseView create(int pos, Object obj) {
                BaseView page = createPage((Integer) obj);
                // The factory drives each page's setup itself, building its view before calling
                // onLayoutDone.
                page.onCreateView(pageInflater, pager, null);
                page.onLayoutDone();
                return page;
            }
        });
        // A limit of 3 with four pages keeps every built page alive, so switching tabs never
        // rebuilds a page.
        pager.setOffscreenPageLimit(pages.size() - 1);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectTab(position);
            }
        });
        // Applies a page chosen through setCurrentPage before the view existed. Without animation,
        // no pages in between are shown.
        pager.setCurrentItem(currentPage, false);
        // Tab styling is applied directly because selecting the already current item does not call
        // onPageSelected.
        selectTab(currentPage);
        // Passing false only redraws the mark from the stored state without changing it.
        updateNewFriend(hasNewFriend, false);
        setupSearch();
        return rootView;
    }

    private BaseView createPage(int page) {
        switch (page) {
            case 0:
                return VpRecChatView.a(activity);
            case 1:
                return VpContactView.create(activity);
            case 2:
                return VpAppView.create(activity);
            default:
                // Any number other than 0, 1 and 2 gives the me page.
                return VpMyView.newInstance(activity);
        }
    }

    private void selectTab(int page) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
            tabs[i].setTextColor(ContextCompat.getColor(activity, i == page ? R.color.colorPrimary : R.color.main_tab_normal));
        }
        // The toolbar's left text follows the title of the selected tab.
        activity.setLeftText(TAB_TITLES[page]);
    }

    public boolean isPagerReady() {
        // True only after onCreateView has set the pager's adapter.
        return pager != null && pager.getAdapter() != null;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Pages outside 0..3 are ignored. */
    public void setCurrentPage(int page) {
        if (page < 0 || page >= pages.size()) {
            return;
        }
        // Stored even before the pager exists, so onCreateView opens on that page.
        currentPage = page;
        if (pager != null) {
            pager.setCurrentItem(page, false);
            selectTab(page);
        }
    }

    /** The activity came to the front (true) or left it (false): the current page follows. */
    public void onPageVisibilityChanged(boolean visible) {
        // Only the current page is told; pages kept alive off screen are left alone. Nothing
        // happens if that page has not been built.
        BaseView page = pagerAdapter == null ? null : pagerAdapter.viewAt(currentPage);
        if (page == null) {
            return;
        }
        if (visible) {
            // Pages get show before resume when coming back, and hide before pause when leaving.
            page.onShow();
            page.onResume();
        } else {
            page.onHide();
            page.onPause();
        }
    }

    /** Shows or hides the new-friend mark on the contacts tab; isSetHasNew also keeps the state. */
    public void updateNewFriend(boolean hasNewFriend, boolean isSetHasNew) {
        // With isSetHasNew false the mark shows the given value for now while the stored state
        // stays. A later onCreateView redraws the stored state.
        if (isSetHasNew) {
            this.hasNewFriend = hasNewFriend;
        }
        if (newFriendDot != null) {
            newFriendDot.setVisibility(hasNewFriend ? View.VISIBLE : View.GONE);
        }
    }

    /** Search over friends, groups, service accounts and channels; a tapped result opens its chat. */
    private void setupSearch() {
        // A separate ChatListManager holds only the search results, and its sections feed the
        // result adapter directly.
        final ChatListManager results = new ChatListManager(activity);
        final SearchResultAdapter adapter = new SearchResultAdapter(activity, results.getSections());
        adapter.setItemListener(new BaseExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition, Object item) {
                ActivitySwitcher.switchToChatActivityByViewData(activity, (BaseViewData) item);
            }
        });
        activity.setSearchAdapter(adapter);
        activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text sends no request; clearing goes through onSearchCleared instead.
                if (s.length() > 0) {
                    results.requestList(activity, s.toString());
                }
            }

            @Override
            public void onSearchCleared() {
                results.clearKey();
            }
        });
        // On each change the adapter is refreshed and the children of all sections are summed. For
        // example, 2 friends and 1 group give a count of 3.
        results.addListener("1/", new DeviceListListener() {
            @Override
            public void onChanged(boolean state) {
                adapter.notifyDataChanged();
                int found = 0;
                for (int i = 0; i < results.getSections().size(); i++) {
                    found += results.getSections().valueAt(i).getChildSize();
                }
                activity.updateSearchCount(found);
            }

            @Override
            public void onItemChanged(int first, int second, String text) {
                adapter.notifyDataChanged();
            }
        });
    }

    /** The toolbar's buttons: private chats, search, and the "+" menu. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first:
                ActivitySwitcher.openSafeChatHome(activity);
                return true;
            case R.id.item_second:
                activity.openSearch();
                return true;
            case R.id.item_third:
                new MenuPopup.Builder()
                        .setTitles(Arrays.asList(R.string.add_relative_friend, R.string.create_group, R.string.scan_qr_code))
                        .setOnItemClickListener(new MenuPopup.OnItemClickListener() {
                            @Override
                            public boolean onItemClick(int position) {
                                // Positions follow the titles list: 0 adds a contact, 1 creates a
                                // group, and any other position opens the QR scanner.
                                if (position == 0) {
                                    activity.startActivityInSlide(new Intent(activity, AddContactsActivity.class));
                                } else if (position == 1) {
                                    ActivitySwitcher.openSelectMember(activity, new NorGroupSelectMemberItem());
                                } else {
                                    ActivitySwitcher.openQRCodeScan(activity, new QRScanBase());
                                }
                                return true;
                            }
                        }).show(activity, activity.getToolbar());
                return true;
            default:
                // Other ids are reported as not handled.
                return false;
        }
    }

    /** A toolbar tap scrolls the current list back to its top. */
    @Override
    public void onToolbarClick() {
        BaseView page = pagerAdapter == null ? null : pagerAdapter.viewAt(currentPage);
        // Only the chat and contact pages react, scrolling with true and false respectively; a tap
        // on any other page does nothing.
        if (page instanceof VpRecChatView) {
            ((VpRecChatView) page).scrollToTop(true);
        } else if (page instanceof VpContactView) {
            ((VpContactView) page).scrollToTop(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only if onCreateView ran; then all the pages it holds are cleared
        // with it.
        if (pagerAdapter != null) {
            pagerAdapter.clearAll();
        }
    }
}
