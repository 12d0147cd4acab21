/*
 * Shows the user's custom emoticons in a four-column grid with an edit mode. Toggling edit mode
 * turns on the adapter's selection, shows the footer bar and relabels the toolbar item. The footer
 * buttons send the selected names, with time 0 to move them first or through a confirmation dialog
 * to delete them. The emoticon manager's delete and update notifications clear the selection and
 * redraw the grid.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.adapter.CustomEmoticonAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.ListDividerDecoration;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;

@ViewLayoutId(R.layout.custom_emoticon_layout)
public class CustomEmoticonView extends BaseView {
    private TableLayout footBar = null;
    private Button moveToFirstButton, deleteButton;
    private TextView selectNumText;
    /**
     * Read by onOptionsItemSelected to decide whether the home button leaves edit mode or leaves
     * the screen.
     */
    public boolean editMode = false;

    private CustomEmoticonAdapter emoticonAdapter = null;
    private SparseArray<String> selectedKeys = null;

    public static CustomEmoticonView create(BaseActivity activity) {
        CustomEmoticonView view = new CustomEmoticonView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerEmoticon);
        emoticonAdapter = new CustomEmoticonAdapter(baseActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(getBaseActivity(), 4);
        recyclerView.addItemDecoration(new ListDividerDecoration(baseActivity, 1, R.drawable.cc_linearlayout_sep_vertical));
        recyclerView.addItemDecoration(new ListDividerDecoration(baseActivity, 0, R.drawable.cc_linearlayout_sep_vertical));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(emoticonAdapter);

        footBar = (TableLayout) rootView.findViewById(R.id.footBarTL);
        moveToFirstButton = (Button) rootView.findViewById(R.id.moveToFirst);
        selectNumText = (TextView) rootView.findViewById(R.id.selectNumTv);
        deleteButton = (Button) rootView.findViewById(R.id.deleteBtn);
        // The screen starts outside edit mode, so the footer is hidden and toolbar item 0 reads
        // edit; toggleEditMode reverses both.
        footBar.setVisibility(View.GONE);
        ((BaseActivityWithToolBar)baseActivity).getHeadMenu().setItem(0, false, R.string.edit);
        selectedKeys = new SparseArray<>();

        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        emoticonAdapter.setOnEmoticonClickListener(new CustomEmoticonAdapter.OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(View view, ViewDataInfo viewData, int position) {
                // The count shown is always read back from the adapter's selection, not from the
                // tapped item.
                updateSelectCount(emoticonAdapter.getSelectedNames().size());
            }
        });

        moveToFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> select = emoticonAdapter.getSelectedNames();
                if (select.size() > 0) {
                    // Does nothing when nothing is selected; otherwise the selected names are sent
                    // with time 0, and the redraw comes later through the update notification.
                    FileUploadPM pm = FileUploadPM.forPathListWithTime(0L, select);
                    baseActivity.registerProcessMessage(pm);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> selected = emoticonAdapter.getSelectedNames();
                // Deletion needs confirmation: the request is sent only from the dialog's positive
                // button, and the negative button only closes the dialog.
                if (selected.size() > 0) {
                    (new Dialog.DialogBuilder(baseActivity)).setTitle(R.string.sure_delete_emoticon)
                            .setPositiveListener(new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    FileUploadPM pm = FileUploadPM.forPathList(selected);
                                    baseActivity.registerProcessMessage(pm);
                                    return true;
                                }
                            }).setNegativeListener(null).show();
                }
            }
        });


        // After a delete, the adapter's selection is cleared and the counter reset before the
        // redraw, so the counter and grid stay consistent, and a success toast is shown.
        baseActivity.getMainApp().getEmoticonManager().addListener("notify_key_delete", new DeviceListListener() {
            @Override
            public void onChanged(boolean firstChange) {
                TaltevanLog.debug("CustomEmoticonView NOTIFY_KEY_DELETE ");
                emoticonAdapter.getSelectedNames().clear();
                updateSelectCount(0);
                emoticonAdapter.notifyDataSetChanged();
                ClipboardHelper.showToast(baseActivity.getMainApp(), R.string.delete_success);
            }

            @Override
            public void onItemChanged(int errorCode, int subCMD, String errorMsg) {

            }
        });

        // Same reset as after a delete but with no toast; this is the path that ends a
        // move-to-first.
        baseActivity.getMainApp().getEmoticonManager().addListener("notify_key_update", new DeviceListListener() {
            @Override
            public void onChanged(boolean firstChange) {
                TaltevanLog.debug("CustomEmoticonView NOTIFY_KEY_UPDATE ");
                emoticonAdapter.getSelectedNames().clear();
                updateSelectCount(0);
                emoticonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int errorCode, int subCMD, String errorMsg) {

            }
        });
    }

    public void updateSelectCount(int count) {
        String countFormat = baseActivity.getString2(R.string.has_select_item_count);
        String selectCount = String.format(countFormat, count);
        // A count of 0 shows an empty label instead of a formatted zero.
        selectNumText.setText(count==0?"":selectCount);
    }

    /**
     * Flips the mode, then updates the adapter's selection mode, footer visibility and toolbar
     * label to match. Leaving edit mode also clears selectedKeys, and the counter is then
     * recomputed from the adapter's selection.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        emoticonAdapter.setSelectMode(editMode);
        footBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        int text = editMode ? R.string.done : R.string.edit;
        ((BaseActivityWithToolBar)baseActivity).getHeadMenu().setItem(0, false, text);
        if (!editMode) {
            selectedKeys.clear();
        }
        updateSelectCount(emoticonAdapter.getSelectedNames().size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In edit mode the home button only leaves edit mode; it leaves the screen only
                // when not editing.
                if (editMode) {
                    toggleEditMode();
                } else {
                    baseActivity.backWithRelease();
                }
                break;
            case R.id.item_first:
                toggleEditMode();
                break;
        }
        return true;
    }
}
