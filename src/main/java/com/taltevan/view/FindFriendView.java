/*
 * Searches for people by a typed text and lists the matches. search trims the text and stops on
 * empty text or no network. Otherwise it clears the old results and sends a GroupMemberProcess
 * with sub command 0 carrying the text. The reply arrives on handler 15: sub 0 fills resultKeys
 * and the adapter in parallel, and sub 7 shows the no-result hint. Because resultKeys and the
 * adapter rows share indices, a tapped row opens the profile for the key at the same position. A
 * text given through setSearchText before the view is built is searched as soon as it is built.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.GroupMemberProcess;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people by account, phone or id: GroupMemberProcess sub 0 carries the search text to the
 * service, whose sub 0 reply lists the matches (sub 7: the search failed). A match opens its
 * profile, where the friend request starts.
 */
@ViewLayoutId(R.layout.find_friend_view)
public class FindFriendView extends BaseView {

    private EditText searchInput = null;
    private TextView hintText = null;
    private ArrayAdapter<String> resultAdapter = null;
    /**
     * Member keys in the same order as the adapter rows; both are always cleared and filled
     * together.
     */
    private final List<String> resultKeys = new ArrayList<String>();
    /**
     * Read only in onCreateView, so setting it after the view is built has no effect.
     */
    private String searchText = null;

    public static FindFriendView create(BaseActivity activity) {
        FindFriendView view = new FindFriendView();
        view.setActivity(activity);
        return view;
    }

    /** Text to search for at once; null or empty only opens the screen. */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        ListView resultList = (ListView) rootView.findViewById(R.id.lv_result);
        resultAdapter = new ArrayAdapter<String>(baseActivity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivitySwitcher.openFriendDetailByKey(baseActivity, resultKeys.get(position));
            }
        });
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the keyboard search action both search with the current input.
                search(searchInput.getText().toString());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString());
                    return true;
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });
        // The preset text is also put in the field, so it stays visible and editable after the
        // automatic search.
        if (!TextUtils.isEmpty(searchText)) {
            searchInput.setText(searchText);
            search(searchText);
        }
        return rootView;
    }

    private void search(String text) {
        // Trimming first means input of only spaces counts as empty and sends nothing.
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Status 0 is treated as offline: a toast is shown, no request goes out, and the previous
        // results stay on screen.
        if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
            baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_check));
            return;
        }
        baseActivity.closeSoftInput(searchInput);
        // Old results are cleared before the request, so stale rows are not shown while the reply
        // is pending.
        resultKeys.clear();
        resultAdapter.clear();
        hintText.setText(R.string.find_friend_searching);
        GroupMemberProcess pm = GroupMemberProcess.create(0);
        pm.setSearchString(text);
        baseActivity.registerProcessMessage(pm);
    }

    @Override
    protected void registerHandlers() {
        registerHandler(15, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupMemberProcess pm = GroupMemberProcess.fromBundle(msg.getData());
                // A reply can arrive before the view is built, and without an adapter there is
                // nothing to update.
                if (resultAdapter == null) {
                    return;
                }
                switch (pm.getSubCMD()) {
                    case 0:
                        // Cleared again because each reply replaces the list whole rather than
                        // adding to it.
                        resultKeys.clear();
                        resultAdapter.clear();
                        for (int i = 0; i < pm.getMemberNum(); i++) {
                            resultKeys.add(pm.getMember(i));
                            String digit = pm.getDigit(i);
                            // A row reads "Name (digit)" when the match has a digit value, and
                            // just the name otherwise.
                            resultAdapter.add(TextUtils.isEmpty(digit) ? pm.getMemberName(i)
                                    : pm.getMemberName(i) + " (" + digit + ")");
                        }
                        hintText.setText(resultKeys.isEmpty() ? R.string.find_friend_none : R.string.finish_search_result);
                        break;
                    // To the user, a failed search looks the same as a search with no matches.
                    case 7:
                        hintText.setText(R.string.find_friend_none);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Drops the match keys and rows. The adapter is null if the view was never built.
        resultKeys.clear();
        if (resultAdapter != null) {
            resultAdapter.clear();
        }
    }
}
