/*
 * Adds preview settings to the picker options: whether the original option starts checked, whether
 * items can be selected, the top bar flag, and the cancel and preview texts. PhotoPreviewBuilder
 * adds these on top of the base builder. Its build returns whatever buildPhotoPreviewConfig
 * builds, which PhotoSendBuilder overrides in turn.
 */
package com.taltevan.viewData.picker;

import com.taltevan.core.MainApp;

import im.taltevan.R;

/**
 * 图片预览相关配置，包括顶底部导航条文字。
 *
 */
public class PhotoPreviewConfig extends ImageSendConfig{
    private boolean originalChecked;
    private boolean showTopBar;
    private boolean selectable;
    private String cancelText;
    private String previewText;

    public boolean getOriginalChecked() {
        return originalChecked;
    }

    public void setOriginalChecked(boolean originalChecked) {
        this.originalChecked = originalChecked;
    }

    public boolean getTopBar() {
        return showTopBar;
    }

    public void setTopBar(boolean showTopBar) {
        this.showTopBar = showTopBar;
    }

    /** Plain preview configs offer no photo editing; send configs may. */
    public boolean getShowEdit() {
        return false;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public static class PhotoPreviewBuilder extends ImageSendBuilder{
        // ”原图”是否已经选中
        private boolean originalChecked = false;
        /**
         * No with-method sets this, so built configs start with the top bar shown.
         */
        private boolean showTopBar = true;
        private boolean selectable = true;
        private String cancelText = MainApp.getInstance().getResString(R.string.cancel);
        private String previewText = MainApp.getInstance().getResString(R.string.preview);

        @Override
        public ImageSendConfig build(){
            // Overridden so that a chain of base-typed with-methods still ends in a
            // PhotoPreviewConfig, or in whatever a subclass's buildPhotoPreviewConfig returns.
            return buildPhotoPreviewConfig();
        }
        
        public PhotoPreviewBuilder() {
            super();
        }

        public PhotoPreviewBuilder withOriginalChecked(boolean originalChecked){
            this.originalChecked = originalChecked;
            return this;
        }

        public PhotoPreviewBuilder withSelectable(boolean selectable){
            this.selectable = selectable;
            return this;
        }

        public PhotoPreviewBuilder withCancelText(String cancelText){
            this.cancelText = cancelText;
            return this;
        }

        public PhotoPreviewBuilder withPreviewText(String previewText){
            this.previewText = previewText;
            return this;
        }

        /**
         * An overload rather than an override of the ImageSendConfig version: it is chosen because
         * the argument is typed PhotoPreviewConfig, and it runs the base copy first.
         */
        protected void applyTo(PhotoPreviewConfig config) {
            super.applyTo(config);
            config.setOriginalChecked(originalChecked);
            config.setSelectable(selectable);
            config.setTopBar(showTopBar);
            config.setCancelText(cancelText);
            config.setPreviewText(previewText);
        }

        public PhotoPreviewConfig buildPhotoPreviewConfig(){
            PhotoPreviewConfig photoPreviewConfig = new PhotoPreviewConfig();
            applyTo(photoPreviewConfig);
            return photoPreviewConfig;
        }
    }
}
