/*
 * Wraps a bundle as a PM_SEARCH message on the inherited SpIdMessage, used for search queries and
 * for result lists. createSearch and createFiltered build queries with sub 16 and search type 6;
 * results fill per-hit values under keys formed by appending the hit index to a prefix, plus
 * totals and paging fields. The trailing aliases either forward to those keys or write new "s/"
 * keys with "/" before the index, and a value is visible only through a getter reading the same
 * key. Absent keys read as Bundle defaults unless a getter picks its own.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.misc.SearchFilter;

public class SearchRequest extends SpIdMessage {

    /**
     * Every request built here uses PM_SEARCH; the sub is stored by the inherited setSubCMD.
     */
    public static SearchRequest create(int sub) {
        SearchRequest r = new SearchRequest(PM_SEARCH);
        r.setSubCMD(sub);
        return r;
    }

    public static SearchRequest fromBundle(Bundle b) {
        return new SearchRequest(b);
    }

    private SearchRequest(int cmd) {
        super(cmd);
    }

    private SearchRequest(Bundle b) {
        super(b);
    }

    /**
     * Keyword search: sub 16, the given text and filter, search type 6 and filter type 0, so
     * createSearch(f, "abc") gives getSearchString() "abc", getSearchType() 6 and getFilterType()
     * 0.
     */
    public static SearchRequest createSearch(SearchFilter filter, String searchString) {
        SearchRequest s = create(16);
        s.setSearchString(searchString);
        s.setSearchFilter(filter);
        s.setSearchType(6);
        s.setFilterType(0);
        return s;
    }

    /**
     * Same sub 16 and search type 6 as createSearch but with no search string, so
     * getSearchString() returns null; a filterType of 0 reads back the same as an unset one.
     */
    public static SearchRequest createFiltered(int filterType, SearchFilter filter) {
        SearchRequest s = create(16);
        s.setFilterType(filterType);
        s.setSearchFilter(filter);
        s.setSearchType(6);
        return s;
    }

    public void setSearchString(String searchString){
        m_bundle.putString("search_string", searchString);
    }

    public String getSearchString(){
        return m_bundle.getString("search_string");
    }

    public void setObjectType(int objectType){
        m_bundle.putInt("object_type",objectType);
    }

    public int getObjectType(){
        return m_bundle.getInt("object_type");
    }

    public void setObjHashKey( String m_objHashKey ){
        m_bundle.putString("m_objhashkey",m_objHashKey);
    }

    public String getObjHashKey(){
        return m_bundle.getString("m_objhashkey");
    }

    /**
     * Indexed keys glue prefix and index with no separator: index 3 gives "m_objhk3", and indices
     * 1 and 12 still map to the distinct keys "m_objhk1" and "m_objhk12". An index never written
     * reads as null or 0.
     */
    public void setObjHashKeyAt( int index,String m_objHashKey ){
        m_bundle.putString( ("m_objhk" + index),m_objHashKey);
    }

    public String getObjHashKeyAt(int index){
        return m_bundle.getString("m_objhk" + index);
    }

    public void setObjNameAt( int index, String objName ){
        m_bundle.putString("m_objname" + index,objName);
    }

    public String getObjNameAt(int index){
        return m_bundle.getString("m_objname" + index);
    }

    public void setObjChatAt( int index,String objChat ){
        m_bundle.putString("m_ojbChat" + index,objChat);
    }

    public String getObjChatAt(int index){
        return m_bundle.getString("m_ojbChat" + index);
    }

    public void setMsgFingerAt( int index, String msgFinger){
        m_bundle.putString("m_msgFinger" + index,msgFinger);
    }

    public String getMsgFingerAt( int index ){
        return m_bundle.getString("m_msgFinger" + index);
    }

    public void setMyDeviceNeeded(boolean neededMyDevice) {
        m_bundle.putBoolean("is_my_device_need", neededMyDevice);
    }

    /**
     * Defaults to true, so it reads as needed unless explicitly set to false.
     */
    public boolean isMyDeviceNeeded() {
        return m_bundle.getBoolean("is_my_device_need", true);
    }

    public void setGroupIdAt(int index,int groupId) {
        m_bundle.putInt("groupID" + index,groupId);
    }

    public int getGroupIdAt(int index) {
        return m_bundle.getInt("groupID" + index);
    }

    public void setGroupHeadUrlAt( int index, String groupHeadUrl){
        m_bundle.putString("groupHeadUrl" + index,groupHeadUrl);
    }

    public String getGroupHeadUrlAt( int index ){
        return m_bundle.getString("groupHeadUrl" + index);
    }

    public void setGroupUserRankAt(int index,int rank){
        m_bundle.putInt("groupUserRank" + index,rank);
    }

    public int getGroupUserRankAt(int index) {
        return m_bundle.getInt("groupUserRank" + index);
    }

    public int getEnterpriseIdAt(int index) {
        return m_bundle.getInt("enterpriseId" + index);
    }

    public void setEnterpriseIdAt(int index,int enterpriseId) {
        m_bundle.putInt("enterpriseId" + index,enterpriseId);
    }

    public void setSearchType(int type){
        m_bundle.putInt("searchType", type);
    }

    public int getSearchType(){
        return m_bundle.getInt("searchType");
    }

    /** Non-zero when the found person is one of the user's friends. */
    public void setRelationAt(int index, int relation) {
        m_bundle.putInt("relation" + index, relation);
    }

    public int getRelationAt(int index) {
        return m_bundle.getInt("relation" + index);
    }

    public void setMemberIdentifyAt(int index,int roleId){
        m_bundle.putInt("memberIdentify" + index,roleId);
    }

    public void setCoGroupHostId(int memberIdentify){
        m_bundle.putInt("coGroupHostID",memberIdentify);
    }

    /**
     * search_total_size 是所有搜索源的总和数目，
     * search_send_size 是此次发送的数目
     */
    public void setSearchTotalSize(int total_size) {
        m_bundle.putInt("search_total_size", total_size);
    }

    public int getSearchTotalSize() {
        return m_bundle.getInt("search_total_size");
    }

    public void setSearchSendSize(int send_size) {
        m_bundle.putInt("search_send_size", send_size);
    }

    public int getSearchSendSize() {
        return m_bundle.getInt("search_send_size");
    }

    /**
     * Speaker and receiver ids go under "search_speaker_id"+index and "search_receiver_id"+index;
     * the aliases setSpeakerId and setReceiverId below write different "s/" keys, so each family
     * does not see the other's values.
     */
    public void setSearchSpeakerIdAt( int index, int speakerId ) {
        m_bundle.putInt("search_speaker_id" + index, speakerId);
    }

    public int getSearchSpeakerIdAt( int index ) {
        return m_bundle.getInt("search_speaker_id" + index);
    }

    public void setSearchReceiverIdAt( int index, int receiverId ){
        m_bundle.putInt("search_receiver_id" + index, receiverId);
    }

    public void setSearchClientTimeAt( int index, int clientTime ){
        m_bundle.putInt("search_client_time" + index, clientTime);
    }

    public void setSearchServerTimeAt( int index, int serverTime ) {
        m_bundle.putInt("search_server_time" + index, serverTime);
    }

    public int getSearchServerTimeAt( int index ){
        return m_bundle.getInt("search_server_time" + index);
    }

    public void setSearchChatSeqAt( int index, int chatSeq ) {
        m_bundle.putInt("search_chat_seq" + index, chatSeq);
    }

    public int getSearchChatSeqAt( int index ) {
        return m_bundle.getInt("search_chat_seq" + index);
    }
    
    /**
     * 设置保存搜索找到的特殊消息的原文
     */
    public void setOriginalStrAt(int index,String originalStr){
        m_bundle.putString("m_originalStr" + index,originalStr);
    }

    /**
     * 获取保存搜索找到的特殊消息的原文
     */
    public String getOriginalStrAt(int index){
        return m_bundle.getString("m_originalStr" + index);
    }

    /**
     * Spans travel as raw bytes per hit; getSpansAt returns null for an index holding none.
     */
    public void setSpansAt(int index,byte[] spans){
        m_bundle.putByteArray("m_spans" + index,spans);
    }

    public byte[] getSpansAt(int index){
        return m_bundle.getByteArray("m_spans" + index);
    }

    public void setServerId( int serverId ){
        m_bundle.putInt("m_serverId",serverId);
    }

    /**
     * Defaults to -1 so an unset server id differs from server 0.
     */
    public int getServerId(){
        return m_bundle.getInt("m_serverId",-1);
    }

    public void setStartSeq(int startSeq){
        m_bundle.putInt("mStartSeq",startSeq);
    }

    public int getStartSeq(){
        return m_bundle.getInt("mStartSeq");
    }

    public void setTimeType(int timeType) {
        m_bundle.putInt("mTimeType", timeType);
    }

    public int getTimeType() {
        return m_bundle.getInt("mTimeType");
    }

    public void setTargetType(int targetType) {
        m_bundle.putInt("mTargetType", targetType);
    }
    
    public int getTargetType() {
        return m_bundle.getInt("mTargetType");
    }

    public void setTargetId(int targetID) {
        m_bundle.putInt("targetID", targetID);
    }

    public int getTargetId() {
        return m_bundle.getInt("targetID");
    }
    
    public void setClearSearchResult(boolean isClear){
        m_bundle.putBoolean("clearSearchResult", isClear);
    }
    
    public boolean isClearSearchResult(){
        return m_bundle.getBoolean("clearSearchResult");
    }

    /**
     * Private, so the filter is set only through the two factories; it travels as a Serializable,
     * and getSearchFilter casts it back, returning null when absent.
     */
    private void setSearchFilter(SearchFilter filter) {
        m_bundle.putSerializable("search_filter", filter);
    }

    public SearchFilter getSearchFilter() {
        return (SearchFilter) m_bundle.getSerializable("search_filter");
    }

    public void setFilterType(int filterType) {
        m_bundle.putInt("filter_type", filterType);
    }

    public int getFilterType() {
        return m_bundle.getInt("filter_type", 0);
    }
    
    /**
     * Per-hit flag under "isClearSearchResult"+index, separate from the single "clearSearchResult"
     * flag; false when unset.
     */
    public boolean isClearSearchResultAt(int index){
        return m_bundle.getBoolean("isClearSearchResult" + index);
    }

    public void setClearSearchResultAt(int index, boolean clearSearchResult){
        m_bundle.putBoolean("isClearSearchResult" + index,clearSearchResult);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setChatSeq(int index, int value) {
        // setChatSeq, setClientTime, setServerTime and setTotalCount forward to the older keys, so
        // getSeqNo, getTime and getTotalNum read what they wrote; setServerTime(2, 100) makes both
        // getTime(2) and getSearchServerTimeAt(2) return 100.
        setSearchChatSeqAt(index, value);
    }

    public void setChatType(int index, int value) {
        // The new "s/" keys put "/" between field and index, so setChatType(4, x) writes
        // "s/chatType/4" and never collides with the glued older keys.
        m_bundle.putInt("s/chatType" + "/" + index, value);
    }

    public void setClientTime(int index, int value) {
        setSearchClientTimeAt(index, value);
    }

    public void setDisplayText(int index, String value) {
        // getMsgText reads this key, while getPlainText reads the one setRawText writes.
        m_bundle.putString("s/displayText" + "/" + index, value);
    }

    /** The group searched in: the object key the service reads. */
    public void setGroupKey(String value) {
        setObjHashKey(value);
    }

    public void setKeyword(String value) {
        setSearchString(value);
    }

    public void setMsgType(int index, int value) {
        m_bundle.putInt("s/msgType" + "/" + index, value);
    }

    public void setNewSearch(boolean value) {
        m_bundle.putBoolean("s/newSearch", value);
    }

    /**
     * Forwards to setStartSeq, so getStartSeq returns this value.
     */
    public void setNextStartSeq(int value) {
        setStartSeq(value);
    }

    public void setRawText(int index, String value) {
        m_bundle.putString("s/rawText" + "/" + index, value);
    }

    public void setReceiverId(int index, int value) {
        m_bundle.putInt("s/receiverId" + "/" + index, value);
    }

    public void setRespondType(int value) {
        m_bundle.putInt("s/respondType", value);
    }

    /**
     * Writes "s/searchKey", a key separate from the "search_string" that setKeyword and
     * createSearch fill; getSearchKey sees only this one.
     */
    public void setSearchKey(String value) {
        m_bundle.putString("s/searchKey", value);
    }

    public void setServerTime(int index, int value) {
        setSearchServerTimeAt(index, value);
    }

    public void setSpeakerId(int index, int value) {
        m_bundle.putInt("s/speakerId" + "/" + index, value);
    }

    public void setTargetAppId(int value) {
        m_bundle.putInt("s/targetAppId", value);
    }

    public void setTotalCount(int value) {
        setSearchTotalSize(value);
    }

    public String getFingerPrint(int index) {
        return getMsgFingerAt(index);
    }

    public String getMsgText(int index) {
        return m_bundle.getString("s/displayText" + "/" + index);
    }

    public String getPlainText(int index) {
        return m_bundle.getString("s/rawText" + "/" + index);
    }

    /**
     * Delegates to the inherited getSize, not to getTotalNum, which reads search_total_size.
     */
    public int getResultCount() {
        return getSize();
    }

    public String getSearchKey() {
        return m_bundle.getString("s/searchKey");
    }

    public int getSeqNo(int index) {
        return getSearchChatSeqAt(index);
    }

    public byte[] getSpans(int index) {
        return getSpansAt(index);
    }

    public int getSpeakerId(int index) {
        return m_bundle.getInt("s/speakerId" + "/" + index);
    }

    public int getTargetAppId() {
        return m_bundle.getInt("s/targetAppId");
    }

    public int getTime(int index) {
        return getSearchServerTimeAt(index);
    }

    public int getTotalNum() {
        return getSearchTotalSize();
    }

    /**
     * Returns false when the request never called setNewSearch.
     */
    public boolean isNewSearch() {
        return m_bundle.getBoolean("s/newSearch");
    }
}
