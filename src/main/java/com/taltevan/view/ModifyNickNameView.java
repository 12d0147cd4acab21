/*
 * Edits one text value, whose kind is chosen by nameType, and submits it from the toolbar. The
 * host sets the starting text and the kind. initData fills the field, while bindListeners limits
 * input to 15 characters and shows a clear icon whenever there is text. On submit, unchanged or
 * offline input stops early. Otherwise type 0 sends a UserInfoRequest, types 1, 4 and 5 send
 * StaffMessages built from the cached BlankViewData, and type 2 edits the cached SpecialViewData
 * in place and closes. A handler for message code 8 closes the screen when a sub-command 37 result
 * succeeds and shows the failure reason otherwise.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifyNickNameActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.BlankViewData;
import com.taltevan.viewData.SpecialViewData;

import im.taltevan.R;

/**
 * 修改用户昵称界面视图
 *
 */
public class ModifyNickNameView extends BaseView{

    private ModifyNickNameActivity activity = null;
    private EditText nameInput = null;
    private ImageView clearButton = null;
    /**
     * Starting text, and also the baseline that submit compares the trimmed input against.
     */
    private String originalName = "";
    /**
     * Selects the submit branch. Types 0, 1, 2, 4 and 5 are handled; any other value sends nothing
     * and leaves the screen open.
     */
    private int nameType = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    public ModifyNickNameView() {
        this.setLayoutId(R.layout.modify_nick_name);
    }

    public static ModifyNickNameView newInstance(ModifyNickNameActivity ac){
        ModifyNickNameView curMainView = new ModifyNickNameView();
        curMainView.setActivity(ac);
        return  curMainView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.nameInput = (EditText)this.rootView.findViewById(R.id.et_nick_name);
        this.clearButton = (ImageView)this.rootView.findViewById(R.id.iv_del);
        bindListeners();
        return this.rootView;
    }

    @Override
    public void initData(){
        this.nameInput.setText(this.originalName);
        this.nameInput.setHorizontallyScrolling(true);
        int len = this.originalName.length();
        // The cursor index is capped at 15, the length given to the input filters. A 20-character
        // name puts the cursor at 15.
        len=len<=15 ? len : 15;
        this.nameInput.setSelection(len);
        this.nameInput.requestFocus();
    }

    private void bindListeners() {

        this.nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Keeps parent views from taking over the gesture so the field can scroll its text
                // horizontally. Returning false still lets the EditText handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text.
                if(s.length() <= 0) {
                    ModifyNickNameView.this.clearButton.setVisibility(View.GONE);
                } else {
                    ModifyNickNameView.this.clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        InputFilter[] acceptedCharNum = DensityUtils.createLengthFilters(15);
        this.nameInput.setFilters(acceptedCharNum);

        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher above, which hides the icon.
                ModifyNickNameView.this.nameInput.setText("");
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.onHomeSelected();
                break;
            case R.id.item_first:
               String inputedString = this.nameInput.getText().toString().trim();
                // The comparison uses the trimmed input, so adding only leading or trailing spaces
                // counts as no change and just closes the screen. An empty original with empty
                // input also closes here.
                if(inputedString.equals(this.originalName)){
                    this.activity.onHomeSelected();
                    break;
                }
                // A status of 0 shows the network toast and keeps the screen open with the input
                // intact.
                if(this.activity.getMainApp().getNetworkStatus().getStatus() == 0){
                    this.activity.showToast(this.activity.getString2(R.string.net_error_please_check));
                    break;
                }
               if(!TextUtils.isEmpty(inputedString)){
                   // Only type 2, and type 1 when its record is missing, close the screen from
                   // this method. The sending branches leave it open.
                   switch (this.nameType){
                       case 0:
                           UserInfoRequest request = UserInfoRequest.createForSubCmd(1);
                           request.setNewNickName(inputedString);
                           this.activity.registerProcessMessage(request);
                            break;
                       case 1:
                           BlankViewData staffData = this.activity.getMainApp().getDataHolder().getData();
                           if(staffData != null) {
                               // The staff record's id and order fill slot 0 as the uid and
                               // company id, next to the new name.
                               StaffMessage msg = StaffMessage.create(12);
                               msg.setStaffUidAt(staffData.getId(),0);
                               msg.setStaffNameAt(inputedString,0);
                               msg.setCompanyIdAt(staffData.getOrder(),0);
                               this.activity.registerProcessMessage(msg);
                           }else {
                               this.activity.showToast(this.activity.getString2(R.string.modify_fail));
                               this.activity.onHomeSelected();
                           }
                           break;
                       case 2:
                           // Type 2 changes only the cached object in memory and sends no message.
                           SpecialViewData groupData = this.activity.getMainApp().getDataHolder().getExtra();
                           if(groupData != null) {
                               groupData.setText(inputedString);
                           }else {
                               this.activity.showToast(this.activity.getString2(R.string.modify_fail));
                           }
                           this.activity.onHomeSelected();
                           break;
                       // Types 4 and 5 differ only in message code (20 or 21) and in whether the
                       // text fills the first or second word field. A missing record shows a toast
                       // and keeps the screen open.
                       case 4:
                           BlankViewData blankData = this.activity.getMainApp().getDataHolder().getData();
                           if(blankData != null){
                               StaffMessage msg = StaffMessage.create(20);
                               msg.setStaffUidAt(blankData.getId(),0);
                               msg.setFirstWordAt(inputedString,0);
                               msg.setCompanyIdAt(blankData.getOrder(),0);
                               this.activity.registerProcessMessage(msg);
                           }else{
                               this.activity.showToastRes(R.string.modify_fail);
                           }
                           break;
                       case 5:
                           BlankViewData blankData2 = this.activity.getMainApp().getDataHolder().getData();
                           if(blankData2 != null){
                               StaffMessage msg = StaffMessage.create(21);
                               msg.setStaffUidAt(blankData2.getId(),0);
                               msg.setSecondWordAt(inputedString,0);
                               msg.setCompanyIdAt(blankData2.getOrder(),0);
                               this.activity.registerProcessMessage(msg);
                           }else{
                               this.activity.showToastRes(R.string.modify_fail);
                           }
                           break;
                   }
               }else{
                   // Reached when the trimmed input is empty but differs from the original text.
                   this.activity.showToast(this.activity.getString(R.string.input_name_please));
               }
                break;
        }
        return true;
    }

    @Override
    public void setActivity(BaseActivity ac) {
        // There is no identity check, so every call re-runs the base setActivity and the cast.
        super.setActivity(ac);
        ModifyNickNameActivity realac = (ModifyNickNameActivity)ac;
        this.activity = realac;
    }

    @Override
    protected void registerHandlers(){

        // Handles message code 8 by rebuilding a UserInfoRequest from the message bundle;
        // sub-commands other than 37 are ignored.
        this.registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                UserInfoRequest request = UserInfoRequest.fromBundle(bundle);
                switch(request.getSubCMD()) {
                    // nickname modification result
                    case 37:
                        if (request.isResult()) {
                            // Closes through baseActivity from the base class, not through the
                            // activity field.
                            ModifyNickNameView.this.baseActivity.onHomeSelected();
                        } else {
                            String failReason = request.getFailReason();
                            ModifyNickNameView.this.baseActivity.showToast(failReason);
                        }
                        break;
                }
            }
        });
    }

    public void setOriginalName(String namestr) {
        this.originalName = namestr;
    }

    /**
     * Must be set before submit; the default of 0 takes the UserInfoRequest path.
     */
    public void setNameType(int nameType) {
        this.nameType = nameType;
    }
}
