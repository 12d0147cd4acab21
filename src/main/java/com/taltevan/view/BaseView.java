package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.widget.menu.BasePopupMenu;

/**
 * The view contract: a BaseView is the content controller of one screen (or of one page of a
 * pager); it is no Fragment, the activity drives it.
 * - Creation: XView.newInstance(activity) / XView.create(activity) does new XView() and then
 *   setActivity(activity), the one attach method. setActivity stores baseActivity and calls the
 *   registerHandlers() hook, where a view calls registerHandler(cmd, handler) for the process
 *   messages it wants (they go to baseActivity.registerCmdListener and stop after
 *   unregisterHandlers()). An override sets its own typed activity field, before super.setActivity
 *   when registerHandlers needs it.
 * - Layout: @ViewLayoutId(R.layout.x) on the class, or setLayoutId(id) in the constructor, the one
 *   layout setter. onCreateView(inflater, container, state) inflates it once into rootView, the one
 *   root-view field, and returns it; overrides call super first, bind their views from rootView
 *   and return rootView. getView() is rootView.
 * - Who creates the view (the activity's setToolbarContent/showView, a pager page factory) calls
 *   onCreateView, adds getView() to its window, then onLayoutDone(): the view is ready (isReady())
 *   and initData() runs once. A view shown in a dialog or as a page makes itself with initView().
 * - The activity forwards its life cycle: onStart -> onStart(); onResume -> show() then onResume();
 *   onPause -> hide() then onPause(); onStop -> onStop(); onDestroy -> onDestroy(), which drops the
 *   handlers and calls onDestroyView(). When the activity releases its content for good
 *   (backWithRelease, release on switch-out) it calls release(). show() marks the view showing,
 *   calls onShow() and then refreshView(); isActive() holds from show() to hide(), isFirstShow()
 *   until the first show() has run.
 *   A ViewPager page gets onShow()/onResume() when it becomes current and onHide() when it leaves.
 * - Menu and toolbar: onOptionsItemSelected(item) (true = handled), onToolbarClick().
 * Hooks a view overrides: registerHandlers, onActivityAttached, initData, onShow, onHide, onStart,
 * onResume, onPause, onStop, refreshView, release, onDestroyView, onDestroy, onClickView (clicks on
 * the layout's views with an id, wired by onCreateView only for a view that overrides it).
 */
@SuppressLint("ValidFragment")
public class BaseView {

    protected BaseActivity baseActivity = null;
    protected View rootView = null;
    /** The popup menu a view has open, dismissed when the view is destroyed. */
    protected BasePopupMenu popupMenu = null;
    private int layoutId = 0;

    private boolean ready = false;
    private boolean showing = false;
    private boolean shownOnce = false;
    private boolean handlersOn = true;
    private ViewToast toast = null;

    /** The one attach method; attaching the same activity again registers no handler twice. */
    public void setActivity(BaseActivity activity) {
        boolean again = this.baseActivity == activity;
        this.baseActivity = activity;
        handlersOn = true;
        if (!again) {
            registerHandlers();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /** A plain page that shows only a layout (a pager's empty page). */
    protected static BaseView createView(BaseActivity activity, int layoutId) {
        BaseView view = new BaseView();
        view.setLayoutId(layoutId);
        view.setActivity(activity);
        return view;
    }

    /** The one layout setter; wins over @ViewLayoutId. */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        if (layoutId == 0) {
            for (Class<?> c = getClass(); c != null && c != BaseView.class; c = c.getSuperclass()) {
                ViewLayoutId id = c.getAnnotation(ViewLayoutId.class);
                if (id != null) {
                    return id.value();
                }
            }
        }
        return layoutId;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null && getLayoutId() != 0) {
            if (inflater == null) {
                inflater = LayoutInflater.from(baseActivity);
            }
            rootView = inflater.inflate(getLayoutId(), container, false);
            if (overridesClickHook()) {
                wireClicks(rootView);
            }
        }
        return rootView;
    }

    /** Hook: a click on a view of the layout that has an id; wired only in views overriding it. */
    public void onClickView(View v) {
    }

    private boolean overridesClickHook() {
        try {
            return getClass().getMethod("onClickView", View.class).getDeclaringClass() != BaseView.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private void wireClicks(View v) {
        if (v.getId() != View.NO_ID && !(v instanceof AdapterView)) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    onClickView(clicked);
                }
            });
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                wireClicks(group.getChildAt(i));
            }
        }
    }

    public View getView() {
        return rootView;
    }

    /** Makes the view at once, for a view that is not an activity's content (a dialog, a page). */
    public void initView() {
        if (rootView == null && baseActivity != null) {
            onCreateView(LayoutInflater.from(baseActivity), null, null);
            onLayoutDone();
        }
    }

    /** Called by whoever created the view, once getView() is in its window. */
    public void onLayoutDone() {
        if (!ready) {
            ready = true;
            initData();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAttached() {
        return baseActivity != null;
    }

    // ---- process-message handlers ----

    /** Hook: register this view's handlers with registerHandler; runs in setActivity. */
    protected void registerHandlers() {
    }

    /** Hook: a view calls it once its own attach work is done. */
    protected void onActivityAttached() {
    }

    /** Registers a handler for PM command cmd on the activity, until unregisterHandlers(). */
    public void registerHandler(int cmd, final MessageHandlers.MessageHandler handler) {
        if (baseActivity == null || handler == null) {
            return;
        }
        baseActivity.registerCmdListener(cmd, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (handlersOn) {
                    handler.handleMessage(msg);
                }
            }
        });
    }

    /** Stops every handler this view registered. */
    public void unregisterHandlers() {
        handlersOn = false;
    }

    // ---- life cycle, driven by the activity ----

    /** The activity shows the view: onShow(), then refreshView(). */
    public void show() {
        showing = true;
        onShow();
        refreshView();
        shownOnce = true;
    }

    /** The activity hides the view. */
    public void hide() {
        onHide();
        showing = false;
    }

    /** True until the first show() has run (its onShow and refreshView still see true). */
    public boolean isFirstShow() {
        return !shownOnce;
    }

    /** True while the view is attached and shown (between show() and hide()). */
    public boolean isActive() {
        return baseActivity != null && showing;
    }

    public void initData() {
    }

    public void onShow() {
        showing = true;
    }

    public void onHide() {
        showing = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void refreshView() {
    }

    public void release() {
        unregisterHandlers();
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
        unregisterHandlers();
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        onDestroyView();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onToolbarClick() {
    }

    // ---- helpers ----

    public ViewToast getToast() {
        if (toast == null) {
            toast = new ViewToast();
        }
        return toast;
    }

    /** One toast per view: a new text replaces the one on screen. */
    public class ViewToast {
        private Toast shown = null;

        public void show(String text) {
            if (baseActivity == null) {
                return;
            }
            if (shown != null) {
                shown.cancel();
            }
            shown = Toast.makeText(baseActivity, text, Toast.LENGTH_SHORT);
            shown.show();
        }
    }
}
