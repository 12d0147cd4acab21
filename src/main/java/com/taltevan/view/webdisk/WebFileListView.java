/*
 * Lists the offline files of one chat, or of all chats, as the service reports them. Each time the
 * view is shown, onShow sends a FileMessage request: sub-command 13 with the chat's hash_key, or
 * 14 when the key is empty. The reply arrives as message 21 through the handler set up in
 * registerHandlers, and showFiles copies it into files and rebuilds the list. The adapter and the
 * click listener both read files, so a row's position picks the same entry in each.
 */
package com.taltevan.view.webdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.processPM.FileMessage;
import com.taltevan.view.BaseView;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The web disk: the offline files of the chat "hash_key" (of every chat when it is empty), as the
 * service lists them (FileMessage 13, 14), each with its name, size and state; a tap opens the
 * file's page.
 */
@ViewLayoutId(R.layout.webfile_list_view)
public class WebFileListView extends BaseView
{
    private ListView fileList = null;
    private TextView emptyText = null;
    /**
     * Backs both the adapter and the click listener; showFiles refills it in place and it is never
     * reassigned.
     */
    private final List<ChatMsgBase> files = new ArrayList<ChatMsgBase>();

    public static WebFileListView create(BaseActivity activity)
    {
        WebFileListView view = new WebFileListView();
        view.setActivity(activity);
        return view;
    }

    @Override
    protected void registerHandlers()
    {
        registerHandler(21, new MessageHandlers.MessageHandler()
        {
            @Override
            public void handleMessage(Message m)
            {
                FileMessage msg = FileMessage.fromBundle(m.getData());
                // Both sub-commands are accepted whichever one onShow asked for, so a reply to
                // either refreshes the list.
                if (msg.getSubCMD() == 13 || msg.getSubCMD() == 14)
                {
                    showFiles(msg.getFiles());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        fileList = (ListView) rootView.findViewById(R.id.lv_files);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ActivitySwitcher.openWebFile(baseActivity, files.get(position).getMsgType());
            }
        });
        return rootView;
    }

    @Override
    public void onShow()
    {
        super.onShow();
        String hashKey = baseActivity.getIntent().getStringExtra("hash_key");
        // TextUtils.isEmpty treats a missing extra (null) like "", so both cases ask for every
        // chat's files with 14.
        FileMessage msg = FileMessage.create(TextUtils.isEmpty(hashKey) ? 14 : 13);
        msg.setTargetKey(hashKey);
        // a page as the server gives one (the phone's store, offline, has no limit of its own)
        msg.setLimit(50);
        baseActivity.registerProcessMessage(msg);
    }

    private void showFiles(IndexedMap<Integer, ChatMsgBase> list)
    {
        // Cleared first, so a reply replaces the list instead of adding to it; a null list leaves
        // it empty and shows emptyText.
        files.clear();
        for (int i = 0; list != null && i < list.size(); i++)
        {
            files.add(list.valueAt(i));
        }
        // A new adapter is made on each reply; it wraps files itself, so rows and taps read the
        // same entries.
        fileList.setAdapter(new ArrayAdapter<ChatMsgBase>(baseActivity, android.R.layout.simple_list_item_2, android.R.id.text1, files)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // super.getView inflates or reuses the two-line row; both texts are then
                // overwritten, so the ArrayAdapter's own toString text never shows.
                View row = super.getView(position, convertView, parent);
                ChatMsgBase file = files.get(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(file.getMediaUrl());
                ((TextView) row.findViewById(android.R.id.text2)).setText(SizeFormatter.formatSize(file.getStartTime())
                        + "  " + baseActivity.getString(WebFileParser.getStateText(file.getState(), file.getFileType())));
                return row;
            }
        });
        emptyText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
