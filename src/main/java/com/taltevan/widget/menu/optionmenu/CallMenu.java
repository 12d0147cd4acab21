/*
 * Shows a call-options dialog for one user and runs the chosen call. The constructor fills
 * menuItems through initMenu before it builds the dialog, because the builder reads menuItems and
 * indexMap at that point. Each clicked item id comes back to onButtonClick. Items 1 and 2 lead to
 * callPhone. On the first phone call for the logged-in user, callPhone shows a one-time hint
 * offering a network conversation instead, and records in AppInfoPrefs that the hint was shown.
 */
package com.taltevan.widget.menu.optionmenu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class CallMenu extends BaseOptionMenu
{
    /**
     * phone has three states that initMenu tells apart: null adds no phone item, "" adds the
     * not-bound item, and any other text adds a call item that shows the number.
     */
    private String phone = null;
    private String workPhone = null;
    private String userId = null;
    private CallMenu(BaseActivity activity, String id,String phone, String workPhone)
    {
        super(activity);
        this.userId = id;
        this.phone = phone;
        this.workPhone = workPhone;
        initMenu();
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setItems(menuItems,indexMap)
                .setOnItemClickListener(new Dialog.ItemClickListener()
                {
                    @Override
                    public void onItemClick(int buttonId)
                    {
                        onButtonClick(buttonId);
                    }
                })
                .show();
    }

    public static CallMenu create(BaseActivity activity, @NonNull String userId,
                                             @Nullable String phone, @Nullable String workTel)
    {
        return new CallMenu(activity, userId, phone, workTel);
    }

    @Override
    protected void initMenu(){
        // Items 0 and 3 are always added. The keys put here are the ids that onButtonClick
        // switches on.
        menuItems.put(0, activity.getString2(R.string.real_time_call));
        menuItems.put(3, activity.getString2(R.string.video_call));

        if(phone != null){
            // Only this branch replaces indexMap, with a new map whose entry 1 refers to item 1.
            // In every other case the builder gets the indexMap the base class already holds.
            if("".equals(phone)){
                // 未绑定手机时该项不可用
                indexMap = new IndexedMap<>();
                menuItems.put(1, activity.getString2( R.string.phone_not_bind ));
                indexMap.put(1, 1);
            }else{
                menuItems.put(1, activity.getString2(R.string.call_phone)+" "+phone);
            }
        }
        // TextUtils.isEmpty is true for both null and "", so a missing or blank work number adds
        // no item at all, unlike phone.
        if(!TextUtils.isEmpty(workPhone))
            menuItems.put(2, activity.getString2(R.string.call_work_telephone)+" "+workPhone);
    }

    @Override
    protected void onButtonClick(int buttonId){
        switch (buttonId){
            case 0:
                PhoneCallMonitor.openConversation(activity,userId );
                break;
            case 1:
                callPhone(phone);
                break;
            case 2:
                callPhone(workPhone);
                break;
            case 3:
                activity.getMainApp().getRtvStateMgr().createOrEnterChannel( activity,userId, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the number as a parameter so that one path serves both the personal number (item 1)
     * and the work number (item 2).
     */
    private void callPhone(final String phone){

        final AppInfoPrefs values = AppInfoPrefs.getInstance(activity);
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        // Stays false when there is no current user, so the number is then dialled without any
        // hint.
        boolean hash = false;
        // 首次拨打电话时先提示可改用网络通话
        if(userViewData != null){
            String hashKey = userViewData.getUserKey();
            if(!values.isClickPhoneInChatView(hashKey)){
                // The flag is saved before the dialog appears, so the hint shows once per user key
                // even if it is dismissed without a choice.
                values.setClickPhoneInChatView(hashKey,true);
                hash = true;
            }else{
                hash = false;
            }
        }
        if(hash)
        {
            new Dialog.DialogBuilder(activity)
                    .setStyle(2)
                    .setMessage(R.string.nomal_call_hint)
                    .setPositiveButton(R.string.continue_call, new Dialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(Dialog dialog)
                        {
                            PhoneCallMonitor.makePhoneCall(activity, phone);
                            return true;
                        }
                    })
                    .setNegativeButton(R.string.change_to_net_call, new Dialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(Dialog dialog)
                        {
                            // This choice opens the same conversation as item 0 instead of
                            // dialling the number.
                            PhoneCallMonitor.openConversation(activity, userId);
                            return true;
                        }
                    })
                    .show();
        }else{
            PhoneCallMonitor.makePhoneCall(activity, phone);
        }
    }
}
