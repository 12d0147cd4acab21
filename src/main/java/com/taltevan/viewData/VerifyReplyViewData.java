/*
 * Verification request entry for a list: sender, target and enterprise ids, a status, a mode, and
 * a history of replies. addReply records each reply as "code&content" in order and keeps the
 * latest content in reply. splitReply turns such a string back into its parts, and mapStatusCode
 * converts a status byte into another numbering.
 */
package com.taltevan.viewData;

import android.text.TextUtils;

import java.util.ArrayList;

public class VerifyReplyViewData extends ListOption {

    public VerifyReplyViewData(int t){
        super(t);
    }

    private String note;
    private int retryCount;
    private ArrayList<String> replies;
    private int replyCode;
    private String reply;
    private int replyType;
    private int mode = 2;
    private int status;
    private int level3;
    private String text2;
    private int errorCount;

    public void setReplyType(int type){
        this.replyType = type;
    }
    public int getReplyType(){
        return replyType;
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    public int getMode(){
        return mode;
    }
    public void setLevel3(int level3){
        this.level3 = level3;
    }
    /**
     * Reads the value stored by setLevel3.
     */
    public int getLevel(){
        return level3;
    }
    public void setStatus(int status){
        this.status = status;
    }
    public int getStatus(){
        return status;
    }
    @Override
    public String getText() {
        // getText and setText read and write text2 only, not any text the parent keeps.
        return text2;
    }
    @Override
    public void setText(String text) {
        this.text2 = text;
    }
    private int senderId;
    private int targetId;
    private int targetKey;

    /** Who sent the request and who it asks; both are user ids. */
    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int id) {
        senderId = id;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int id) {
        targetId = id;
    }

    /** The enterprise the request belongs to. */
    public int getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(int key) {
        targetKey = key;
    }

    public int getErrorCount() {
        return errorCount;
    }
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }
    public int getReplyCode() {
        return replyCode;
    }

    public void setReplyCode(int replyCode) {
        this.replyCode = replyCode;
    }
    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    public void addReply(int code, String content){
        if(replies == null){
            replies = new ArrayList<>();
        }
        if(TextUtils.isEmpty(content)){
            // Empty or null content becomes "-", so both sides of '&' are non-empty for
            // splitReply.
            content = "-";
        }
        reply = content;
        // This local variable hides the field. For example, code 3 with "ok" stores "ok" in the
        // field and adds "3&ok" to the list.
        String reply = String.valueOf(code) + "&" + content;
        // Inserting at size() appends, so replies keep the order they were added in.
        replies.add(replies.size(), reply);
    }

    public ArrayList<String> getReplies(){
        // Creates the list on first use so callers never get null. The caller receives the live
        // list itself.
        if(replies == null){
            replies = new ArrayList<>();
        }
        return replies;
    }
    public void clearReplies(){
        if(replies != null){
            replies.clear();
        }
    }
    public static String[] splitReply(String encoded){
        if(encoded.split("&").length != 2){
            NullPointerException ne = new NullPointerException("验证回复消息解析不正确");
        }
        // Splits on every '&': "3&ok" gives ["3", "ok"], and content that itself holds '&' gives
        // more than two parts.
        return encoded.split("&");
    }
    // 验证类型转换：0->0, 1->2, 2->1, 3->3, 其他->-1
    public static int mapStatusCode(byte code){
        int sataType = -1;
        switch (code){
            case 0:
                sataType = 0;
                break;
            case 1:
                sataType = 2;
                break;
            case 2:
                sataType = 1;
                break;
            case 3:
                sataType = 3;
                break;
        }
        return sataType;
    }
}
