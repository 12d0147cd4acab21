/*
 * Wraps an Android Bundle, held in the inherited m_bundle, as a chat-sync message on command 45
 * with a sub-command; each getter or setter reads or writes one typed key in that bundle. Senders
 * build one with create(sub) or fromChatMessage and fill keys through the setters, and receivers
 * rewrap a bundle with fromBundle and read the same keys back. Two key families coexist, short
 * numbered keys such as "4/" and named keys under "s/", and a value is visible only through a
 * getter using the same key and type. Missing keys read as Bundle defaults: 0, false or null.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.chatMsg.VideoChatMsg;

public class ChatSyncMessage extends SubCmdMessage {

    /**
     * Every message made here carries command 45; the sub value is stored by the inherited
     * setSubCMD, so create(1) yields command 45 with sub 1.
     */
    public static ChatSyncMessage create(int sub) {
        ChatSyncMessage message = new ChatSyncMessage(45);
        message.setSubCMD(sub);
        return message;
    }

    /**
     * Wraps a received bundle as is; the command and sub-command read back are whatever the sender
     * stored in it.
     */
    public static ChatSyncMessage fromBundle(Bundle b) {
        return new ChatSyncMessage(b);
    }

    /**
     * Builds a sub 0 message and copies eleven fields of the chat message into numbered keys, each
     * getter feeding the setter on its line, so the pairing decides what receivers read
     * (m.getStage() comes back through getFlags(), for instance). The private setters used here
     * are, within this class, reached only through this method.
     */
    public static ChatSyncMessage fromChatMessage(VideoChatMsg m) {
        ChatSyncMessage message = ChatSyncMessage.create(0);

        message.setChatId(m.getMsgType());
        message.setNickname(m.getMediaUrl());
        message.setFlags(m.getStage());
        message.setChatType(m.getState());
        message.setPriority(m.getErrorCode());
        message.setLevel(m.getRetryCount());
        message.setMsgType(m.getCount());
        message.setMsgStatus(m.getDuration());
        // String.valueOf turns the quality into text, so getContent returns that text and not the
        // original value type.
        message.setContent(String.valueOf(m.getQuality()));
        message.setAvatar(m.getThumbUrl());
        message.setWeight(m.getSubType());

        return message;
    }
    /**
     * Private, so instances come only from create, fromChatMessage and fromBundle.
     */
    private ChatSyncMessage(int cmd) {
        super(cmd);
    }

    private ChatSyncMessage(Bundle b) {
        super(b);
    }

    public void setContent(String content){
        m_bundle.putString("8/", content);
    }

    public String getContent(){
        return m_bundle.getString("8/");
    }

    public void setSender(String sender){
        m_bundle.putString("2/",sender);
    }

    public String getSender(){
        return m_bundle.getString("2/");
    }

    public void setSenderName(String senderName){
        m_bundle.putString("1/", senderName);
    }

    public String getSenderName(){
        return m_bundle.getString("1/");
    }

    public long getTimestamp(){
        return m_bundle.getLong("3/");
    }

    public void setTimestamp(long timestamp){
        m_bundle.putLong("3/",timestamp);
    }

    public int getMsgType(){
        return m_bundle.getInt("4/");
    }

    public void setMsgType(int msgType){
        m_bundle.putInt("4/",msgType);
    }

    public int getMsgStatus(){
        return m_bundle.getInt("5/");
    }

    public void setMsgStatus(int msgStatus){
        m_bundle.putInt("5/",msgStatus);
    }

    public void setChatType(int chatType){
        m_bundle.putInt("7/",chatType);
    }

    public int getChatType(){
        return m_bundle.getInt("7/");
    }

    private void setPriority(int priority) {
        m_bundle.putInt("13/", priority);
    }

    public int getPriority() {
        return m_bundle.getInt("13/");
    }

    private void setLevel(int level) {
        m_bundle.putInt("14/", level);
    }

    public int getLevel() {
        return m_bundle.getInt("14/");
    }

    private void setWeight(int weight) {
        m_bundle.putInt("15/", weight);
    }

    public int getWeight() {
        return m_bundle.getInt("15/");
    }

    private void setFlags(int flags) {
        m_bundle.putInt("12/", flags);
    }

    public int getFlags() {
        return m_bundle.getInt("12/");
    }

    public int getChatId() {
        return m_bundle.getInt("0/");
    }

    public void setChatId(int chatId) {
        m_bundle.putInt("0/", chatId);
    }

    /**
     * No setter in this class writes "9/", so this returns 0 unless the bundle already held that
     * key.
     */
    public long getServerTime() {
        return m_bundle.getLong("9/");
    }

    private void setNickname(String nickname) {
        m_bundle.putString("10/", nickname);
    }

    public String getNickname() {
        return m_bundle.getString("10/");
    }

    private void setAvatar(String avatar) {
        m_bundle.putString("11/", avatar);
    }

    public String getAvatar() {
        return m_bundle.getString("11/");
    }

    public void setRead(boolean isRead) {
        m_bundle.putBoolean("16/",isRead);
    }

    /**
     * Returns false when "16/" is absent, so an unwritten message reads as unread.
     */
    public boolean isRead() {
        return m_bundle.getBoolean("16/");
    }

    public void setVisible( int visible ){
        m_bundle.putInt("17/",visible);
    }

    public int getVisible(){
        return m_bundle.getInt("17/");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setReason(int value) {
        m_bundle.putInt("s/reason", value);
    }

    public void setState(int value) {
        m_bundle.putInt("s/state", value);
    }

    public void setSuccess(boolean value) {
        m_bundle.putBoolean("s/success", value);
    }

    /**
     * These getters read named "s/" keys that never overlap the numbered keys above; getMsgState
     * reads "s/msgState" and is unaffected by setMsgStatus, which writes "5/".
     */
    public int getDownloadState() {
        return m_bundle.getInt("s/downloadState");
    }

    public int getFileId() {
        return m_bundle.getInt("s/fileId");
    }

    /**
     * Reads the same key setFilePath writes below, so a sender's path round-trips; null when
     * absent.
     */
    public String getFilePath() {
        return m_bundle.getString("s/filePath");
    }

    public int getMsgState() {
        return m_bundle.getInt("s/msgState");
    }

    public int getResult() {
        return m_bundle.getInt("s/result");
    }

    public long getTargetId() {
        return m_bundle.getLong("s/targetId");
    }

    public String getThumbPath() {
        return m_bundle.getString("s/thumbPath");
    }

    public String getUserName() {
        return m_bundle.getString("s/userName");
    }

    public boolean isContinue() {
        return m_bundle.getBoolean("s/continue");
    }

    // Sub 1 from the screens: a recorded video to send into a chat.

    public void setFilePath(String value) {
        m_bundle.putString("s/filePath", value);
    }

    public void setThumbPath(String value) {
        m_bundle.putString("s/thumbPath", value);
    }

    public void setUserName(String value) {
        m_bundle.putString("s/userName", value);
    }

    /**
     * Stored as a long under "s/targetId", matching getTargetId's long read; Bundle returns the
     * default 0 if the key holds another type.
     */
    public void setTargetId(long value) {
        m_bundle.putLong("s/targetId", value);
    }

    public void setMsgState(int value) {
        m_bundle.putInt("s/msgState", value);
    }

    public void setDownloadState(int value) {
        m_bundle.putInt("s/downloadState", value);
    }
}
