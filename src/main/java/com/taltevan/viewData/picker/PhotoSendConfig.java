/*
 * Adds send settings to the preview config: forcing the original, automatic sending and whether
 * photo editing is offered, with getShowEdit replacing the parent's fixed false. PhotoSendBuilder
 * routes build and buildPhotoPreviewConfig to buildPhotoSendConfig. Every build path on it
 * therefore yields a PhotoSendConfig with all three builder levels applied.
 */
package com.taltevan.viewData.picker;

import com.taltevan.misc.TaltevanLog;

public class PhotoSendConfig extends PhotoPreviewConfig{
    private boolean forceOriginal;
    private boolean autoSend;
    private boolean showEdit;

    public boolean getForceOriginal() {
        return forceOriginal;
    }

    public void setForceOriginal(boolean forceOriginal) {
        this.forceOriginal = forceOriginal;
    }

    public boolean getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public boolean getShowEdit() {
        return showEdit;
    }

    public void setShowEdit(boolean showEdit) {
        this.showEdit = showEdit;
    }

    public static class PhotoSendBuilder extends PhotoPreviewBuilder{
        private boolean forceOriginal = false;
        private boolean autoSend = true;
        private boolean showEdit = true;

        @Override
        public PhotoPreviewConfig buildPhotoPreviewConfig() {
			// Redirected so that PhotoPreviewBuilder.build, which calls this method, also returns
			// a PhotoSendConfig.
			return buildPhotoSendConfig();
        }
        
        public PhotoSendConfig buildPhotoSendConfig(){
            PhotoSendConfig photoSendConfig = new PhotoSendConfig();
            TaltevanLog.info("mirror_zh", "Builder:create:78:");
            // Resolves to the PhotoSendConfig overload below, which chains through the preview and
            // base overloads before setting the three send fields.
            applyTo(photoSendConfig);
            return photoSendConfig;
        }

        @Override
        public ImageSendConfig build(){
        	return buildPhotoSendConfig();
        }
        
        /** The preview screen's title. */
        public PhotoSendBuilder withTitle(String title) {
            // Stores the title as the preview text, so it overwrites any earlier withPreviewText
            // value, and a later withPreviewText overwrites it.
            withPreviewText(title);
            return this;
        }

        public PhotoSendBuilder withForceOriginal(boolean forceOriginal) {
            this.forceOriginal = forceOriginal;
            return this;
        }

        public PhotoSendBuilder withAutoSend(boolean autoSend) {
            this.autoSend = autoSend;
            return this;
        }

        public PhotoSendBuilder withShowEdit(boolean showEdit) {
            this.showEdit = showEdit;
            return this;
        }

        protected PhotoSendBuilder applyTo(PhotoSendConfig config) {
            super.applyTo(config);
            config.setForceOriginal(forceOriginal);
            config.setAutoSend(autoSend);
            config.setShowEdit(showEdit);
            return this;
        }
    }
}
