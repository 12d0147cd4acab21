/*
 * Lists voice-change menu entries, each with its title and its selected or normal icon, chosen
 * from the item's own selected flag. The list is held by reference, so changing the selection
 * means updating the items and calling notifyDataSetChanged.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.widget.menu.VoiceChangeMenu;

import im.taltevan.R;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference; positions index straight into it, so callers must notify after changing
     * it.
     */
    private List<VoiceChangeMenu.VoiceItem> items;

    public MenuItemAdapter(BaseActivity activity, List<VoiceChangeMenu.VoiceItem> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder = null;
        // A recycled row keeps its holder in the tag; a new row inflates the layout and stores a
        // fresh holder.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.rtv_change_voice_menu_item, null);
            holder = new MenuItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (MenuItemViewHolder) convertView.getTag();
        }
        holder.bind(this.items.get(position));
        return convertView;
    }

    private class MenuItemViewHolder {
        private ImageView iconView;
        private TextView nameView;

        MenuItemViewHolder(View itemView) {
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_head);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        void bind(VoiceChangeMenu.VoiceItem voiceItem) {
            this.nameView.setText(voiceItem.getTitleRes());
            // Selection lives on the item, not on the adapter, so the icon follows whatever
            // isSelected reports when the row is bound.
            int drawableId = voiceItem.isSelected() ?
                                voiceItem.getIconSelectedRes() :
                                voiceItem.getIconRes();
            iconView.setImageDrawable(MenuItemAdapter.this.activity.getResources().getDrawable(drawableId));
        }
    }
}
