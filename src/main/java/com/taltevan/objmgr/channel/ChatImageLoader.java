/*
 * Keeps a list of chat images that match a keyword. The list is filled page by page through
 * sub-command 70 requests, or all at once through sub-command 71 requests, both registered on the
 * activity. Replies are handled only once registerHandler has attached the command-7 listener.
 * That listener updates the list, the paging cursor (the chatSeq and picIdx of the last received
 * image) and the loading and end flags, then notifies "notify_data_list" and reports a state to
 * the listener. loadInitial may start a timer that falls back to a full refresh, and each reply
 * cancels that timer.
 */
package com.taltevan.objmgr.channel;

import android.os.Build;
import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.objects.ChatImage;
import com.taltevan.processPM.ProcessMessage;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Observable manager that loads chat images page by page.
 <br>listen to: "notify_data_list" for data change</br>
 */
public class ChatImageLoader extends ObservableManager {
    private String keyword = "";
    private ArrayList<ChatImage> images = null;
    private ArrayList<String> imageKeys = null;
    private Timer timer;
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * chatSeq and picIdx form the paging cursor and are both 0 before any page arrives. pageSize
     * is the size asked for by the latest page request, and it is compared with the length of the
     * reply to detect the end.
     */
    private int chatSeq = 0, picIdx = 0, pageSize = -1;
    /**
     * refreshMode is the mode sent with loadMore requests, and loadMode is the one sent with the
     * first page request.
     */
    private byte refreshMode = 1, loadMode = 3;
    private StateListener listener;
    private ArrayList<String> imageUrls;

    public ChatImageLoader() {
        images = new ArrayList<>();
        imageKeys = new ArrayList<>();
        imageUrls = new ArrayList<>();
    }

    public void loadInitial(final BaseActivity activity) {
        // Status 0 takes the refresh path with page size -1 instead of paging, and no fallback
        // timer is started on that path.
        if (MainApp.getInstance().getNetworkStatus().getStatus() == 0) {
            sendRefreshRequest(activity, -1);
        } else {
            sendLoadRequest(activity, 60, 0, 0, loadMode);
            // falls back to a full refresh if no page arrives within 30 seconds
            cancelTimeout();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Activity.isDestroyed exists only from API 17, so older devices send the
                    // fallback refresh without that check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!activity.isDestroyed()) {
                            sendRefreshRequest(activity, -1);
                        }
                    } else {
                        sendRefreshRequest(activity, -1);
                    }
                }
            }, 30000);
            // loading is set only on the paging path, and replies to either request clear it.
            loading = true;
        }
    }

    private void sendLoadRequest(BaseActivity activity, int pageSize, int chatSeq, int picIdx, byte mode) {
        // Stored so the reply handler can tell a short page, which marks the end of the list, from
        // a full one.
        this.pageSize = pageSize;
        ProcessMessage request = ProcessMessage.create(70);
        request.setKeyword(keyword);
        request.setPageSize(pageSize);
        request.setChatSeq(chatSeq);
        request.setPicIdx(picIdx);
        request.setMode(mode);
        activity.registerProcessMessage(request);
    }

    public void loadMore(BaseActivity activity) {
        if (MainApp.getInstance().getNetworkStatus().getStatus() == 0) {
            activity.showToastRes(R.string.fail_to_connect_net_and_try_again);
        } else {
            // Continues from the cursor left by the previous reply, 30 items at a time. With a
            // cursor still at 0,0, the reply replaces the list instead of extending it.
            sendLoadRequest(activity, 30, chatSeq, picIdx, refreshMode);
            loading = true;
        }
    }

    /**
     * Asks for the whole keyword-matching list in one reply, and both callers pass -1 as numItems.
     * Neither pageSize nor the cursor is changed.
     */
    private void sendRefreshRequest(BaseActivity activity, int numItems) {
        ProcessMessage request = ProcessMessage.create(71);
        request.setKeyword(keyword);
        request.setPageSize(numItems);
        activity.registerProcessMessage(request);
    }

    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void registerHandler(BaseActivity activity) {
        activity.registerCmdListener(7, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ProcessMessage gc = ProcessMessage.fromBundle(msg.getData());
                switch (gc.getSubCMD()) {
                    case 70:
                        // next page, continuing after the last received image
                        cancelTimeout();
                        loading = false;
                        ArrayList<ChatImage> items = gc.getChatImages();
                        if (!items.isEmpty()) {
                            // A cursor of 0,0 marks a first page, so it replaces whatever a
                            // previous load or refresh left in the list. Any other cursor appends.
                            if (!images.isEmpty() && chatSeq == 0 && picIdx == 0) {
                                images.clear();
                            }
                            images.addAll(items);
                            ChatImage lastItem = items.get(items.size() - 1);
                            // The last image becomes the cursor for the next loadMore. For
                            // example, items ending with chatSeq 42 and picIdx 3 make the next
                            // request ask for 30 items after 42/3.
                            chatSeq = lastItem.getChatSeq();
                            picIdx = lastItem.getPicIdx();
                            assignHeaderIds();
                            notifyObservers("notify_data_list");
                        }
                        // A page shorter than the requested size ends paging, for example 12 items
                        // after a request for 30. An empty page also ends it and leaves the list
                        // untouched.
                        if (items.size() < pageSize) {
                            endReached = true;
                        }
                        if (listener != null) {
                            // After a page reply, state 2 reports an empty list and state 3 a
                            // non-empty one.
                            listener.onStateChanged(images.isEmpty() ? 2 : 3);
                        }
                        break;
                    case 71:
                        // full list replacing the current one
                        cancelTimeout();
                        loading = false;
                        // A full refresh always ends paging, even when it brings no items.
                        endReached = true;
                        ArrayList<ChatImage> list = gc.getChatImages();
                        if (!list.isEmpty()) {
                            images.clear();
                            images.addAll(list);
                            assignHeaderIds();
                            notifyObservers("notify_data_list");
                        }
                        if (listener != null) {
                            // An empty list after a refresh is reported as state 1 rather than 2,
                            // so the listener can tell which kind of reply produced it.
                            listener.onStateChanged(images.isEmpty() ? 1 : 3);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Gives each image the position of its combine() string in imageKeys, so images sharing a
     * string share a header id. Ids follow first appearance and persist across calls until reset
     * clears imageKeys; for example, strings A, B, A give ids 0, 1, 0.
     */
    private void assignHeaderIds() {
        for (ChatImage image : images) {
            String header = image.combine();
            if (!imageKeys.contains(header)) {
                imageKeys.add(header);
                image.setHeader_id(imageKeys.size() - 1);
            } else {
                image.setHeader_id(imageKeys.indexOf(header));
            }
            image.setHeader_name(header);
        }
    }

    /**
     * With main set, rebuilds the URL list from the loaded images in list order. Otherwise the
     * field refers to the caller's preview list itself, so later changes made through either
     * reference are seen by both.
     */
    public void updateImageUrls(boolean main, ArrayList<String> preview) {
        if (main) {
            imageUrls.clear();
            for (int i = 0; i < images.size(); i++) {
                ChatImage image = images.get(i);
                imageUrls.add(image.getUrl());
            }
        } else {
            imageUrls = preview;
        }
    }

    @Override
    public void reset() {
        super.reset();
        cancelTimeout();
        images.clear();
        com.nostra13.universalimageloader.core.b.d.b.clear();
        imageKeys.clear();
        endReached = false;
        imageUrls.clear();
        // Observers are told after everything is cleared, so attached views redraw as empty.
        notifyObservers("notify_data_list");
    }

    public ArrayList<ChatImage> getImages() {
        return images;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Collects the URLs of checked images in list order, giving an empty list when none are
     * checked.
     */
    public ArrayList<String> getCheckedUrls() {
        ArrayList<String> list = new ArrayList<>();
        for (ChatImage image : images) {
            if (image.isCheck()) {
                list.add(image.getUrl());
            }
        }
        return list;
    }

    public void uncheckAll() {
        for (ChatImage image : images) {
            image.setCheck(false);
        }
    }

    public boolean isEndReached() {
        return endReached;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    /** Lists (a chat's messages) redrawn whenever the image list changes. */
    private final ArrayList<com.taltevan.objmgr.HistoryDataMgr.ObjectListener> observers = new ArrayList<>();

    /**
     * Each listener is added at most once, judged by equals.
     */
    public void addObserver(com.taltevan.objmgr.HistoryDataMgr.ObjectListener adapter) {
        if (!observers.contains(adapter)) {
            observers.add(adapter);
        }
    }

    public void removeObserver(com.taltevan.objmgr.HistoryDataMgr.ObjectListener adapter) {
        observers.remove(adapter);
    }

    @Override
    public void notifyObservers(String key, boolean state) {
        super.notifyObservers(key, state);
        for (com.taltevan.objmgr.HistoryDataMgr.ObjectListener adapter : observers) {
            adapter.invalidateViews();
        }
    }
}
