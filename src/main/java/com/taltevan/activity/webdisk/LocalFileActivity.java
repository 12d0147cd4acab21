package com.taltevan.activity.webdisk;

import android.os.Bundle;
import android.os.Environment;

import im.taltevan.R;

/**
 * The files kept on the device: the file picker opened at the device's storage, in the mode
 * "key_type" names (0: the picked files are sent to the current chat).
 */
public class LocalFileActivity extends FileSelectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", getIntent().getIntExtra("key_type", 0))
                .putExtra("filePath", Environment.getExternalStorageDirectory().getPath() + "/")
                .putExtra("filePathName", getString(R.string.root_file_path));
        super.onCreate(savedInstanceState);
    }
}
