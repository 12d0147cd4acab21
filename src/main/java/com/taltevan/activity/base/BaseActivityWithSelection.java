package com.taltevan.activity.base;

import android.view.MenuItem;
import android.view.View;

import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

/**
 * A search-toolbar screen that picks items: the selection is kept here by key, select(item)
 * toggles one item after asking the OnSelectListener, at most getMaxSelectSize() items are kept
 * (0 = no limit). With a confirm listener (setRightClickListener) the second head menu item is
 * the confirm button, showing the count.
 */
public abstract class BaseActivityWithSelection<T extends BaseViewData> extends BaseActivityWithSearchToolbar {

    /** Asked before an item is selected or unselected; false refuses the change. */
    public interface OnSelectListener {
        boolean onSelect(BaseViewData viewData, boolean selecting, boolean reachMax);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(BaseViewData viewData, boolean isSelect);
    }

    private IndexedMap<String, T> selection = new IndexedMap<>();
    private int maxSelectSize = 0;
    private OnSelectListener onSelectListener = null;
    private OnSelectChangedListener onSelectChangedListener = null;
    private View.OnClickListener rightClickListener = null;
    private boolean confirmNoneEnabled = false;
    private boolean singleChoice = false;

    @Override
    protected void initHeadMenuButtons() {
        super.initHeadMenuButtons();
        setupSearchMenu();
    }

    public void setupSearchMenu() {
    }

    /** The search text, or the page title when the search is reset. */
    public void onSearchTextChanged(String text) {
    }

    /** Shows text as the page title. */
    public void search(String text) {
        if (text != null && text.length() > 0) {
            setToolbarTitle(text);
        }
    }

    public void setMaxSelectSize(int maxSelectSize) {
        this.maxSelectSize = maxSelectSize;
    }

    public int getMaxSelectSize() {
        return maxSelectSize;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.onSelectChangedListener = listener;
    }

    /** Toggles item, if the listener agrees and, when adding, the limit is not reached. */
    public void select(T item) {
        boolean selecting = !selection.containsKey(item.getKey());
        boolean reachMax = selecting && maxSelectSize > 0 && selection.size() >= maxSelectSize;
        boolean accepted = onSelectListener == null ? !reachMax : onSelectListener.onSelect(item, selecting, reachMax);
        if (!accepted || reachMax) {
            return;
        }
        if (selecting) {
            if (singleChoice) {
                selection.clear();
            }
            selection.put(item.getKey(), item);
        } else {
            selection.remove(item.getKey());
        }
        updateConfirmItem();
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(item, selecting);
        }
    }

    public boolean isSelected(T item) {
        return selection.containsKey(item.getKey());
    }

    /** The selection is kept in items from now on (a view's own model map). */
    public void setSelection(IndexedMap<String, T> items) {
        selection = items != null ? items : new IndexedMap<String, T>();
        updateConfirmItem();
    }

    /** The confirm button was pressed. */
    public void confirmSelection() {
        if (rightClickListener != null) {
            rightClickListener.onClick(getToolbar());
        }
    }

    /** Runs when the confirm button is pressed. */
    public void setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        updateConfirmItem();
    }

    public void setConfirmNoneEnabled(boolean enabled) {
        this.confirmNoneEnabled = enabled;
        updateConfirmItem();
    }

    /** True: one item at a time, a new pick replaces the old one; false: many items. */
    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /** Keeps the selection in items, a picker's own map, from now on. */
    public void useSelection(IndexedMap<String, T> items) {
        this.selection = items;
        updateConfirmItem();
    }

    /** Runs when the toolbar itself is clicked. */
    public void setNavigationClickListener(View.OnClickListener listener) {
        getToolbar().setOnClickListener(listener);
    }

    private void updateConfirmItem() {
        if (rightClickListener == null || headMenu == null) {
            return;
        }
        String label = getString2(R.string.confirm);
        headMenu.setItem(1, selection.size() > 0 ? label + "(" + selection.size() + ")" : label);
        headMenu.setItemEnabled(1, confirmNoneEnabled || selection.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_second && rightClickListener != null) {
            confirmSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The lists finished loading: the result list shows what arrived. */
    public void dismissLoading() {
        refreshSearchList();
    }

    public void showErrorMessage(String message) {
        showToast(message);
    }

    /** Empties the search result list. */
    public void clearSearchResults() {
        refreshSearchList();
        updateSearchCount(0);
    }
}
