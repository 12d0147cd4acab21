package com.taltevan.view;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.VerifyReplyViewData;

/**
 * One application to join the enterprise as staff: the same page as a friend application, but an
 * answer is sent only when the activity's flag check passes for the target, as in the verify list.
 */
public class VerifyMemberDetailView extends VerifyFriendDetailView {

    public static VerifyMemberDetailView newInstance(BaseActivity activity) {
        VerifyMemberDetailView view = new VerifyMemberDetailView();
        view.setActivity(activity);
        return view;
    }

    @Override
    protected boolean canReply(VerifyReplyViewData item) {
        return !baseActivity.checkFlag(item.getTargetKey());
    }
}
