/*
 * Builds a PM_TEST message on BaseMessage holding one optional string; a null argument leaves the
 * "m_testStr" key absent.
 */
package com.taltevan.processPM;

public class TestMessage extends BaseMessage {

    public static TestMessage create(String str) {
        TestMessage message = new TestMessage(PM_TEST);
        if(str != null) {
            message.setTestString(str);
        }
        return message;
    }

    private TestMessage(int cmd) {
        super(cmd);
    }

    private void setTestString(String str) {
        m_bundle.putString("m_testStr",str);
    }
}
