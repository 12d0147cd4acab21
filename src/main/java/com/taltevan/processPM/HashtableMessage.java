/*
 * Wraps a bundle as a command-28 message whose sub-command picks its shape: 2 carries a
 * string-keyed table, 1 and 3 are built with no fields, and any of them can also carry two strings
 * and a string array under numbered keys.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Hashtable;

public class HashtableMessage extends SubCmdMessage {

    /**
     * The table is stored as a Serializable under "0/", so its values have to be serializable for
     * the bundle to be written out.
     */
    public static HashtableMessage createFromTable(@NonNull Hashtable<String, Object> table) {
        HashtableMessage m = createWithSubCmd(2);
        m.setTable(table);
        return m;
    }

    public static HashtableMessage createPlain() {
        return createWithSubCmd(1);
    }

    public static HashtableMessage createSpecial() {
        return createWithSubCmd(3);
    }

    private void setTable(Hashtable<String, Object> table) {
        m_bundle.putSerializable("0/", table);
    }

    /**
     * Copies the map stored under "0/" into a new Hashtable; if no table was stored, the Hashtable
     * constructor receives null and throws NullPointerException, so call it only on a sub 2
     * message.
     */
    public Hashtable<String,Object> getTable() {
        HashMap<String, Object> hashtable = (HashMap<String, Object>) m_bundle.getSerializable("0/");
        return new Hashtable<String,Object>(hashtable);
    }

    public static HashtableMessage createWithSubCmd(int sub) {
        HashtableMessage message = new HashtableMessage(28);
        message.setSubCMD(sub);
        return message;
    }

    public static HashtableMessage fromBundle(Bundle b) {
        return new HashtableMessage(b);
    }

    private HashtableMessage(int cmd) {
        super(cmd);
    }

    private HashtableMessage(Bundle b) {
        super(b);
    }

    public void setFirstString( String firstString ){
        m_bundle.putString("1/",firstString);
    }

    public String getFirstString(){
        return m_bundle.getString("1/");
    }

    public void setThirdString(String thirdString) {
        m_bundle.putString("3/",thirdString);
    }

    public String getThirdString(){
        return m_bundle.getString("3/");
    }

    public void setStringArray(String[] secondString){
        m_bundle.putStringArray("2/", secondString);
    }

    public String[] getStringArray(){
        return m_bundle.getStringArray("2/");
    }
}
