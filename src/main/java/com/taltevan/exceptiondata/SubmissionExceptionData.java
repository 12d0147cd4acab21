package com.taltevan.exceptiondata;

import com.taltevan.activity.BaseActivity;
import com.taltevan.processPM.LoginMessage;

/**
 * A report of data that could not be sent or parsed; from the UI it goes to the service as
 * LoginMessage 33, which adds the user and sends it.
 */
public class SubmissionExceptionData extends BaseExceptionData {

    @Override
    public byte getExceptionType() {
        return 1;
    }

    public void sendBGExceptionData(BaseActivity activity) {
        LoginMessage pm = LoginMessage.create(33);
        pm.setExceptionData(this);
        activity.registerProcessMessage(pm);
    }
}
