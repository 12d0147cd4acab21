/*
 * Shows the user's custom emoticons from the emoticon manager's IndexedMap, plus an add button
 * stored in that same map under the key ADD_FAKE_FILE_NMAME while not in select mode. In select
 * mode each emoticon shows a checkbox, and tapping the item toggles it, keeping selectedNames and
 * the item's enabled flag in step; switching mode clears the selection. The add button opens the
 * photo album, allowing as many picks as fit under a total of 100 emoticons, at most 9 at a time.
 */
package com.taltevan.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.helper.ClipboardHelper;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.viewData.picker.ImageUiListener;
import com.taltevan.viewData.imageOpt.SelectedImageOpt;
import com.taltevan.widget.checkbox.PhotoSelectImageCheckBox;

import im.taltevan.R;

import java.util.ArrayList;

public class CustomEmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private IndexedMap<String, ViewDataInfo> emoticons;
    private OnEmoticonClickListener listener;
    private boolean selectMode = false;
    /**
     * Names of checked emoticons; cleared on every setSelectMode call.
     */
    private ArrayList<String> selectedNames;

    public CustomEmoticonAdapter(BaseActivity activity) {
        this.activity = activity;
        this.emoticons = activity.getMainApp().getEmoticonManager().getEmoticons();
        // Runs before selectedNames exists, which is why setSelectMode checks it for null.
        setSelectMode(false);
        this.selectedNames = new ArrayList<>();
    }

    // the add button is a fake entry, shown only outside select mode
    public void setSelectMode(boolean selectMode) {
        // The fake entry is removed by its key: it is not always first in the map.
        if(selectMode && emoticons.containsKey("ADD_FAKE_FILE_NMAME")) {
            emoticons.remove("ADD_FAKE_FILE_NMAME");
        } else if (!selectMode && !emoticons.containsKey("ADD_FAKE_FILE_NMAME")  ) {
            emoticons.put("ADD_FAKE_FILE_NMAME"
                    , activity.getMainApp().getEmoticonManager().createPlaceholder());
        }

        this.selectMode = selectMode;
        if (selectedNames != null) {
            selectedNames.clear();
        }
        // Rows change both through the fake entry and through checkbox visibility, so the whole
        // list is redrawn.
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedNames() {
        return selectedNames;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_custom_emoticon, parent, false);
            holder = new AddEmoticonHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.custom_emoticon_item,parent,false);
            holder = new EmoticonHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose name equals the fake key gets view type 0 and the add-button layout;
        // every other entry is type 1.
        return emoticons.valueAt(position).getName().equals("ADD_FAKE_FILE_NMAME") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return emoticons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen by view type, decides which binding runs.
        if (holder instanceof EmoticonHolder) {
            ViewDataInfo info = emoticons.valueAt(position);
            if (info == null) {
                TaltevanLog.info("river_qw", "EmoticonItemHolder:setHolderContent:92:");
            } else {
                ((EmoticonHolder)holder).bind(holder.itemView, info, position);
            }
        } else if (holder instanceof AddEmoticonHolder)
            ((AddEmoticonHolder)holder).bindAddButton(holder.itemView);
    }


    private int getRemainingCount() {
        final int EMOTICON_COUNT_MAX = 100;
        final int MAX_ADD_ONCE = 9;
        int remainingCount;
        if (this.emoticons == null) {
            remainingCount = 0;
        } else {
            // The fake entry is not counted. Example: 95 emoticons plus the fake entry give size
            // 96 and 100 - 95 = 5 remaining; 40 emoticons give 60, cut to 9; 100 or more give 0.
            remainingCount = EMOTICON_COUNT_MAX - (this.emoticons.containsKey("ADD_FAKE_FILE_NMAME") ? (this.emoticons.size() - 1) : this.emoticons.size());
            if (remainingCount > 0) {
            } else {
                remainingCount = 0;
            }
            if (remainingCount <= MAX_ADD_ONCE) {
            } else {
                remainingCount = MAX_ADD_ONCE;
            }
        }
        return remainingCount;

    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmoticonClickListener {
        void onEmoticonClick(View view, ViewDataInfo viewDataInfo, int position);
    }

    class EmoticonHolder extends RecyclerView.ViewHolder {

        EmoticonHolder(View itemView) {
            super(itemView);
        }

        void bind(View view, ViewDataInfo info, int position) {

            ImageView emoticonImage = ((ImageView)view.findViewById(R.id.faceIv));
            PhotoSelectImageCheckBox checkBox = ((PhotoSelectImageCheckBox)view.findViewById(R.id.checkboxSelect));
            MainApp.getInstance().getImageEngine().displayUri(activity, emoticonImage, Uri.parse(info.getFileUri()), (ImageEngine.Listener) null);
            // The checkbox ignores taps itself; the item's click listener below toggles it
            // instead.
            checkBox.setClickable(false);
            // The checked state comes from selectedNames, so recycled holders show the right state
            // for their emoticon.
            checkBox.setChecked(selectedNames.contains(info.getName()));

            // Checkboxes appear only in select mode and show whether the name is selected.
            int vis = selectMode ? View.VISIBLE : View.GONE;
            checkBox.setVisibility(vis);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.getCheckedState());
                    // The item's enabled flag mirrors its checked state.
                    info.setEnabled(checkBox.getCheckedState());
                    if (checkBox.getCheckedState()) {
                        selectedNames.add(info.getName());
                    } else {
                        // Removal is by name, so unchecking removes one matching entry from
                        // selectedNames.
                        if (selectedNames.contains(info.getName())) {
                            selectedNames.remove(info.getName());
                        }
                    }
                    if (listener != null) {
                        // The listener is told after the selection has been updated, so it can
                        // read getSelectedNames.
                        listener.onEmoticonClick(view, info, position);
                    }
                }
            });


        }


    }

    class AddEmoticonHolder extends RecyclerView.ViewHolder {

        AddEmoticonHolder(View itemView) {
            super(itemView);
        }

        void bindAddButton(View view) {
            ImageView face = ((ImageView)view.findViewById(R.id.face));
            MainApp.getInstance().getImageEngine().displayResource(activity, face, R.drawable.friend_remark_pic_add);

            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int remainingCount = getRemainingCount();
                    // Zero means the limit of 100 is reached: a toast shows the limit and the
                    // current map size is logged instead of opening the album.
                    if (remainingCount == 0) {
                        ClipboardHelper.showToast(activity.getMainApp(),
                                String.format(activity.getString2(R.string.max_add), 100));
                        if (emoticons != null) {
                            TaltevanLog.error("CustomEmoticonAdapter max add 100 :" + emoticons.size());
                        }
                    } else {
                        // The remaining count, 1 to 9 here, is handed to the album through
                        // SelectedImageOpt.
                        ImageUiListener imageOpt = new SelectedImageOpt(remainingCount);
                        ActivitySwitcher.openPhotoAlbum(activity, imageOpt);
                    }
                }
            });
        }

    }

}
