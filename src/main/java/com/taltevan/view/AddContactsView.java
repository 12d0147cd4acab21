/*
 * Shows the add-contacts screen, with rows for searching contacts, adding and managing staff,
 * joining a company and creating a new company. The constructor sets the layout, and onCreateView
 * binds the rows and sends every click to onClick, which reports a distinct stats code for each
 * row. Only the search row and the staff-activation row open another screen. refreshView shows or
 * hides the title and the five staff rows together, depending on whether the user has any phone
 * enabled.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.StatsReporter;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;

import im.taltevan.R;

public class AddContactsView extends BaseView implements View.OnClickListener {

    private static final String TAG = AddContactsView.class.getSimpleName();


    private TextView titleView;

    //添加员工-姓名搜索
    private CommonViewRL inputStaffRL;
    //添加员工-邀请员工
    private CommonViewRL inviteRL;
    //添加员工-手机通讯录
    private CommonViewRL fromContactsRL;
    //激活账号
    private CommonViewRL applyRL;
    //验证账号
    private CommonViewRL verifyRL;

    private UserViewData userViewData;

    public static AddContactsView create(BaseActivity activity) {
        AddContactsView addContactView = new AddContactsView();
        addContactView.setActivity(activity);
        return addContactView;
    }

    /**
     * The layout id is set in the constructor, so it is in place before the base onCreateView
     * inflates the view.
     */
    public AddContactsView() {
        super();
        setLayoutId(R.layout.act_add_contacts);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // refreshView reads the user data again on each call and changes visibility through fields
        // set in onCreateView, so it relies on onCreateView having run first.
        userViewData = baseActivity.getMainApp().getUserViewData();
        // A null userViewData is treated the same as having no phone enabled. This method hides
        // the rows in that case and shows them otherwise.
        if (userViewData == null || !userViewData.hasAnyPhoneEnabled()) {
            setStaffViewsVisible(false);
        } else {
            setStaffViewsVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        titleView = (TextView) rootView.findViewById(R.id.tv_add_staff_title);
        inputStaffRL = (CommonViewRL) rootView.findViewById(R.id.cvAddStaffByInput);
        inviteRL = (CommonViewRL) rootView.findViewById(R.id.cvAddStaffInvite);
        fromContactsRL = (CommonViewRL) rootView.findViewById(R.id.cvAddStaffFromContacts);

        applyRL = (CommonViewRL) rootView.findViewById(R.id.cvStaffApply);
        verifyRL = (CommonViewRL) rootView.findViewById(R.id.cvStaffVerify);

        rootView.findViewById(R.id.cvAddContactsBySearch).setOnClickListener(this);
        rootView.findViewById(R.id.cvJoinBySearch).setOnClickListener(this);
        rootView.findViewById(R.id.cvCreateNewEnterprise).setOnClickListener(this);

        inputStaffRL.setOnClickListener(this);
        inviteRL.setOnClickListener(this);
        fromContactsRL.setOnClickListener(this);

        applyRL.setOnClickListener(this);
        verifyRL.setOnClickListener(this);

        return rootView;
    }


    /**
     * The title and the five staff rows share one flag and always show or hide together, while the
     * other three rows are never hidden.
     */
    private void setStaffViewsVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        inputStaffRL.setVisibility(visible ? View.VISIBLE : View.GONE);
        inviteRL.setVisibility(visible ? View.VISIBLE : View.GONE);
        fromContactsRL.setVisibility(visible ? View.VISIBLE : View.GONE);

        applyRL.setVisibility(visible ? View.VISIBLE : View.GONE);
        verifyRL.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Each case reports its stats code first; only cvAddContactsBySearch and cvStaffApply go
        // on to open a screen, and the other rows only report the tap.
        switch (view.getId()) {
            case R.id.cvAddContactsBySearch:
                //通过关键字搜索
                StatsReporter.report(10143, 0);
                ActivitySwitcher.openFindFriend(baseActivity, "");
                break;
            case R.id.cvAddStaffByInput:
                //员工-通过姓名搜索
                StatsReporter.report(10142, 0);
                break;
            case R.id.cvAddStaffFromContacts:
                //员工-手机通讯录
                StatsReporter.report(10136, 0);
                break;
            case R.id.cvStaffApply:
                //激活账号
                StatsReporter.report(10135, 0);
                ActivitySwitcher.openVerifyMember(baseActivity);
                break;
            case R.id.cvStaffVerify:
                //验证账号
                StatsReporter.report(10134, 0);
                break;
            case R.id.cvJoinBySearch:
                //搜索并加入企业
                StatsReporter.report(10133, 0);
                break;
            case R.id.cvCreateNewEnterprise:
                //新建企业
                StatsReporter.report(10132, 0);
                break;
        }
    }
}
