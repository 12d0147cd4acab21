package com.taltevan.widget.edmodo.cropper.cropwindow;

/**
 * The crop window itself is the served cropper library's overlay (inside CropImageView); this
 * holds the listener through which CropImageView reports that the user moved it.
 */
public final class CropOverlayView {

    /** a() runs each time the user lets go of the crop window. */
    public interface a {
        void a();
    }

    private CropOverlayView() {
    }
}
