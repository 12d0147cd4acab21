/*
 * Shows a code input view built from the InputCodeData in the verify_opt extra. The screen is not
 * released on switch-out while the code is entered; home turns release on.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.objects.InputCode.InputCodeData;
import com.taltevan.view.InputCodeView;

public class InputCodeActivity extends BaseActivity {

    private InputCodeView codeView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(InputCodeActivity.class);
        // Release stays off here; onHomeSelected turns it on.
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        InputCodeData en = (InputCodeData) intent.getSerializableExtra("verify_opt");
        
        codeView = InputCodeView.create(this);
        codeView.setCodeData(en);
        showView(codeView);
    }
    
    @Override
    protected void registerPmHandlers() {
    }
    
    @Override
    public void onHomeSelected() {
        
        super.onHomeSelected();
        // Release is turned on only after the base home handling has run.
        setReleaseOnSwitchOut(true);
    }
    
}
