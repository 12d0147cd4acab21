/*
 * Hosts a WebView that fills this LinearLayout and, when enabled, adds a single "save image" entry
 * to the long-press context menu. The constructors cast the context to BaseActivity, which
 * registers this layout for context menus. When the menu is built, the WebView's hit-test result
 * decides whether the entry appears. On click, the hit-test extra is read again and handed to the
 * ImageSaveListener.
 */
package com.taltevan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebView;
import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class CCWebView extends LinearLayout {
    /**
     * Receives the hit-test extra string of the long-pressed image; it is supplied through
     * setOnImageSaveListener.
     */
    interface ImageSaveListener {
        void onSave(String extra);
    }

    private BaseActivity activity = null;
    private WebView webView = null;
    private MenuItem.OnMenuItemClickListener menuItemClickListener = null;

    private boolean enableSaveImage = false;
    private ImageSaveListener imageSaveListener = null;

    public CCWebView(Context context) {
        super(context);
        // Throws ClassCastException if the context is not a BaseActivity; the other constructors
        // do the same.
        init((BaseActivity) context);
    }

    public CCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((BaseActivity) context);
    }

    public CCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((BaseActivity) context);
    }

    private void init(BaseActivity context) {
        this.activity = context;
        webView = new WebView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        webView.setLayoutParams(lp);
        addView(webView);
        // This layout is registered, rather than the inner WebView, so that this class's
        // onCreateContextMenu builds the menu on a long press.
        context.registerForContextMenu(this);
        // One listener is shared by every menu this view builds; it queries the hit test when the
        // item is clicked, not when the menu is created.
        menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (imageSaveListener != null) {
                    imageSaveListener.onSave(result.getExtra());
                }
                // The click counts as handled even when no listener is set.
                return true;
            }
        };
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        if (enableSaveImage) {
            final WebView.HitTestResult result = webView.getHitTestResult();
            int type = result.getType();
            // The entry is added only when the hit target has a non-empty extra and is an image or
            // an image inside a link.
            if (!TextUtils.isEmpty(result.getExtra()) && (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView
                    .HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                menu.add(0, 0, 0, activity.getString2(R.string.save_image)).setOnMenuItemClickListener(menuItemClickListener);
            }
        }
    }

    /**
     * 是否启动图片长按保存功能
     *
     * @param isEnable true：启动；false：禁止
     */
    public void setIsEnableSaveImage(boolean isEnable) {
        enableSaveImage = isEnable;
    }

    public void setOnImageSaveListener(ImageSaveListener listener) {
        imageSaveListener = listener;
    }

    public WebView getWebView() {
        return webView;
    }
}
