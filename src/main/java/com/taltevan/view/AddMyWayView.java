/*
 * Shows the privacy settings for how others may find or add the user, as six toggle rows.
 * onCreateView checks all six and then sends a request with subcommand 17 for the real states. The
 * handler for 15 applies the replies: 17 sets all six from an array, 9 and 16 set one row chosen
 * by add type, and 16 and 18 pass a description text to the activity. A click flips the tapped row
 * at once and sends subcommand 9 with that row's add type and new switch value.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.AddMyWayActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.widget.CommonViewRL;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_add_my_way)
public class AddMyWayView extends BaseView implements View.OnClickListener {

    private CommonViewRL searchByPhoneRL;
    private CommonViewRL searchByIdRL;
    private CommonViewRL addFromNorGroupRL;
    private CommonViewRL addFromChannelRL;
    private CommonViewRL addFromNameCardRL;
    private CommonViewRL addFromQRCodeRL;

    /**
     * Holds the same object as baseActivity, typed as AddMyWayActivity so the handler can call
     * updateDescription.
     */
    private AddMyWayActivity activity;

    public static AddMyWayView create(AddMyWayActivity baseActivity) {
        AddMyWayView addMyWayWayView = new AddMyWayView();
        addMyWayWayView.setActivity(baseActivity);
        return addMyWayWayView;
    }

    @Override
    public void setActivity(BaseActivity baseActivity) {
        // The typed field starts null, so the first call always goes through, and rebinding the
        // same activity does nothing.
        if (activity == baseActivity) {
            return;
        }
        super.setActivity(baseActivity);
        activity = (AddMyWayActivity) baseActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        searchByPhoneRL = (CommonViewRL) rootView.findViewById(R.id.cvCanSearchMeFromPhone);
        searchByIdRL = (CommonViewRL) rootView.findViewById(R.id.cvCanSearchMeFromTalteVanID);
        addFromNorGroupRL = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromNorGroup);
        addFromChannelRL = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromChannel);
        addFromNameCardRL = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromNameCard);
        addFromQRCodeRL = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromQRCode);

        // All six rows start checked and stay that way until a reply with subcommand 17 or 9
        // overwrites them.
        searchByPhoneRL.setIsChecked(true);
        searchByIdRL.setIsChecked(true);
        addFromNorGroupRL.setIsChecked(true);
        addFromChannelRL.setIsChecked(true);
        addFromNameCardRL.setIsChecked(true);
        addFromQRCodeRL.setIsChecked(true);

        setClickListeners();
        // The request is sent through the activity field, so setActivity, which create calls, must
        // have run before onCreateView.
        requestWayStatus();

        return rootView;
    }

    private void setClickListeners() {
        searchByPhoneRL.setOnClickListener(this);
        searchByIdRL.setOnClickListener(this);
        addFromNorGroupRL.setOnClickListener(this);
        addFromChannelRL.setOnClickListener(this);
        addFromNameCardRL.setOnClickListener(this);
        addFromQRCodeRL.setOnClickListener(this);
    }

    //请求各添加方式的开关状态
    public void requestWayStatus() {
        GroupMemberProcess memberProcess = GroupMemberProcess.create(17);
        activity.registerProcessMessage(memberProcess);
    }

    @Override
    protected void registerHandlers() {
        registerHandler(15, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupMemberProcess process = GroupMemberProcess.fromBundle(msg.getData());
                AppLog.debug("AddMyWayView registerBackGroundMsgHandlers SubCMD : " + process.getSubCMD());

                switch (process.getSubCMD()) {
                    case 9:
                    case 16: {
                        // Add types 1 to 6 map to the rows in the same order onClick uses; a
                        // switch value of 1 checks the row, any other value unchecks it, and an
                        // unknown add type changes no row.
                        switch (process.getAddType()) {
                            case 1:
                                searchByPhoneRL.setIsChecked(((process.getSwitch() == 1) ? true : false));
                                break;
                            case 2:
                                searchByIdRL.setIsChecked((process.getSwitch() == 1) ? true : false);
                                break;
                            case 3:
                                addFromNorGroupRL.setIsChecked((process.getSwitch() == 1) ? true : false);
                                break;
                            case 4:
                                addFromChannelRL.setIsChecked((process.getSwitch() == 1) ? true : false);
                                break;
                            case 5:
                                addFromNameCardRL.setIsChecked((process.getSwitch() == 1) ? true : false);
                                break;
                            case 6:
                                addFromQRCodeRL.setIsChecked((process.getSwitch() == 1) ? true : false);
                                break;
                        }
                        // Of the two subcommands in this case, only 16 also passes the reply's
                        // description to the activity.
                        if (process.getSubCMD() == 16) {

                            //更新输入框中的文字
                            activity.updateDescription(process.getDescription());
                        }
                        break;
                    }
                    case 17: {
                        //获取各种方式的状态
                        int[] typeArray = process.getTypeArray();
                        // Array indices 0 to 5 follow add types 1 to 6, so the array must hold at
                        // least six entries, or this code throws ArrayIndexOutOfBoundsException.
                        searchByPhoneRL.setIsChecked((typeArray[0] == 1) ? true : false);
                        searchByIdRL.setIsChecked((typeArray[1] == 1) ? true : false);
                        addFromNorGroupRL.setIsChecked((typeArray[2] == 1) ? true : false);
                        addFromChannelRL.setIsChecked((typeArray[3] == 1) ? true : false);
                        addFromNameCardRL.setIsChecked((typeArray[4] == 1) ? true : false);
                        addFromQRCodeRL.setIsChecked((typeArray[5] == 1) ? true : false);
                        break;
                    }
                    case 18:
                        //更新输入框中的文字
                        activity.updateDescription(process.getDescription());
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch value is taken from the row's state before it is flipped: tapping a checked
        // row sends 0 and unchecks it, while tapping an unchecked row sends 1 and checks it.
        GroupMemberProcess memberProcess = GroupMemberProcess.create(9);
        switch (v.getId()) {
            // 开关值：1 打开，0 关闭
            case R.id.cvCanSearchMeFromPhone:
                memberProcess.setAddType(1);
                memberProcess.setSwitch(searchByPhoneRL.isChecked() ? 0 : 1);
                searchByPhoneRL.setIsChecked(searchByPhoneRL.isChecked() ? false : true);
                break;
            case R.id.cvCanSearchMeFromTalteVanID:
                memberProcess.setAddType(2);
                memberProcess.setSwitch(searchByIdRL.isChecked() ? 0 : 1);
                searchByIdRL.setIsChecked(searchByIdRL.isChecked() ? false : true);
                break;
            case R.id.cvCanAddMeFromNorGroup:
                memberProcess.setAddType(3);
                memberProcess.setSwitch(addFromNorGroupRL.isChecked() ? 0 : 1);
                addFromNorGroupRL.setIsChecked(addFromNorGroupRL.isChecked() ? false : true);
                break;
            case R.id.cvCanAddMeFromChannel:
                memberProcess.setAddType(4);
                memberProcess.setSwitch(addFromChannelRL.isChecked() ? 0 : 1);
                addFromChannelRL.setIsChecked(addFromChannelRL.isChecked() ? false : true);
                break;
            case R.id.cvCanAddMeFromNameCard:
                memberProcess.setAddType(5);
                memberProcess.setSwitch(addFromNameCardRL.isChecked() ? 0 : 1);
                addFromNameCardRL.setIsChecked(addFromNameCardRL.isChecked() ? false : true);
                break;
            case R.id.cvCanAddMeFromQRCode:
                memberProcess.setAddType(6);
                memberProcess.setSwitch(addFromQRCodeRL.isChecked() ? 0 : 1);
                addFromQRCodeRL.setIsChecked(addFromQRCodeRL.isChecked() ? false : true);
                break;
        }
        // The request goes out after the row has already flipped; if a reply with subcommand 9
        // comes back, the handler sets the row from the switch value in that reply.
        activity.registerProcessMessage(memberProcess);
    }
}
