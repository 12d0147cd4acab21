package com.taltevan.task;

import com.taltevan.objects.other.SendingImage;

public class UploadTaskUtil {
    /** The key an image's upload task has in the upload manager. */
    public static String getTaskId(SendingImage image) {
        return image == null ? null : "image:" + image.getKey();
    }
}
