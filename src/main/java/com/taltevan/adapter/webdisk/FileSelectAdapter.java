package com.taltevan.adapter.webdisk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.FileSelectHolder;
import com.taltevan.objmgr.channel.FileSelectHolder.FileItem;
import com.taltevan.view.webdisk.FileSelectView;

import im.taltevan.R;

/**
 * Rows of the local file browser: the holder's display list in its order. Files show their size
 * and time and, in the selecting modes (0, 2, 3), whether they are selected.
 */
public class FileSelectAdapter extends BaseAdapter {
    private final FileSelectHolder holder;
    private BaseActivity activity = null;
    private FileSelectView view = null;
    private int mode = 0;

    public FileSelectAdapter(FileSelectHolder holder) {
        this.holder = holder;
    }

    public void bind(BaseActivity activity, FileSelectView view) {
        this.activity = activity;
        this.view = view;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    private boolean isSelecting() {
        return mode == 0 || mode == 2 || mode == 3;
    }

    /** One item's selection changed. */
    public void updateItem(FileItem item) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return holder.getDisplayList().size();
    }

    @Override
    public FileItem getItem(int position) {
        return holder.getDisplayList().valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.file_select_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_file_name);
        TextView info = (TextView) convertView.findViewById(R.id.tv_file_info);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_file_check);
        FileItem item = getItem(position);
        icon.setImageResource(item.getFileType());
        name.setText(item.getName());
        if (item.isDirectory()) {
            info.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
            info.setText(item.getSizeText() + "  " + item.getTimeText());
            check.setVisibility(isSelecting() ? View.VISIBLE : View.GONE);
            check.setImageResource(item.isSelected() ? R.drawable.bg_selected : R.drawable.bg_unselect);
        }
        return convertView;
    }
}
