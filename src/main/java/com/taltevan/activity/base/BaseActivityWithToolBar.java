/*
 * Builds a screen with a toolbar on top for subclasses. setupToolbar inflates the toolbar layout
 * and caches its child views. setToolbarContent then places a BaseView's view below the toolbar,
 * makes the whole layout the content view, turns on the home/up button and notifies the current
 * view that layout is done. The paired setters each show one toolbar element and set its text or
 * image. Menu selections go to currentView first, and android.R.id.home falls back to
 * onHomeSelected. Every setter dereferences views cached by setupToolbar, so it must have run
 * before any of them.
 */
package com.taltevan.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.misc.BackListener;
import com.taltevan.view.BaseView;
import com.taltevan.widget.HeadMenu;

import im.taltevan.R;

/**
 *包含toolbar的模板activity
 */
public abstract class BaseActivityWithToolBar extends BaseActivityProxy {
    private TextView leftRedBgTextView;
    private RelativeLayout innerLayout;
    private Toolbar toolbar;
    private TextView leftText;
    private TextView secondTitle;
    private ImageView leftIcon = null;
    private ImageView rightIcon = null;
    protected RelativeLayout toolbarLayout;
    protected HeadMenu headMenu = null;
    private RelativeLayout titleHintLayout;
    private ImageView titleNewLabelHint;
    private BackListener backListener = null;
    private ImageView titleHintIcon = null;

    @Override
    public void setupToolbar(Bundle savedInstanceState) {
        // Inflated with a null parent, so the root stays detached until setToolbarContent adds the
        // content and passes it to setContentView.
        toolbarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_toolbar, null);
        toolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);

        innerLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.toolbar_inner_layout);

        leftRedBgTextView = (TextView) toolbarLayout.findViewById(R.id.toolbar_left_redbg_textview);

        leftText = (TextView) toolbarLayout.findViewById(R.id.txt_toolbar_left);

        leftIcon = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_left);
        secondTitle = (TextView) toolbarLayout.findViewById(R.id.tv_second_title);
        rightIcon = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_right);
        secondTitle = (TextView) toolbarLayout.findViewById(R.id.tv_second_title);

       titleHintLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rlTitleHint);

         titleHintIcon = (ImageView) toolbarLayout.findViewById(R.id.iv_title_hint);
        titleNewLabelHint = (ImageView) toolbarLayout.findViewById(R.id.ivTitleNewLabelHint);

        // The toolbar title starts empty before it becomes the support action bar, so nothing
        // shows until setToolbarTitle or setTitle fills it.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

    }

    /**
     * 设置toolbar内容
     */
    protected void setToolbarContent(BaseView contentViewProxy) {
        // headMenu must exist before the options menu is created, because onCreateOptionsMenu only
        // inflates head menu buttons when headMenu is non-null.
        initHeadMenu();
        // The content view is created with no parent, so getView below returns a view that can
        // still be added to toolbarLayout.
        contentViewProxy.onCreateView(getLayoutInflater(), null, null);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Keeps the content under the toolbar inside the RelativeLayout root, using the id the
        // toolbar has in the inflated layout.
        contentLayoutParams.addRule(RelativeLayout.BELOW, toolbar.getId());


        toolbarLayout.addView(contentViewProxy.getView(), contentLayoutParams);

        // The content is added before setContentView, so the screen is attached with the toolbar
        // and the content in place together.
        setContentView(toolbarLayout);

        setStatusBarColor(R.color.background_head_bar);
        assignView(contentViewProxy);


        // Has an effect only when a support action bar exists, which setupToolbar provides through
        // setSupportActionBar.
        setActionBarEnabled(true);

        afterLayout();


    }

    /**
     * Builds the head menu only when the subclass enables it. Its item selections are routed into
     * onOptionsItemSelected, the same path as action bar items.
     */
    private void initHeadMenu() {
        if (isHeadMenuEnabled()) {
            headMenu = new HeadMenu(new HeadMenu.ItemSelectListener() {

                @Override
                public void onItemSelected(MenuItem item) {
                    onOptionsItemSelected(item);
                }
            });
            // Runs after headMenu is assigned, so subclass code here can call headMenu.setItem
            // without a null check.
            initHeadMenuButtons();
        }
    }

    /**
     * Decides whether initHeadMenu creates headMenu and whether onCreateOptionsMenu inflates the
     * head menu buttons.
     */
    protected abstract boolean isHeadMenuEnabled();

    /**
     * Called only when isHeadMenuEnabled returns true, right after headMenu is created.
     */
    protected abstract void initHeadMenuButtons();


    private void afterLayout() {

        currentView.onLayoutDone();


    }

    /**
     * Sets the up indicator, the home button and the home display to the same value, and does
     * nothing when no support action bar is set.
     */
    private void setActionBarEnabled(boolean set) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(set);
            actionBar.setHomeButtonEnabled(set);
            actionBar.setDisplayShowHomeEnabled(set);
        }
    }




    /**
     * Makes the hint icon visible before setting its image. Only titleHintIcon is touched, not the
     * surrounding titleHintLayout.
     */
    public void setTitleHintImage(int imgRes) {
        setTitleHintVisible(true);
        titleHintIcon.setImageResource(imgRes);
    }

    public void setTitleHintVisible(boolean set) {

        titleHintIcon.setVisibility(set ? View.VISIBLE : View.GONE);
    }


    public void setToolbarVisible(boolean set) {
        toolbar.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int res) {
        setToolbarTitle(getString2(res));
    }

    public void setToolbarTitle(String title) {
        // pageName keeps the raw title, while the toolbar shows the result of hashText(title).
        pageName = title;
        toolbar.setTitle(hashText(title));
    }



    /** The second title line, under the title. */
    public void setSubtitle(int res) {
        setSubtitle(getString2(res));
    }

    /**
     * Each setter of this kind shows its element before setting the content, so one call is enough
     * to display a text or an icon.
     */
    public void setSubtitle(String text) {
        setSubtitleVisible(true);
        secondTitle.setText(text);
    }

    public void setSubtitleVisible(boolean set) {
        secondTitle.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public void setLeftTextVisible(boolean set) {
        leftText.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public void setLeftText(int res) {
        setLeftText(getString(res));
    }

    public void setLeftText(String text) {
        setLeftTextVisible(true);
        leftText.setText(text);
    }

    public void setLeftIconVisible(boolean set) {
        leftIcon.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public void setLeftIcon(int res) {
        setLeftIconVisible(true);
        leftIcon.setImageResource(res);
    }



    public void setRightIconVisible(boolean set) {
        rightIcon.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public void setRightIcon(int res) {
        setRightIconVisible(true);
        rightIcon.setImageResource(res);
    }




    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getLeftText() {
        return leftText;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current view gets the first chance at every item. The home action runs only when the
        // view returns false, for example home pressed and the view unhandled leads to
        // onHomeSelected. The method then returns true for every item, including ones nobody
        // handled.
        boolean result = currentView.onOptionsItemSelected(item);

        if (!result) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onHomeSelected();
                    break;

            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (headMenu != null) {
            // The head menu layout is inflated and handed to headMenu only when the head menu is
            // enabled. Returning true lets the menu be shown.
            getMenuInflater().inflate(R.menu.head_menu_buttons, menu);
            headMenu.setMenu(menu);
        }
        return true;
    }

    public void setLeftRedBgVisible(boolean set) {
        leftRedBgTextView.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    public void setLeftRedBgText(String text) {

        setLeftRedBgVisible(true);
        leftRedBgTextView.setText(text);
    }

    public HeadMenu getHeadMenu() {
        return headMenu;
    }

    /**
     * Unlike onOptionsItemSelected, this skips currentView and returns false for every item except
     * home. A subclass that overrides onOptionsItemSelected with it bypasses the view.
     */
    public boolean handleMenuItem(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeSelected();
                handled = true;
                break;
        }

        return handled;
    }


    /**
     * A click on the toolbar is forwarded to the current view's onToolbarClick.
     */
    protected void initBackListener() {
        setBackListener(new BackListener() {
            @Override
            public void onBackClick() {
                currentView.onToolbarClick();
            }
        });
    }

    /**
     * Clicks anywhere on the toolbar view call the stored listener. A later call replaces both the
     * listener and the click handler.
     */
    public void setBackListener(BackListener listener) {
        this.backListener = listener;
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                backListener.onBackClick();

            }
        });
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
