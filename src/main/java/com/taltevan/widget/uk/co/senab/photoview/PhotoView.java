package com.taltevan.widget.uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taltevan.adapter.DownloadCallback;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable image of the photo screens: the served PhotoView library's view (pinch and
 * double-tap zoom, pan). setOnImageEventOccurListener reports a single tap on the view as onCancel,
 * which the screens take as "close", and a pinch zoom as onStart.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImageEventOccurListener(final DownloadCallback listener) {
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onCancel();
            }
        });
        setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                listener.onStart();
            }
        });
    }
}
