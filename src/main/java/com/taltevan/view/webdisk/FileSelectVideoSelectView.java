package com.taltevan.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.VideoAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.view.BaseView;

import im.taltevan.R;

/**
 * Grid of the videos of the album chosen before (the video-select manager's current list) to pick
 * for sending or uploading; type is the VideoAdapter mode (3 checks the file count and size
 * limits). The selection lives in the video-select manager.
 */
@ViewLayoutId(R.layout.file_select_video_select_view)
public class FileSelectVideoSelectView extends BaseView {

    private int type = 0;
    private VideoAdapter adapter = null;

    public static FileSelectVideoSelectView create(BaseActivity activity, int type) {
        FileSelectVideoSelectView view = new FileSelectVideoSelectView();
        view.type = type;
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GridView grid = (GridView) rootView.findViewById(R.id.gv_videos);
        adapter = new VideoAdapter(baseActivity, baseActivity.getMainApp().getPhotoSelectHolder().getVideoList(), type);
        adapter.setSelectView(this);
        grid.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
