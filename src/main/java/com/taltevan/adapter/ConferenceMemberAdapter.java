/*
 * Feeds a conference member grid from a keyed, ordered map of options. Each option is drawn as a
 * normal member, a type-99 entry or an add-member placeholder. Updates for one member go through
 * sendMessage, which queues a message on a main-looper handler. The handler turns the key into a
 * position and either rebinds that visible row or flips its speaking icon, without redrawing the
 * whole grid. Binding also records kind-0 members in the holders map, requests member info once
 * per option, and wires the delete and add actions. release must be called when the grid goes
 * away, to drop queued messages and references.
 */
package com.taltevan.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.VoiceEffectUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.serialization.selectMember.RTVConferenceAddMemberItem;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.TypedListOption;
import com.taltevan.widget.EllipsisLoadingView;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConferenceMemberAdapter extends BaseAdapter {

    private BaseActivity activity;
    /**
     * Held by reference, not copied, so its owner decides contents and order; grid positions are
     * indexes into it.
     */
    private IndexedMap<String, TypedListOption> members;
    private GridView gridView;
    /**
     * Maps keys to the holders of cells whose latest bind was a normal member in kind 0; bind adds
     * and removes entries, and notifyDataSetChanged prunes keys no longer in members.
     */
    private IndexedMap<String, ConferenceMemberViewHolder> holders;
    /**
     * Built on the main looper, so handleMessage runs on the UI thread whatever thread called
     * sendMessage.
     */
    private Handler handler;

    public ConferenceMemberAdapter(BaseActivity activity, GridView gridView, IndexedMap<String, TypedListOption> members) {
        this.activity = activity;
        this.members = members;
        this.gridView = gridView;
        this.holders = new IndexedMap<>();
        this.handler = new Handler(this.activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                String key;
                int position;
                // A what of 1 rebinds the member's row and 2 flips its speaking icon; any other
                // code is ignored.
                switch (msg.what) {
                    case 1:
                        key = (String) msg.obj;
                        if (key == null || "".equals(key)) break;
                        if (null == ConferenceMemberAdapter.this.members) break;
                        position = ConferenceMemberAdapter.this.members.indexOfKey(key);
                        // Indexes outside 0..size-1 are skipped, since the map can change between
                        // sending and handling the message.
                        if (position >= 0 && position < ConferenceMemberAdapter.this.members.size()) {
                            updateItemView(position);
                        }
                        break;
                    case 2:
                        key = (String) msg.obj;
                        if (ConferenceMemberAdapter.this.members != null) {
                            position = ConferenceMemberAdapter.this.members.indexOfKey(key);
                            if (position >= 0 && position < ConferenceMemberAdapter.this.members.size()) {
                                updateLoadingAt(position);
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int position) {
        return this.members.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever members are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceMemberViewHolder holder = null;
        // A new cell gets a holder stored in its tag, and a reused cell gets its holder back from
        // the tag. Because cells are reused, bind has to reset every view it touches.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.rtv_conference_member_item, null);
            holder = new ConferenceMemberViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ConferenceMemberViewHolder) convertView.getTag();
        }
        holder.bind(this.members.valueAt(position));
        return convertView;
    }

    /**
     * Can be called from any thread; the work happens later on the main thread. type picks the
     * action in handleMessage (1 rebinds the row, 2 toggles the speaking icon), and key travels in
     * obj.
     */
    public void sendMessage(String key, int type) {
        Message msg = Message.obtain(null, type, 0, 0, key);
        this.handler.sendMessage(msg);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // drop holders whose member is no longer in the list
        for (String name : this.holders.keys()) {
            if (!this.members.containsKey(name)) {
                this.holders.remove(name);
            }
        }
    }

    /**
     * Rebinds only an on-screen row. The child index is position minus the first visible position:
     * first visible 8 and position 10 give child 2. A row scrolled off screen has no child at that
     * offset, so nothing is rebound and the row shows the new state on its next getView.
     */
    private void updateItemView(int position) {
        if (this.gridView != null) {
            int firstIndex = this.gridView.getFirstVisiblePosition();
            int offset = position - firstIndex;
            View view = this.gridView.getChildAt(offset);
            if (view != null) {
                TypedListOption member = (TypedListOption) getItem(position);
                ConferenceMemberViewHolder holder = (ConferenceMemberViewHolder) view.getTag();
                if (member != null && holder != null) {
                    holder.bind(member);
                }
            }
        }
    }

    /**
     * Uses the same position-to-child mapping as updateItemView, but only flips the speaking icon
     * instead of rebinding the whole cell.
     */
    private void updateLoadingAt(int position) {
        if (this.gridView != null) {
            int firstIndex = this.gridView.getFirstVisiblePosition();
            int offset = position - firstIndex;
            View view = this.gridView.getChildAt(offset);
            if (view != null) {
                TypedListOption member = (TypedListOption) getItem(position);
                ConferenceMemberViewHolder holder = (ConferenceMemberViewHolder) view.getTag();
                if (member != null && holder != null) {
                    holder.toggleSpeaking();
                }
            }
        }
    }

    /**
     * Caches the views of one grid cell; the same object is stored in the view tag and in holders.
     */
    class ConferenceMemberViewHolder {
        private EllipsisLoadingView loadingView;
        private ImageView coverView;
        private ImageView deleteView;
        private ImageView headView;
        private TextView nameView;
        private ImageView speakingView;

        ConferenceMemberViewHolder(View itemView) {
            this.loadingView = (EllipsisLoadingView) itemView.findViewById(R.id.lvLoading);
            this.coverView = (ImageView) itemView.findViewById(R.id.iv_rtv_item_cover);
            this.deleteView = (ImageView) itemView.findViewById(R.id.delete);
            this.headView = (ImageView) itemView.findViewById(R.id.head);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.speakingView = (ImageView) itemView.findViewById(R.id.iv_speaking_state);
        }

        void bind(final TypedListOption option) {
            // Only a normal member (type not 99, not the placeholder) in kind 0 is kept in
            // holders. Binding that key in any other state removes it again.
            if (HashKeys.getType(option.getKey()) != 99 &&
                option.getKey().equals(VoiceEffectUtil.DEFAULT_TAG) == false &&
                option.getKind() == 0) {
                ConferenceMemberAdapter.this.holders.put(option.getKey(), this);
            }
            else {
                ConferenceMemberAdapter.this.holders.remove(option.getKey());
            }
            // placeholder entry that opens the add-member screen
            if (option.getKey().equals(VoiceEffectUtil.DEFAULT_TAG)) {
                this.headView.setImageDrawable(ConferenceMemberAdapter.this.activity.getResources().getDrawable(R.drawable.rtv_add_member));
                this.headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gathers every key currently in members, the placeholder's own key
                        // included, and casts each value to ImageViewData, to pass to the
                        // select-member screen.
                        List<String> keys = new LinkedList<>();
                        Iterator itr = members.values().iterator();
                        while (itr.hasNext()) {
                            ImageViewData member = (ImageViewData) itr.next();
                            keys.add(member.getKey());
                        }
                        ActivitySwitcher.openSelectMember(ConferenceMemberAdapter.this.activity,
                                new RTVConferenceAddMemberItem(keys));
                    }
                });
                // Each view is reset here because the cell may last have shown a member with half
                // alpha, a delete icon or a loading indicator.
                this.headView.setAlpha(1f);
                this.loadingView.setVisibility(View.GONE);
                this.deleteView.setVisibility(View.INVISIBLE);
                this.nameView.setText(R.string.add);
                this.nameView.setTextColor(ConferenceMemberAdapter.this.activity.getColorCompat(R.color.text_light_gray));
                this.coverView.setVisibility(View.GONE);
                this.speakingView.setVisibility(View.GONE);
            }
            else if (HashKeys.getType(option.getKey()) == 99) {
                this.nameView.setText(option.getText());
                this.nameView.setTextColor(ConferenceMemberAdapter.this.activity.getColorCompat(R.color.text_black));
                option.loadImage(ConferenceMemberAdapter.this.activity, this.headView);
                this.deleteView.setVisibility(View.INVISIBLE);
                this.headView.setAlpha(1f);
                // Clears an add-member listener that may be left over from a recycled placeholder
                // cell.
                this.headView.setOnClickListener(null);
                this.loadingView.setVisibility(View.GONE);
                int kind = option.getKind();
                boolean isMember = false;
                if (kind == 3) {
                    isMember = true;
                }
                this.coverView.setVisibility(isMember ? View.VISIBLE : View.INVISIBLE);
            }
            else {
                // For normal members the kind selects the state. Kind 0 shows loading, kind 3
                // shows the cover with the head at half alpha, and kinds 1, 2 and any other show
                // the plain member.
                this.deleteView.setVisibility(View.VISIBLE);
                this.nameView.setText(option.getDisplayText());
                this.nameView.setTextColor(ConferenceMemberAdapter.this.activity.getColorCompat(R.color.text_black));
                option.loadImage(ConferenceMemberAdapter.this.activity, this.headView);
                boolean isMember = false;
                boolean isLoading = false;
                int kind = option.getKind();
                switch (kind) {
                    case 0:
                        isLoading = true;
                        break;
                    case 1:
                    case 2:
                        break;
                    case 3:
                        isMember = true;
                        break;
                    default:
                        break;
                }
                this.coverView.setVisibility(isMember ? View.VISIBLE : View.INVISIBLE);
                this.headView.setAlpha(isMember ? 0.5f : 1f);
                // Same reset as in the type-99 branch, so a recycled placeholder cell loses its
                // add-member click.
                this.headView.setOnClickListener(null);
                this.loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                this.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal needs the network. With status 0 only a toast appears and
                        // nothing is sent; otherwise a confirm dialog is shown first.
                        if (ConferenceMemberAdapter.this.activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                            ConferenceMemberAdapter.this.activity.showToast(ConferenceMemberAdapter.this.activity.getString2(R.string.net_error_can_not_del_mem));
                        } else {
                            Dialog.DialogBuilder dialogBuilder = new Dialog.DialogBuilder(ConferenceMemberAdapter.this.activity);
                            dialogBuilder.setStyle(1).setMessage(R.string.remove_out_rtv_conference_conform)
                                    .setNegativeButton(R.string.cancel)
                                    .setPositiveButton(
                                            R.string.confirm,
                                            new Dialog.ButtonClickListener() {
                                                @Override
                                                public boolean onClick(Dialog dialog) {
                                                    // On confirm, sends a RealTimeVoicePM sub-command 6
                                                    // in mode 1 whose string list holds just this
                                                    // member's key.
                                                    ArrayList<String> list = new ArrayList<String>();
                                                    list.add(option.getKey());
                                                    RealTimeVoicePM processMessage = RealTimeVoicePM.createWithSubCmd(6);
                                                    processMessage.setStringList(list);
                                                    processMessage.setMode((byte) 1);
                                                    ConferenceMemberAdapter.this.activity.registerProcessMessage(processMessage);
                                                    return true;
                                                }
                                            }).show();
                        }
                    }
                });
            }
            // Requests member info with GroupInfoProcess code 5, skipping disabled options. The
            // flag is set before sending, so rebinding the same object does not request again
            // while the flag stays set.
            if (!option.isNeedsRefresh() && !option.isDisabled()) {
                option.markNeedsRefresh();
                ConferenceMemberAdapter.this.activity.registerProcessMessage(GroupInfoProcess.createWithText(5, option.getKey()));
            }
        }

        void toggleSpeaking() {
            // The icon flips between VISIBLE and GONE; an INVISIBLE icon counts as hidden and
            // becomes VISIBLE. Two toggles for the same key bring it back to where it started.
            boolean isVisible = (speakingView.getVisibility() == View.VISIBLE) ? true : false;
            this.speakingView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes queued messages before the handler is nulled, so no pending update runs after
     * release. activity and handler are null afterwards, so the adapter must not be used again.
     */
    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.activity = null;
        this.handler = null;
        this.holders.clear();
    }
}
