/*
 * Holds the picker's options as plain fields and fills them through a chain of builders.
 * ImageSendBuilder sets the base options, and PhotoPreviewBuilder and PhotoSendBuilder each add
 * their own fields after running the previous level's applyTo. Each builder's build returns its
 * most derived config, so a chain through base-typed with-methods still yields the subclass
 * config. Builder defaults are read from MainApp resources when the builder is created, so the
 * application instance must exist by then.
 */
package com.taltevan.viewData.picker;

import android.text.TextUtils;

import com.taltevan.core.MainApp;

import im.taltevan.R;

/**
 * ImageSendConfig是对于图片选择组件行为和界面的配置。
 *
 */
public class ImageSendConfig{
    private String sendText;
    private String overLimitText;
    private String maxUploadMessage;
    /**
     * Read by toggleSelection and handed to mediaData.setChecked on each change.
     */
    private boolean compressible;
    /**
     * -1 is the one value for which applyTo leaves maxUploadMessage unset.
     */
    private int maxCount;
    private int spanCount;
    private long maxFileSize;
    private boolean allowMultiSelect;
    private boolean showSendButton;
    private boolean showSelectCount;
    private boolean showOriginalOption;

    public boolean getShowSendButton() {
        return showSendButton;
    }

    public void setShowSendButton(boolean showSendButton) {
        this.showSendButton = showSendButton;
    }

    public boolean getAllowMultiSelect() {
        return allowMultiSelect;
    }

    public void setAllowMultiSelect(boolean allowMultiSelect) {
        this.allowMultiSelect = allowMultiSelect;
    }


    public boolean getShowOriginalOption() {
        return showOriginalOption;
    }

    public void setShowOriginalOption(boolean showOriginalOption) {
        this.showOriginalOption = showOriginalOption;
    }


    /**
     * @return 每行几列
     */
    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public String getSendText() {
        return sendText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public boolean getCompressible() {
        return compressible;
    }

    public void setCompressible(boolean compressible) {
        this.compressible = compressible;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getMaxUploadMessage() {
        return maxUploadMessage;
    }

    public void setMaxUploadMessage(String maxUploadMessage) {
        this.maxUploadMessage = maxUploadMessage;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getOverLimitText() {
        return overLimitText;
    }

    public void setOverLimitText(String overLimitText) {
        this.overLimitText = overLimitText;
    }

    public boolean getShowSelectCount() {
        return showSelectCount;
    }

    public void setShowSelectCount(boolean showSelectCount) {
        this.showSelectCount = showSelectCount;
    }


    public static class ImageSendBuilder{
        private String sendText = MainApp.getInstance().getResString(R.string.send);
        /**
         * Default limit of nine images; SelectedImageOpt replaces it with its own count.
         */
        private int maxCount = 9;
        private int spanCount = 2;

        // 定义几个用于限定图片的变量
        private String maxUploadMessage = "";
        private String overLimitText = MainApp.getInstance().getResString(R.string.file_size_over_limit);
        private long maxFileSize = -1;        // 图片文件大小限制
        /**
         * No with-method exists for this field, so every built config gets false unless
         * setCompressible is called later.
         */
        private boolean compressible = false;
        private boolean allowMultiSelect = true; //是否允许选择多张图片
        private boolean showOriginalOption = true;  //是否显示原图按钮
        private boolean showSendButton = true; //是否需要显示发送按钮
        private boolean showSelectCount = true; //是否显示已经选择的图片数

        public ImageSendBuilder(){

        }

        public ImageSendBuilder withShowOriginalOption(boolean showOriginalOption){
            this.showOriginalOption = showOriginalOption;
            return this;
        }

        public ImageSendBuilder withShowSendButton(boolean showSendButton){
            this.showSendButton = showSendButton;
            return this;
        }

        public ImageSendBuilder withAllowMultiSelect(boolean allowMultiSelect){
            this.allowMultiSelect = allowMultiSelect;
            return this;
        }

        public ImageSendBuilder withSpanCount(int spanCount){
            this.spanCount = spanCount;
            return this;
        }

        public ImageSendBuilder withSendText(String sendText){
            this.sendText = sendText;
            return this;
        }

        public ImageSendBuilder withMaxCount(int maxCount){
            this.maxCount = maxCount;
            return this;
        }

        public ImageSendBuilder withMaxUploadMessage(String maxUploadMessage){
            this.maxUploadMessage = maxUploadMessage;
            return this;
        }

        public ImageSendBuilder withMaxFileSize(long maxFileSize){
            this.maxFileSize = maxFileSize;
            return this;
        }

        public ImageSendBuilder withShowSelectCount(boolean showSelectCount){
            this.showSelectCount = showSelectCount;
            return this;
        }

        /**
         * Copies every builder field; subclass builders run this first and then add their own
         * fields.
         */
        protected void applyTo(ImageSendConfig config) {
            config.setOverLimitText(overLimitText);
            config.setMaxCount(maxCount);
            config.setSpanCount(spanCount);
            config.setSendText(sendText);
            config.setCompressible(compressible);
            config.setMaxFileSize(maxFileSize);
            config.setShowSendButton(showSendButton);
            config.setAllowMultiSelect(allowMultiSelect);
            config.setShowSelectCount(showSelectCount);
            config.setShowOriginalOption(showOriginalOption);

            // 最大上传数量提示，未指定时使用默认文字
            if(maxCount != -1){
                // Only reached when maxCount is not -1, so with -1 the config's message stays
                // null. An empty message is replaced by the resource text: with the defaults,
                // maxCount 9 and "", it is formatted with 9.
                if(TextUtils.isEmpty(maxUploadMessage)){
                    config.setMaxUploadMessage(String.format(MainApp.getInstance().getResString(R.string.max_upload_n_pic), maxCount));
                }else{
                    config.setMaxUploadMessage(maxUploadMessage);
                }
            }

        }

        /**
         * Uses the ImageSendConfig overload of applyTo; subclass builders override build so that
         * their own applyTo runs instead.
         */
        public ImageSendConfig build(){
            ImageSendConfig imageSendConfig = new ImageSendConfig();
            applyTo(imageSendConfig);
            return imageSendConfig;
        }


    }

}
