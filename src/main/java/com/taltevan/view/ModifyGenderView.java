/*
 * Lets the user pick a gender of 0 (unset), 1 or 2 and submits a changed choice when the toolbar
 * item is pressed. The host calls setInitialGender and setSourceType before the view is shown.
 * onCreateView then marks the preloaded choice, and row clicks overwrite selectedGender and
 * refresh the check icons. On submit, an unchanged choice just closes the screen. A changed one is
 * sent as a UserInfoRequest when sourceType is 0; otherwise it goes out as a StaffMessage and also
 * updates the cached BlankViewData.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifyGenderActivity;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.BlankViewData;

import im.taltevan.R;

/**
 * 修改用户性别
 *
 */
public class ModifyGenderView extends BaseView {

    private ModifyGenderActivity genderView = null;
    /**
     * Value the screen opened with; submit compares selectedGender against it to decide whether
     * anything changed.
     */
    private int initialGender = 0;
    private int selectedGender = 0;
    /**
     * 0 sends the change through UserInfoRequest; any other value is put into the StaffMessage as
     * the staff uid.
     */
    private int sourceType = 0;
    private RelativeLayout manRow = null;
    private ImageView manIcon = null;
    private RelativeLayout womanRow = null;
    private ImageView womanIcon = null;

    public ModifyGenderView() {
        this.setLayoutId(R.layout.modify_gender);
    }

    public static ModifyGenderView newInstance(ModifyGenderActivity activity) {
        ModifyGenderView view = new ModifyGenderView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity baseActivity) {
        // The identity check makes a repeated call with the same activity a no-op, so the base
        // class is updated and the cast done only when the activity really changes.
        if (this.genderView != baseActivity) {
            super.setActivity(baseActivity);
            this.genderView = (ModifyGenderActivity) baseActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.manRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_gender_man);
        this.manIcon = (ImageView) this.rootView.findViewById(R.id.iv_gender_man);
        this.womanRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_gender_woman);
        this.womanIcon = (ImageView) this.rootView.findViewById(R.id.iv_gender_woman);
        bindClickListeners();
        // Shows the gender preloaded by setInitialGender, so that call must come before the view
        // is created for the mark to appear at once.
        updateGenderIcons(this.selectedGender);
        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                genderView.onHomeSelected();
                break;
            case R.id.item_first:
                // For an unchanged selection nothing is sent. If it is still 0 the user is asked
                // to choose and the screen stays open; otherwise the screen simply closes.
                if(this.initialGender == this.selectedGender){
                    if(this.selectedGender == 0){
                        genderView.showToast(genderView.getString2(R.string.please_set_your_gender));
                    }else{
                        genderView.onHomeSelected();
                    }
                    break;
                }
                // A status of 0 blocks sending, but control still reaches the onHomeSelected call
                // below, so the screen closes and the choice is dropped.
                if(genderView.getMainApp().getNetworkStatus().getStatus() == 0){
                    genderView.showToast(genderView.getString2(R.string.net_error_please_check));
                }else if(this.sourceType == 0){
                    UserInfoRequest request = UserInfoRequest.createForSubCmd(8);
                    request.setGender(this.selectedGender);
                    genderView.registerProcessMessage(request);
                }else {
                    // Updates the locally held staff record so the new gender shows without
                    // waiting for a reply. A null record is skipped, but the message is still
                    // sent.
                    BlankViewData staffData = this.genderView.getMainApp().getDataHolder().getData();
                    if(staffData != null) {
                        staffData.setGender(this.selectedGender);
                    }
                    // Slot 0 of the message carries both the uid, taken from sourceType, and the
                    // new gender.
                    StaffMessage msg = StaffMessage.create(13);
                    msg.setStaffUidAt(this.sourceType,0);
                    msg.setStaffGenderAt(this.selectedGender,0);
                    genderView.registerProcessMessage(msg);
                }
                genderView.onHomeSelected();
                break;
        }
        return true;
    }

    private void bindClickListeners(){
        this.manRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row clicks only change the pending selection; nothing is sent until the toolbar
                // item is pressed.
                ModifyGenderView.this.selectedGender = 1;
                updateGenderIcons(ModifyGenderView.this.selectedGender);
            }
        });
        this.womanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyGenderView.this.selectedGender = 2;
                updateGenderIcons(ModifyGenderView.this.selectedGender);
            }
        });
    }

    private void updateGenderIcons(int gender) {
        switch (gender) {
            case 1:
                this.manIcon.setVisibility(View.VISIBLE);
                this.womanIcon.setVisibility(View.GONE);
                break;
            case 2:
                this.manIcon.setVisibility(View.GONE);
                this.womanIcon.setVisibility(View.VISIBLE);
                break;
            // 0 and any unknown value hide both marks, so an out-of-range gender appears as unset.
            case 0:
            default:
                this.manIcon.setVisibility(View.GONE);
                this.womanIcon.setVisibility(View.GONE);
                break;
        }
    }

    public void setInitialGender(int gender) {
        this.initialGender = gender;
        // Sets both fields to the same value, so the screen starts unchanged. Submitting without a
        // click then closes it, or asks for a choice when the gender is 0.
        this.selectedGender = gender;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
