/*
 * Edits the suffix of a group or channel link and submits it. The caller sets the current link,
 * the group id and urlType before the view is created, and setUrlText strips a known prefix so
 * that only the suffix is edited. On the confirm item, unchanged text just closes the screen,
 * valid text is sent with the prefix restored, and invalid text shows a toast. urlType 0 sends a
 * GroupInfoPM, 1 sends a ChannelMessage, and any other value sends nothing.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.GroupUrlActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;

import im.taltevan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Group url view
 */

@ViewLayoutId(R.layout.activity_group_url)
public class GroupUrlView extends BaseView{
    /**
     * urlText holds the suffix as it was when the screen opened. hasTextChanged compares it
     * against the live input.
     */
    private EditText urlInput;
    private String urlText = "";
    /**
     * Both patterns are compiled on the first validation and reused after that.
     */
    private Pattern groupUrlPattern;
    private int groupId = 0;
    private Pattern numericIdPattern;
    /**
     * Selects the hint texts and the kind of request sent: 0 for a group and 1 for a channel.
     */
    private int urlType;

    public static GroupUrlView create(GroupUrlActivity activity) {
        GroupUrlView view = new GroupUrlView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        urlInput = (EditText) rootView.findViewById(R.id.et_group_url);
        urlInput.setText(urlText);
        // Puts the cursor after the preset text.
        urlInput.setSelection(urlText.length());
        urlInput.setHint(urlType == 0 ? R.string.group_url : R.string.channel_url);

        TextView bottomHint = (TextView)rootView.findViewById(R.id.tv_bottom_hint);
        bottomHint.setText(urlType == 0 ? R.string.group_url_hint : R.string.channel_url_hint);

        return rootView;
    }

    /**
     * The group prefix is tried before the channel prefix. A url with neither prefix is kept
     * whole. A null url throws NullPointerException.
     */
    public void setUrlText(String url) {
        if (url.startsWith("chat.example/group/"))
            urlText = url.substring("chat.example/group/".length());
        else if (url.startsWith("chat.example/channel/"))
            urlText = url.substring("chat.example/channel/".length());
        else
            urlText = url;
    }

    public void setGroupId(int id) {
        groupId = id;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                baseActivity.backWithRelease();
                break;
            case R.id.item_first:
                // Unchanged text skips validation and simply leaves the screen.
                if (hasTextChanged()) {
                    // This local shadows the field. The field still holds the original suffix.
                    String urlText = urlInput.getText().toString();

                    if (isValidInput(urlText)) {
                        // send the new url
                        sendJoinRequest(urlText);
                    } else {
                        ClipboardHelper.showToast(baseActivity.getMainApp(), R.string.group_url_not_fit);
                    }
                } else {
                    baseActivity.backWithRelease();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The prefix that setUrlText removed is added back, so the full link is sent together with
     * groupId.
     */
    private void sendJoinRequest(String urlKey) {
        if (urlType == 0) {
            GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType1(50);
            groupInfoPM.setKeyword("chat.example/group/" + urlKey);
            groupInfoPM.setGroupId(groupId);
            baseActivity.registerProcessMessage(groupInfoPM);
        } else if (urlType == 1) {
            ChannelMessage channelMessage = ChannelMessage.create(20);
            channelMessage.setChannelLink(0, "chat.example/channel/" + urlKey);
            channelMessage.setKeyId(0, groupId);
            baseActivity.registerProcessMessage(channelMessage);
        }
    }

    /**
     * Valid input is 6 to 15 letters or digits, and exactly 7 digits are accepted only when they
     * equal the group id. Example with groupId 1234567: "1234567" passes, "7654321" fails,
     * "abc123" passes and "ab1" fails on length.
     */
    private boolean isValidInput(String input) {
        boolean validFit = false;
        if (groupUrlPattern == null)
            groupUrlPattern = Pattern.compile("[a-zA-Z0-9]{6,15}");

        if (groupUrlPattern.matcher(input).matches()) {
            if (numericIdPattern == null)
                numericIdPattern = Pattern.compile("[0-9]{7}");

            Matcher matcher = numericIdPattern.matcher(input);

            // matches() requires the whole input to be seven digits, so longer all-digit input
            // such as "12345678" passes this check.
            validFit = (String.valueOf(groupId).equals(input) || !matcher.matches());
        }

        return validFit;
    }

    /**
     * Compares the field against the current text. Edits that return to the original count as
     * unchanged.
     */
    private boolean hasTextChanged() {
        String input = urlInput.getText().toString();

        return !urlText.equals(input);
    }

    public void setUrlType(int type) {
        this.urlType = type;
    }
}
