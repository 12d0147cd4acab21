/*
 * Plays one short video, identified by keyId, full screen, with long-press actions to forward or
 * save it and drag-to-dismiss. The owning activity must call setActivity (through newInstance) and
 * then initParams before onCreateView. initParams uses the activity to start a download when the
 * local file is missing, and onCreateView hands the stored path, URL and start position to the
 * player. Download progress arrives through the handler for message 45 and is passed to the
 * player. release tears down the player and turns mute-play off if initParams turned it on.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallarix.videomodule.common.MutPlayHelper;
import com.zallarix.videomodule.common.OnPlayFinishListener;
import com.zallarix.videomodule.playViewGroup.PlayVideoView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ShortVideoPlayActivity;
import com.taltevan.core.FileUtils;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.ChatSyncMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.uk.co.senab.photoview.DragFrameLayout;

import im.taltevan.R;

import java.io.File;

@SuppressLint("ValidFragment")
public class ShortVideoPlayView extends BaseView {

    private ShortVideoPlayActivity videoActivity = null;
    /**
     * Created in onCreateView. onResume and onPause use it without a null check, so they depend on
     * onCreateView having run.
     */
    private PlayVideoView playView = null;
    private DragFrameLayout dragLayout;
    private String videoPath;
    private String videoUrl;
    /**
     * Multiplied by 1000 before it reaches the player, so 3 becomes 3000.
     */
    private long startPosition = 0;
    private int keyId = 0;
    /**
     * True when initParams enabled mute-play. release uses it to turn mute-play off just once.
     */
    private boolean mutPlay = false;

    public ShortVideoPlayView() {
        super();

        setLayoutId(R.layout.short_video);
    }

    public static ShortVideoPlayView newInstance(BaseActivity activity) {
        ShortVideoPlayView res = new ShortVideoPlayView();
        res.setActivity(activity);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        playView = (PlayVideoView) rootView.findViewById(R.id.play_view);
        // The player gets a source only when both path and URL are non-empty; otherwise it is left
        // without one.
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoUrl)) {
            playView.setVideo(videoPath, videoUrl, startPosition * 1000, new OnPlayFinishListener() {
                @Override
                public void onFinish() {
                    videoActivity.finish();
                }
            });
        }

        playView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Actions are offered only once the video manager reports a status above 0 for
                // this key. The long press is consumed either way.
                if (videoActivity != null
                        && videoActivity.getMainApp().getShortVideoManager().getVideo(keyId).getStatus() > 0) {
                    IndexedMap<Integer, String> indexedMap = new IndexedMap<>();

                    // Index 0 (forward) is always listed; index 1 (save) only when the local file
                    // is valid. The item click handler relies on these same keys.
                    indexedMap.put(0, videoActivity.getString2(R.string.transmit));
                    if (FileUtils.isValid(videoPath)) {
                        indexedMap.put(1, videoActivity.getString2(R.string.save_to_phone));
                    }
                    new Dialog.DialogBuilder(videoActivity)
                            .setStyle(2)
                            .setItems(indexedMap)
                            .setOnItemClickListener(new Dialog.ItemClickListener() {
                                @Override
                                public void onItemClick(int itemIndex) {
                                    if (itemIndex == 0) {
                                        ActivitySwitcher.openSelectMember(videoActivity, TransponderMsgItem.getTransponderMsgItem(
                                                videoActivity, TransponderMsgItem.getVideoTransmit(keyId)));
                                    }
                                    else if (itemIndex == 1) {
                                        // Save hands the file at videoPath to the media scanner
                                        // and then shows the success toast, without checking any
                                        // result.
                                        FileIntentUtil.notifyMediaScanner(videoActivity, new File(videoPath));
                                        videoActivity.showToastRes(R.string.copy_success2);
                                    }
                                }
                            })
                            .show();
                }
                return true;
            }
        });

        dragLayout = (DragFrameLayout) rootView.findViewById(R.id.drag);
        dragLayout.setDragScale(true);
        dragLayout.setListener(new DragFrameLayout.DragListener() {
            @Override
            public boolean canDrag(View interceptView) {
                // Only LinearLayout views start a drag; other views keep their touches.
                return interceptView instanceof LinearLayout;
            }

            @Override
            public void onDragStart() {
                if (playView != null)
                    playView.onDragStart();
            }

            @Override
            public void onDismiss() {
                videoActivity.finish();
                // The transition is set right after finish so that the dismiss uses these
                // animations.
                videoActivity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
            }
        });

        // Requests this key's video after all views exist, so progress callbacks find playView
        // set.
        videoActivity.getMainApp().getShortVideoManager().requestVideo(videoActivity, keyId);
        return rootView;
    }

    @Override
    public void onResume() {

        playView.resume();
        super.onResume();

    }

    @Override
    public void onPause() {

        playView.pause();
        super.onPause();
    }

    public void initParams(String videoPath, String videoUrl, int keyId, long startPosition, boolean isMutPlay) {
        this.videoPath = videoPath;
        this.videoUrl = videoUrl;
        this.startPosition = startPosition;
        this.keyId = keyId;
        TaltevanLog.wtf("shortVideo", "测试 ShortVideoPlayView(initParams) : isMutPlay=" + isMutPlay);
        this.mutPlay = isMutPlay;

        // A missing local file starts a download for this key. Its progress comes back through the
        // message 45 handler.
        if (!FileUtils.fileExists(videoPath)) {
            TaltevanLog.info("shortVideo", "ShortVideoPlayView(initParams) : mKeyId=" + this.keyId);
            videoActivity.getMainApp().getShortVideoManager().startDownload(videoActivity, this.keyId);
        }

        if (mutPlay) {
            MutPlayHelper.setMutPlay(videoActivity, true);
        }
    }

    public boolean isMutPlay() {
        return mutPlay;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Rebinds only when the activity changes. The activity must be a ShortVideoPlayActivity,
        // or the cast throws.
        if (videoActivity != activity) {
            super.setActivity(activity);
            videoActivity = (ShortVideoPlayActivity) activity;
        }
    }

    @Override
    protected void registerHandlers() {
        registerHandler(45, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                ChatSyncMessage coreMsg = ChatSyncMessage.fromBundle(msg.getData());
                switch (coreMsg.getSubCMD()) {
                    case 0:
                        // The chat id field carries the video key here, so messages for other
                        // videos are ignored.
                        if (coreMsg.getChatId() == keyId) {
                            int process = coreMsg.getFlags();
                            int state = coreMsg.getChatType();
                            // Chat type carries the download state and flags carry the progress.
                            // State 2 forwards progress, state 1 signals completion, and any other
                            // state is ignored.
                            boolean isDownloading = (state == 2) ? true : false;
                            TaltevanLog.info("shortVideo", "ShortVideoPlayView(onBackGroundMsg) : state=" + state + ",process=" + process);
                            if (isDownloading)
                                playView.setProcess(process);
                            else if (state == 1) {
                                playView.onDownloadComplete();
                            }
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void release() {

        if (playView != null) {
            playView.release();
        }
        if (mutPlay) {
            MutPlayHelper.setMutPlay(videoActivity, false);
        }
        // Cleared so that a second release does not switch mute-play off again.
        mutPlay = false;
        super.release();
    }
}
