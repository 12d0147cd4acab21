package com.taltevan.activity.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltevan.view.BaseView;

import im.taltevan.R;

/**
 * A toolbar screen with a search panel over its content: a text field, the result list (the
 * view's adapter) and a hint for no results. openSearch shows it, setSearchBarVisible(false)
 * closes it; every change of the text goes to the SearchListener. The head menu buttons are set
 * by one of the hooks initToolbarMenu, showSearchButton, showMenuButtons, setupToolbarMenu,
 * setupToolbarButtons, setupSearchMenu.
 */
public abstract class BaseActivityWithSearchToolbar extends BaseActivityWithToolBar {

    /** Follows the search text. */
    public abstract static class SearchListener {
        public abstract void onTextChanged(CharSequence s, int start, int before, int count);

        /** The text became empty. */
        public void onSearchCleared() {
        }

        /** The search panel closed. */
        public void onSearchClosed() {
        }
    }

    private LinearLayout searchPanel = null;
    private EditText searchInput = null;
    private View emptyHint = null;
    private RecyclerView resultList = null;
    private RecyclerView.Adapter<?> searchAdapter = null;
    private SearchListener searchListener = null;
    private int searchHint = 0;

    @Override
    protected void setToolbarContent(BaseView contentViewProxy) {
        super.setToolbarContent(contentViewProxy);
        searchPanel = (LinearLayout) getLayoutInflater().inflate(R.layout.search_toolbar_panel, toolbarLayout, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, getToolbar().getId());
        toolbarLayout.addView(searchPanel, params);
        searchInput = (EditText) searchPanel.findViewById(R.id.search_input);
        emptyHint = searchPanel.findViewById(R.id.search_empty_hint);
        resultList = (RecyclerView) searchPanel.findViewById(R.id.search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        if (searchAdapter != null) {
            resultList.setAdapter(searchAdapter);
        }
        if (searchHint != 0) {
            searchInput.setHint(searchHint);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emptyHint.setVisibility(View.GONE);
                applySearchText(s.toString());
                if (searchListener != null) {
                    searchListener.onTextChanged(s, start, before, count);
                    if (s.length() == 0) {
                        searchListener.onSearchCleared();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        initToolbarMenu();
        showSearchButton();
        showMenuButtons();
        setupToolbarMenu();
        setupToolbarButtons();
    }

    public void initToolbarMenu() {
    }

    public void showSearchButton() {
    }

    public void showMenuButtons() {
    }

    public void setupToolbarMenu() {
    }

    public void setupToolbarButtons() {
    }

    /** Called with the search text whenever it changes, for screens that show it. */
    public void applySearchText(String text) {
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    /** The list that shows the search results. */
    public void setSearchAdapter(RecyclerView.Adapter<?> adapter) {
        this.searchAdapter = adapter;
        if (resultList != null) {
            resultList.setAdapter(adapter);
        }
    }

    public void setSearchHint(int resId) {
        searchHint = resId;
        if (searchInput != null) {
            searchInput.setHint(resId);
        }
    }

    public void openSearch() {
        setSearchBarVisible(true);
    }

    public boolean isSearchOpen() {
        return searchPanel != null && searchPanel.getVisibility() == View.VISIBLE;
    }

    /** Opens or closes the search panel; closing empties it. */
    public void setSearchBarVisible(boolean visible) {
        if (searchPanel == null || visible == isSearchOpen()) {
            return;
        }
        if (visible) {
            searchPanel.setVisibility(View.VISIBLE);
            showSoftInput(searchInput);
        } else {
            closeSoftInput(searchInput);
            searchInput.setText("");
            searchPanel.setVisibility(View.GONE);
            if (searchListener != null) {
                searchListener.onSearchClosed();
            }
        }
    }

    /** The result list changed. */
    public void refreshSearchList() {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /** Shows the no-result hint when a search found nothing. */
    public void updateSearchCount(int count) {
        if (emptyHint != null) {
            boolean empty = count == 0 && !TextUtils.isEmpty(searchInput.getText());
            emptyHint.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /** The back key first closes an open search. */
    @Override
    protected boolean interceptBack() {
        if (isSearchOpen()) {
            setSearchBarVisible(false);
            return true;
        }
        return super.interceptBack();
    }
}
