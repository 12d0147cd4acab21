/*
 * Shows one announcement's title and scrollable content with an acknowledge button. newInstance
 * stores the announcement before the view is created, and the button forwards clicks to an
 * optional listener.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.viewData.AnnouncementDataOfNs;

import im.taltevan.R;

@ViewLayoutId(R.layout.dialog_announcement_of_ns)
public class AnnouncementOfNsView extends BaseView
{
    private AnnouncementDataOfNs announcement;
    private OnKnowListener listener;
    
    public static AnnouncementOfNsView newInstance(BaseActivity activity, AnnouncementDataOfNs announcement)
    {
        AnnouncementOfNsView myAnnouncementOfNsView = new AnnouncementOfNsView();
        myAnnouncementOfNsView.setActivity(activity);
        myAnnouncementOfNsView.announcement = announcement;
        myAnnouncementOfNsView.initView();
        return myAnnouncementOfNsView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The return value is not kept; the lookups below read the rootView field instead.
        super.onCreateView(inflater, container, savedInstanceState);
        
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) rootView
                .findViewById(R.id.tvContent);
        Button btnIknow = (Button) rootView.findViewById(R.id.btnIKnow);
        
        // Lets long announcement text scroll inside its TextView.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        // With no announcement the title and content keep their layout defaults.
        if (announcement != null)
        {
            tvTitle.setText(announcement.getTitle());
            tvContent.setText(announcement.getContent());
        }
        
        btnIknow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener is read at click time, so setListener works whenever it is called
                // before the click; with none, the button does nothing.
                if (listener != null)
                {
                    listener.onKnow();
                }
            }
        });
        
        return rootView;
        
    }
    
    public void setListener(OnKnowListener listener)
    {
        this.listener = listener;
    }
    
    public interface OnKnowListener
    {
        void onKnow();
    }
}
