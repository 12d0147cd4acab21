/*
 * A value object for one forward: the type is fixed at construction and every other field is
 * filled through setters afterwards. The list setters turn null into a new empty list. The getters
 * return the held lists themselves, not copies.
 */
package com.taltevan.misc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What is forwarded: type 1 messages (by fingerprint) of a chat, type 3 images, type 4 a video.
 * Carried inside process messages, hence Serializable.
 */
public class CCTransmit implements Serializable {
    /**
     * Fixed so that serialization checks it rather than an id computed from the class shape, which
     * changes when members change.
     */
    private static final long serialVersionUID = 1L;

    private final int type;
    private String hashKey;
    /**
     * Both lists start empty, so their getters never return null.
     */
    private ArrayList<String> fingerPrint = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private int comFrom;
    private int videoKeyId;

    public CCTransmit(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public ArrayList<String> getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(ArrayList<String> fingerPrint) {
        this.fingerPrint = fingerPrint == null ? new ArrayList<String>() : fingerPrint;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
    }

    public int getComFrom() {
        return comFrom;
    }

    public void setComFrom(int comFrom) {
        this.comFrom = comFrom;
    }

    public int getVideoKeyId() {
        return videoKeyId;
    }

    public void setVideoKeyId(int videoKeyId) {
        this.videoKeyId = videoKeyId;
    }
}
