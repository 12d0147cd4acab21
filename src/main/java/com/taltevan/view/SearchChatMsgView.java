/*
 * Wires the search screen to a SearchResultManager it owns for the view's life. The keyboard's
 * search action and the search button start a new search, an idle scroll at the last row asks for
 * the next page, and a tapped row opens the chat record. Both search paths go through search,
 * which builds the request from the stored hash key, member id and the manager's start sequence.
 * setSearchParams must run before a search, or search returns at once. The manager is released in
 * onDestroyView.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.adapter.SearchChatMsgAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.SearchResultManager;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.viewData.DateHeaderViewData;

import im.taltevan.R;

/**
 * Searches the messages of one chat (hash key), optionally of one member only (member id, -1 for
 * all): SearchRequest sub 9 goes to the service, the SearchResultManager collects the replies and
 * calls refreshList/refreshItems here. Scrolling to the end asks for the next page; a result
 * opens the chat record at that message.
 */
@ViewLayoutId(R.layout.search_chat_msg_view)
public class SearchChatMsgView extends BaseView {

    /**
     * Typed copy of the activity, set in setActivity; the listeners, search and registerHandlers
     * all use it.
     */
    private SearchChatMsgActivity activity = null;
    /**
     * Holds the result rows and the paging position: the adapter reads rows from it, and search
     * reads its start sequence.
     */
    private final SearchResultManager resultManager = new SearchResultManager();
    private SearchChatMsgAdapter adapter = null;
    private EditText keywordInput = null;
    private TextView emptyText = null;
    private String hashKey = null;
    /**
     * Sent as the request's target app id; it stays -1 unless setSearchParams sets another value.
     */
    private int memberId = -1;

    public static SearchChatMsgView create(SearchChatMsgActivity activity) {
        SearchChatMsgView view = new SearchChatMsgView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The cast throws ClassCastException for any other activity type.
        this.activity = (SearchChatMsgActivity) activity;
        super.setActivity(activity);
    }

    @Override
    protected void registerHandlers() {
        // The manager registers its handlers on the same activity this view sends its requests
        // through.
        resultManager.registerHandlers(activity);
    }

    public void setSearchParams(String hashKey, int memberId) {
        this.hashKey = hashKey;
        this.memberId = memberId;
        // The manager gets the key now as well; a new search sets it again after reset.
        resultManager.setSearchKey(hashKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        keywordInput = (EditText) rootView.findViewById(R.id.et_search_key);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        ListView resultList = (ListView) rootView.findViewById(R.id.lv_search_result);
        adapter = new SearchChatMsgAdapter(activity, resultManager);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used as the manager's index, and the target's sequence
                // number tells the chat record where to open.
                DateHeaderViewData item = resultManager.getItem(position);
                ActivitySwitcher.openChatMsgRecordByServerId(activity, hashKey, item.getTarget().getSeqNo());
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last result visible: with 20 results,
                // last visible position 19 equals 20 - 1, so the next page is requested. An empty
                // list reports a last position of -1, which equals 0 - 1, so the count > 0 check
                // keeps it from paging.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == resultManager.getCount() - 1
                        && resultManager.getCount() > 0) {
                    search(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false, so
                // the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(true);
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(true);
            }
        });
        return rootView;
    }

    /** A new search starts over; otherwise the next page from the last start sequence. */
    private void search(boolean newSearch) {
        // A blank keyword or a missing hash key stops the search before any state changes, so
        // scrolling with a cleared box sends nothing.
        String keyword = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(hashKey)) {
            return;
        }
        if (newSearch) {
            // A new search clears the old results and sets the key and keyword before refreshList,
            // so the empty text's keyword check sees this search.
            resultManager.reset();
            resultManager.setSearchKey(hashKey);
            resultManager.setKeyword(keyword);
            refreshList();
            activity.closeSoftInput(keywordInput);
        }
        SearchRequest request = SearchRequest.create(9);
        request.setNewSearch(newSearch);
        request.setSearchType(0);
        request.setTargetType(HashKeys.getType(hashKey));
        request.setTargetId(HashKeys.getId(hashKey));
        request.setTargetAppId(memberId);
        request.setSearchKey(keyword);
        // For a new search this is the start sequence right after reset; for a page it is whatever
        // the manager has kept from the replies so far.
        request.setStartSeq(resultManager.getStartSeq());
        activity.registerProcessMessage(request);
    }

    /** The results changed. */
    public void refreshList() {
        // Guards calls that arrive before onCreateView has made the adapter and the empty text.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The empty text shows only for a search that has a keyword and no rows; while no
            // keyword is set it stays hidden.
            emptyText.setVisibility(resultManager.getCount() == 0 && resultManager.getKeyword() != null
                    ? View.VISIBLE : View.GONE);
        }
    }

    /** Names or dates of shown results arrived. */
    public void refreshItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onHomeSelected();
        }
        // Every menu item is reported as handled, but only home acts.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the manager release what it holds once the list that showed it is gone.
        resultManager.release();
    }
}
