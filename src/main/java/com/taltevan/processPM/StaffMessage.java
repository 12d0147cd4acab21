/*
 * Wraps a bundle as a PM_STAFF message with a sub-command, used for staff and apply lists and for
 * word filters. List entries are stored per position under a key prefix followed by the position,
 * with a separate count under "staff_size"; setters take the value first and the position second,
 * while getters take only the position. The short-named methods at the end forward one to one to
 * these setters, and createWithWords builds a sub 19 message with a filter type and a word list.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import java.util.ArrayList;

public class StaffMessage extends SubCmdMessage {

    /**
     * The sub is stored by the inherited setSubCMD; each message built here uses PM_STAFF.
     */
    public static StaffMessage create(int sub) {
        StaffMessage message = new StaffMessage(PM_STAFF);
        message.setSubCMD(sub);
        return message;
    }

    public static StaffMessage fromBundle(Bundle b) {
        return new StaffMessage(b);
    }
    private StaffMessage(int cmd) {
        super(cmd);
    }

    private StaffMessage(Bundle b) {
        super(b);
    }

    public void setStaffType(int type){
        m_bundle.putInt("staff_type",type);
    }

    public int getStaffType(){
        return m_bundle.getInt("staff_type");
    }

    public void setStaffResult( int result){
        m_bundle.putInt("staff_result",result);
    }

    /**
     * The count is its own key: nothing ties it to the positions actually written, so a position
     * below it that was never filled reads as 0 or null.
     */
    public void setStaffSize( int size ){
        m_bundle.putInt("staff_size",size);
    }

    public int getStaffSize(){
        return m_bundle.getInt("staff_size");
    }

    public int getStaffUidAt(int position) {
        return m_bundle.getInt("staff_uid" + position);
    }

    /**
     * The first argument is stored as the uid at the given position: setStaffUidAt(1001, 2) writes
     * 1001 under "staff_uid2", and getStaffUidAt(2) returns it.
     */
    public void setStaffUidAt(int loginStatus, int position){
        m_bundle.putInt("staff_uid" + position, loginStatus);
    }

    public String getStaffNameAt( int position ){
        return m_bundle.getString("staff_name" + position);
    }

    /**
     * Name, phone, icon and the other string fields read back as null for a position never
     * written.
     */
    public void setStaffNameAt( String name, int position){
        m_bundle.putString("staff_name" + position, name);
    }

    public void setStaffGenderAt( int gender, int position ){
        m_bundle.putInt("staff_gender" + position, gender);
    }

    public String getStaffPhoneAt(int position){
        return m_bundle.getString("staff_phone" + position);
    }

    public void setStaffPhoneAt( String phone, int posiiton) {
        m_bundle.putString("staff_phone" + posiiton, phone);
    }

    public void setActivatedAt(boolean isActivate, int position){
        m_bundle.putBoolean("isActivate" + position, isActivate);
    }

    public int getApplyTimeAt( int position ){
        return m_bundle.getInt("apply_time" + position);
    }

    public void setApplyTimeAt( int time, int position){
        m_bundle.putInt("apply_time" + position, time);
    }

    /**
     * status_type is one message-wide int, unlike the per-position staff_status keys.
     */
    public void setStatusType( int statusType ){
        m_bundle.putInt("status_type",statusType);
    }

    public int getStatusType(){
        return m_bundle.getInt("status_type");
    }

    public int getStaffStatusAt( int position ){
        return m_bundle.getInt("staff_status" + position);
    }

    public void setStaffStatusAt( int staffStatus, int position ){
        m_bundle.putInt("staff_status" + position, staffStatus);
    }
    
    public void setStatusResult(boolean result){
        m_bundle.putBoolean("status_result", result);
    }
    
    public boolean isStatusResult(){
        return m_bundle.getBoolean("status_result");
    }

    public String getStaffIconFileAt(int position){
        return m_bundle.getString("staff_icon_file" + position);
    }

    public void setStaffIconFileAt( String iconFile, int position ){
        m_bundle.putString("staff_icon_file" + position, iconFile);
    }

    public String getStaffIconIdAt( int position ){
        return m_bundle.getString("staff_icon_id" + position);
    }

    public void setStaffIconIdAt(String iconId, int position){
        m_bundle.putString("staff_icon_id" + position, iconId);
    }

    public int getCompanyIdAt( int position ){
        return m_bundle.getInt("company_id" + position);
    }

    public void setCompanyIdAt(int companyId ,int position){
        m_bundle.putInt("company_id" + position, companyId);
    }

    public String getCompanyNameAt(int position){
        return m_bundle.getString("company_name" + position);
    }

    public void setCompanyNameAt(String companyName, int position){
        m_bundle.putString("company_name" + position, companyName);
    }

    public String getApplyInfoAt(int position){
        return m_bundle.getString("apply_info" + position);
    }

    public void setApplyInfoAt( String applyInfo, int positoin ) {
        m_bundle.putString("apply_info" + positoin, applyInfo);
    }

    public int getApplyIdAt( int position ){
        return m_bundle.getInt("apply_id" + position);
    }

    public void setApplyIdAt( int applyId, int position ) {
        m_bundle.putInt("apply_id" + position, applyId);
    }

    public String getDigitIdAt( int position ){
        return m_bundle.getString("digit_id" + position);
    }

    public void setDigitIdAt( String digitId, int position ){
        m_bundle.putString("digit_id" + position, digitId);
    }

    /**
     * Returns the list set by createWithWords, or null when the message carries none.
     */
    public ArrayList<String> getWords() {
        return m_bundle.getStringArrayList("filter_words");
    }

    private void setFilterWords(ArrayList<String> m_words) {
        m_bundle.putStringArrayList("filter_words", m_words);
    }

    /**
     * Private, as is setFilterWords, so within this class filter type and words are set only by
     * createWithWords; getFilterType returns 0 when unset.
     */
    private void setFilterType(int filterType) {
        m_bundle.putInt("filter_type", filterType);
    }

    public int getFilterType() {
        return m_bundle.getInt("filter_type");
    }

    /**
     * Keys are the numbered prefix plus the position, so position 0 gives "1/0" and "2/0"; these
     * are separate from "filter_words".
     */
    public void setFirstWordAt(String word, int position){
        m_bundle.putString("1/" + position, word);
    }

    public void setSecondWordAt( String words, int position ){
        m_bundle.putString("2/" + position, words);
    }
    /**
     * Sub 19 with the given filter type and word list, which getFilterType and getWords return.
     */
    public static StaffMessage createWithWords(int filterType, ArrayList<String> words) {
        StaffMessage message = StaffMessage.create(19);
        message.setFilterType(filterType);
        message.setFilterWords(words);
        
        return message;
    }

    // The protocols' short names for the fields above, as (value, position): an apply or staff
    // list (sub 8: id, digit id, company, name, phone, time, status, icon, information) and the
    // inactive users (sub 3: uid, name, phone, activated).

    public void setNumber(int value) {
        // Sets the list count that goes with the per-position setters below.
        setStaffSize(value);
    }

    /**
     * The aliases keep the (value, position) order of the setters they call, so setId(7, 0) writes
     * 7 under "apply_id0" and getApplyIdAt(0) returns it.
     */
    public void setId(int id, int position) {
        setApplyIdAt(id, position);
    }

    public void setGcode(String digitId, int position) {
        setDigitIdAt(digitId, position);
    }

    public void setAid(int companyId, int position) {
        setCompanyIdAt(companyId, position);
    }

    public void setCompanyName(String companyName, int position) {
        setCompanyNameAt(companyName, position);
    }

    public void setName(String name, int position) {
        setStaffNameAt(name, position);
    }

    public void setPhone(String phone, int position) {
        setStaffPhoneAt(phone, position);
    }

    public void setTime(int time, int position) {
        setApplyTimeAt(time, position);
    }

    public void setStatus(int status, int position) {
        setStaffStatusAt(status, position);
    }

    public void setIcon(String iconFile, int position) {
        setStaffIconFileAt(iconFile, position);
    }

    public void setIconName(String iconId, int position) {
        setStaffIconIdAt(iconId, position);
    }

    public void setInformation(String applyInfo, int position) {
        setApplyInfoAt(applyInfo, position);
    }

    public void setUid(int uid, int position) {
        setStaffUidAt(uid, position);
    }

    public void setActivated(boolean activated, int position) {
        setActivatedAt(activated, position);
    }
}
