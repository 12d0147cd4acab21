/*
 * Lists the plain files of the directory that the app's file utilities return for "U_DOWNLOAD",
 * newest modification time first, and opens a tapped file through FileIntentUtil. A toolbar item
 * toggles a selection mode in which rows get check boxes and a delete button appears.
 * deleteChecked removes the checked files and, if any were deleted, leaves selection mode. Every
 * show and every mode change goes through loadFiles, which rebuilds the files list, a fresh
 * adapter of names and the choice mode together, so row positions, check positions and files
 * indices stay aligned.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.FileIntentUtil;

import im.taltevan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The files in the download folder (config "U_DOWNLOAD"), newest first. A tap opens a file; the
 * "choose" item switches to selection, where the chosen files can be deleted.
 */
@ViewLayoutId(R.layout.downloaded_file_view)
public class DownloadedFileView extends BaseView {

    private ListView fileList = null;
    private TextView emptyText = null;
    private Button deleteButton = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Holds the shown files in list order. Row position i and check index i both mean
     * files.get(i), so this list must only change together with the adapter in loadFiles.
     */
    private final List<File> files = new ArrayList<File>();
    /**
     * True while rows can be checked for deletion. loadFiles reads it to pick the row layout, the
     * choice mode and whether the delete button shows.
     */
    private boolean selecting = false;

    public static DownloadedFileView create(BaseActivity activity) {
        DownloadedFileView view = new DownloadedFileView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fileList = (ListView) rootView.findViewById(R.id.lv_files);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setText(R.string.delete);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap only toggles the row's check through the list's multiple
                // choice mode, so no file opens.
                if (!selecting) {
                    FileIntentUtil.openFile(baseActivity, files.get(position).getAbsolutePath());
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloading on each show picks up files downloaded or deleted while the view was hidden.
        loadFiles();
    }

    private void loadFiles() {
        files.clear();
        String folder = baseActivity.getMainApp().getFileUtils().getDirectory("U_DOWNLOAD");
        // If there is no directory name, no such directory, or the listing fails, found stays null
        // and the list shows empty.
        File[] found = folder == null ? null : new File(folder).listFiles();
        if (found != null) {
            Arrays.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are reversed so larger timestamps sort first: a file changed
                    // at 2000 comes before one changed at 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : found) {
                // Subdirectories are skipped. Sorting happens before filtering, so the kept files
                // stay newest first.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        adapter = new ArrayAdapter<String>(baseActivity, selecting ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names);
        fileList.setChoiceMode(selecting ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // Old checks are dropped because the same positions may now belong to different files.
        fileList.clearChoices();
        fileList.setAdapter(adapter);
        emptyText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(selecting ? View.VISIBLE : View.GONE);
    }

    private void setSelecting(boolean selecting) {
        // Item 0 of the head menu reads cancel while selecting and choose otherwise. The list is
        // then rebuilt in the new mode.
        this.selecting = selecting;
        ((BaseActivityWithToolBar) baseActivity).getHeadMenu().setItem(0, false, selecting ? R.string.cancel : R.string.choose);
        loadFiles();
    }

    private void deleteChecked() {
        int deleted = 0;
        // Walks by index because check state is kept per position. A file whose delete call fails
        // stays checked and is not counted.
        for (int i = 0; i < files.size(); i++) {
            if (fileList.isItemChecked(i) && files.get(i).delete()) {
                deleted++;
            }
        }
        // Only a successful deletion ends selection and reloads. If nothing was deleted, the mode
        // and the checks stay as they were.
        if (deleted > 0) {
            setSelecting(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first leaves selection mode, and only outside it hands control back to the
                // activity.
                if (selecting) {
                    setSelecting(false);
                } else {
                    baseActivity.onHomeSelected();
                }
                break;
            case R.id.item_first:
                setSelecting(!selecting);
                break;
            default:
                break;
        }
        // Every item is reported as consumed, including ids this view does not handle.
        return true;
    }
}
