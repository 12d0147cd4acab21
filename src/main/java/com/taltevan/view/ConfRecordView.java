/*
 * Shows the conference records as a pull-to-refresh list backed by the list manager's conference
 * collection, and opens a member-detail dialog when a record is tapped. setActivity wires the
 * manager, adapter and the two timeout tasks, and onCreateView builds the list, starts the spinner
 * and arms a 5-second connect timeout. Replies arrive through the handler for command 14:
 * sub-command 17 ends list loading and cancels the connect timeout, and 18 fills the member
 * details and cancels the member-list timeout. If a reply is late, RefreshHandler hides the
 * spinner and shows a network-failure toast. Scrolling to the end loads further pages.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ConfRecordActivity;
import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.adapter.ConferenceAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objects.CounterItem;
import com.taltevan.objmgr.channel.ConfListManager;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.serialization.selectMember.CreateRTVConferenceItem;
import com.taltevan.viewData.ViewDataStyle;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.lang.ref.WeakReference;

/**
 * 会议记录
 */
@ViewLayoutId(R.layout.conference_view)
public class ConfRecordView extends BaseView {
    /**
     * Same object as baseActivity, kept with its concrete type so activity-specific calls such as
     * getString2 and showToast can be made without casting.
     */
    private ConfRecordActivity confActivity;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recordList;
    private RelativeLayout emptyHintLayout;
    private FloatingActionButton createConfButton;
    private TextView createConfText;

    //连接服务超时
    private Runnable connectTimeoutTask = null;
    //与会人查看失败超时
    private Runnable listTimeoutTask = null;
    //处理没有网络显示菊花图
    private RefreshHandler refreshHandler = null;
    /**
     * Created on the first member-list reply and reused for every later one.
     */
    private ConfDetailDialogView detailDialog;
    private LinearLayoutManager layoutManager;
    /**
     * Updated on each scroll, then compared with the item count when scrolling stops to decide
     * whether the last row is on screen.
     */
    private int lastVisiblePosition = 0;
    private boolean loadingFlag = false;
    private ConferenceAdapter recordAdapter;
    private ConfListManager confManager;
    /**
     * Index into the manager's conference collection, used with valueAt; it is read again when the
     * member-list reply arrives to get the joined flag.
     */
    private int selectedPosition;//选中的会议是会议列表中的第几个

    public static ConfRecordView create(BaseActivity activity) {
        ConfRecordView view = new ConfRecordView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        // Throws ClassCastException unless the hosting activity is a ConfRecordActivity.
        this.confActivity = (ConfRecordActivity) activity;
        confManager = this.confActivity.getMainApp().getConfListManager();
        recordAdapter = new ConferenceAdapter(this.confActivity, confManager);
        // The manager receives the list replies through the activity's handlers, so registration
        // must happen before any requestConfList call.
        confManager.registerHandlers(this.confActivity);

        // Fires 5 seconds after the view is built unless a list reply (sub-command 17) removes it
        // first; message 0 shows the empty hint as well as the failure toast.
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(0);
                }
            }
        };
        // Armed on each record tap and removed by the member-list reply (sub-command 18); message
        // 1 only hides the spinner and shows the toast.
        listTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // The null check matters after release(), which clears refreshHandler while a
                // posted task may still be queued, so a late run does nothing.
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(1);
                }
            }
        };
        // The no-argument Handler constructor binds to the looper of the calling thread, so
        // setActivity is expected to run on the main thread.
        refreshHandler = new RefreshHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_list);
        recordList = (RecyclerView) rootView.findViewById(R.id.rv_content);
        createConfButton = (FloatingActionButton) rootView.findViewById(R.id.btn_conf_create);
        emptyHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        createConfText = (TextView) rootView.findViewById(R.id.tv_create_conf);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        layoutManager = new LinearLayoutManager(baseActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        recordList.setAdapter(recordAdapter);

        // Each change to the conference list redraws every row; the per-item callback is left
        // empty.
        confManager.addListener("notify_conf_list", new DeviceListListener() {
            @Override
            public void onChanged(boolean firstChange) {
                recordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int errorCode, int subCMD, String errorMsg) {

            }
        });

        // The timeout starts before the first request goes out; onResume sends that request.
        refreshHandler.postDelayed(connectTimeoutTask, 5000L);
        setLoading(true);
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the sequence makes the request start from the first page, whereas scroll
        // paging calls requestConfList without a reset to fetch the next page.
        confManager.resetSeq();
        confManager.requestConfList(confActivity);
    }

    private void bindListeners(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                confManager.resetSeq();
                confManager.requestConfList(confActivity);
            }
        });

        createConfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only result 0 opens member selection for a new conference, and result 2 shows a
                // busy toast. Any other result does nothing here.
                int result = confActivity.getMainApp().getRtvStateMgr().checkEnterResult(confActivity, null, 1);
                if (result == 0) {
                    ActivitySwitcher.openSelectMember(confActivity, new CreateRTVConferenceItem());
                } else if (result == 2) {
                    confActivity.showToast(confActivity.getString2(R.string.rtv_is_busy));
                }
            }
        });

        recordAdapter.setItemListener(new ClickableRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tap starts the spinner, stores the index for the reply handler, sends a
                // member-list request (sub-command 18) for that conference id, and arms the
                // 5-second member-list timeout.
                setLoading(true);
                selectedPosition = position;
                // position is used directly as the index into the conference collection, so it
                // relies on the adapter showing conferences in that same order.
                ViewDataStyle viewData = confManager.getConfs().valueAt(selectedPosition);
                RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(18);
                pm.setValue(viewData.getConfId());
                confActivity.registerProcessMessage(pm);
                refreshHandler.postDelayed(listTimeoutTask, 5000L);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        createConfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10071, 0);
                // Passes the same arguments (null, 1) as the entry check in the create button.
                confActivity.getMainApp().getRtvStateMgr().createOrEnterChannel(confActivity, null, 1);
            }
        });

        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                // Paging runs only when scrolling has stopped and the last visible row is the
                // adapter's last item. For example, with 20 conferences and lastVisiblePosition
                // 19, 19+1 equals 20, so the next page is requested.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&lastVisiblePosition+1==recordAdapter.getItemCount()){
                    // A list with fewer than 20 entries is treated as complete, so no more pages
                    // are requested.
                    if(confManager.getConfs().size()>=20){
                        confManager.requestConfList(confActivity);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void setLoading(boolean show) {
        if (show) {
            // Turning the spinner on is posted to the layout's queue so it runs after the current
            // layout pass. Calling setRefreshing directly from onCreateView may not display it,
            // while turning it off needs no delay.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void setEmptyHintVisible(boolean flag) {
        if (flag) {
            emptyHintLayout.setVisibility(View.VISIBLE);
        } else {
            emptyHintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerHandlers() {
        // Command 14 carries real-time voice replies, and any of them stops the spinner first.
        registerHandler(14, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                setLoading(false);
                RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // 会议成员列表
                    case 18:
                        if (refreshHandler != null) {
                            // Cancels the member-list timeout that was armed in onItemClick.
                            refreshHandler.removeCallbacks(listTimeoutTask);
                        }
                        if(detailDialog==null){
                            detailDialog = ConfDetailDialogView.newInstance(confActivity, confManager);
                        }

                        int confId = pm.getConfId(0);
                        // The joined flag comes from the record stored at tap time, while the
                        // conference id and members come from the reply's first entry (index 0).
                        int joinedFlag = confManager.getConfs().valueAt(selectedPosition).getJoinedFlag();
                        int memberCount = pm.getMemberCount(0);
                        // Clearing the details first stops members from a previously opened
                        // conference from appearing; getOrCreateDetail lets existing objects be
                        // reused as the map is refilled.
                        confManager.getConfDetails().clear();

                        for (int i = 0; i < memberCount; i++) {
                            int uid = pm.getMemberId(0, i);
                            CounterItem item = confManager.getOrCreateDetail(uid);
                            item.setName(pm.getMemberName(0, i));
                            item.setStatus(pm.getMemberStatus(0, i));
                            confManager.getConfDetails().put(uid, item);
                        }

                        // The detail view is filled first, then shown inside a new dialog of style
                        // 2 on each reply.
                        detailDialog.showDetail(joinedFlag, confId);
                        new Dialog.DialogBuilder(confActivity).setStyle(2).
                                setContentView(detailDialog.getView()).show();

                        break;
                    case 20:
                        // Sub-command 20 refetches the list from the current sequence, whereas
                        // sub-command 2 resets it and reloads from the first page.
                        confManager.requestConfList(confActivity);
                        break;
                    case 2:
                        confManager.resetSeq();
                        confManager.requestConfList(confActivity);
                        break;
                    // 会议列表返回
                    case 17:
                        // The empty state depends on dataFlag. With no conferences and dataFlag 0
                        // only the empty hint is shown; with no conferences and a nonzero dataFlag
                        // the create button is made visible and the hint is hidden. With any
                        // conferences present, the hint is hidden.
                        int dataFlag = pm.getDataFlag();
                        int itemCount = confManager.getConfs().size();
                        if(itemCount==0&&dataFlag!=0){
                            createConfButton.setVisibility(View.VISIBLE);
                        }
                        setEmptyHintVisible(itemCount==0&&dataFlag==0);
                        if (refreshHandler != null) {
                            // A list reply means the connection answered, so the connect timeout
                            // is cancelled.
                            refreshHandler.removeCallbacks(connectTimeoutTask);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void release() {
        // Nulling the tasks and the handler turns any still-queued timeout task into a no-op,
        // because each task checks refreshHandler before sending.
        super.release();
        confManager.release();
        connectTimeoutTask = null;
        listTimeoutTask = null;
        refreshHandler = null;
    }
    
    /**
     * The handler is static and holds the view only through a WeakReference, so queued messages do
     * not keep a released view alive.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<ConfRecordView> viewRef;

        RefreshHandler(ConfRecordView v) {
            viewRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConfRecordView recordView = viewRef.get();
            if (recordView != null) {
                switch (msg.what) {
                    // Case 0 has no break and falls into case 1. A connect timeout therefore shows
                    // the empty hint and then also hides the spinner and shows the toast.
                    case 0:
                        recordView.setEmptyHintVisible(true);
                    case 1:
                        recordView.setLoading(false);
                        recordView.confActivity.showToast(recordView.confActivity.getString2(R.string.fail_to_connect_net_please_try_again));
                        break;
                    default:
                        break;
                }
            } else {
                // Once the view has been collected, the remaining queued callbacks and messages
                // are dropped.
                removeCallbacksAndMessages(null);
            }
        }
    }
}
