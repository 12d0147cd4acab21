/*
 * Shows one web attachment's details (icon, name, size, transfer progress and action buttons) on a
 * page that starts in a loading state. The owner calls setFileInfo before onShow. onShow then
 * registers a sub-command 5 AttachmentMessage carrying the file id and data holder. The reply
 * comes back through the handler registered for 37, which stores the attachment and redraws only
 * when the reply's file id matches. Button clicks read an Integer tag and either send further
 * AttachmentMessages through the activity or open the local file.
 */
package com.taltevan.view.webAttach;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.webAttach.WebAttachActivity;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.processPM.AttachmentMessage;
import com.taltevan.view.BaseView;
import com.taltevan.widget.WebAttachButtons;
import com.taltevan.widget.ProgressControl;

import im.taltevan.R;

import java.io.File;

/**
 * 文件附件视图
 */
public class WebAttachView extends BaseView
{
	private WebAttachActivity activity = null;
	private WebAttachment attachment = null;
	private String fileId = null;
	private WebDataHolder dataHolder = null;
	
	/** 文件按钮 */
	private WebAttachButtons attachButtons = null;
	/** 上传下载进度控制器 **/
	private ProgressControl progressControl = null;
	private ImageView fileImage = null;										//文件图标
	private TextView fileNameView = null;									//文件名
	private TextView fileSizeView = null;									//文件大小
	private TextView fileStateView = null;									//文件状态
	
	private ProgressBar loadingBar = null;									//正在加载进度
	
	public WebAttachView()
	{
		setLayoutId(R.layout.file_view_page);
	}
	
	/** 静态构造函数 */
	public static WebAttachView create(BaseActivity act)
	{
		WebAttachView webAttachView = new WebAttachView();
		webAttachView.setActivity(act);
		return webAttachView;
	}
	
	/** 设置活动 */
	@Override
	public void setActivity(BaseActivity act)
	{
		super.setActivity(act);
		// The cast throws ClassCastException unless the activity is a WebAttachActivity; every
		// later call to registerProcessMessage, showToast and getString2 goes through this field.
		this.activity = (WebAttachActivity) act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.progress_loading);
		
		//文件按钮
		attachButtons = new WebAttachButtons(rootView, activity);
		
		//下载和上传进度条
		progressControl = new ProgressControl(rootView, activity);
		
		//附件信息
		fileImage = (ImageView) rootView.findViewById(R.id.web_file_image);
		fileNameView = (TextView) rootView.findViewById(R.id.web_file_name);
		fileSizeView = (TextView) rootView.findViewById(R.id.web_file_size);
		fileStateView = (TextView) rootView.findViewById(R.id.web_file_state);
		// Nothing in this class makes the state label visible again, so it stays hidden for the
		// life of the page.
		fileStateView.setVisibility(View.GONE);
		
		// The loading bar stays up until a reply for this file id reaches the handler; if onShow
		// never sends a query, it never goes away.
		setLoading(true);

		setupClickListeners();
		
		return rootView;
	}
	
	/** 设置监听器 */
	private void setupClickListeners()
	{
		//点击文件按钮
		this.attachButtons.setOnButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Object tag = v.getTag();
				// Clicks do nothing until the first matching reply has set attachment, and buttons
				// without an Integer tag are ignored.
				if (tag != null && tag instanceof Integer && attachment != null)
				{
					int type = (Integer) tag;
					TaltevanLog.trace("测试","WebAttachView, onClick, type="+type);
					switch (type)
					{
					case 0:
					{
						// Tag 0 depends on the holder passed to setFileInfo; with a null holder
						// the click sends nothing.
						if (dataHolder != null)
						{
							AttachmentMessage m = AttachmentMessage.fromDataHolder(dataHolder);
							activity.registerProcessMessage(m);
						}
					}
						break;
					case 2:
					{
						AttachmentMessage m = AttachmentMessage.create(3);
						m.setFileId(attachment.getFileID());
						activity.registerProcessMessage(m);
					}
						break;
					case 20:
					{
						//打开文件
						String filePath = attachment.getFilePath();
							// An empty path or a file missing from disk shows a toast and re-sends
							// the sub-command 5 query, so the handler can refresh the attachment
							// and buttons.
							if (TextUtils.isEmpty(filePath) || !new File(filePath).exists())
							{
								activity.showToast(activity.getString2(R.string.file_is_inexist));
								// 文件不存在，重新查询文件信息
								AttachmentMessage cancelMsg = AttachmentMessage.create(5);
								cancelMsg.setFileId(attachment.getFileID());
								activity.registerProcessMessage(cancelMsg);
						}
						else
						{
							FileIntentUtil.openFile(activity, filePath);
						}
					}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	
	/** 设置文件信息 */
	public void setFileInfo(String fileID, WebDataHolder dataHolder)
	{
		this.fileId = fileID;
		this.dataHolder = dataHolder;
	}
	
	@Override
	public void onShow()
	{
		super.onShow();
		TaltevanLog.debug("测试", "WebAttachView, onShow, fileID="+fileId+", "+dataHolder);
		
		//获取文件详细信息
		if (!TextUtils.isEmpty(fileId))
		{
			// With a null or empty fileId no query is sent, and the page keeps its loading bar.
			AttachmentMessage m = AttachmentMessage.create(5);
			m.setFileId(fileId);
			m.setDataHolder(dataHolder);
			activity.registerProcessMessage(m);
		}
	}
	
	/** 更新视图 */
	private void updateView()
	{
		if (attachment != null)
		{
			fileNameView.setText(attachment.getFileName());
			fileImage.setImageResource(WebFileParser.getIconRes(attachment.getFileName()));
			//设置文件大小
			fileSizeView.setText(SizeFormatter.formatSize(attachment.getFileSize()));
			
			// States 2, 3 and 4 show the progress control: 2 and 3 show it running with a
			// percentage, 4 shows it paused, and any other state hides it.
			boolean showProgressBar = false;
			if (attachment.getState() == 2
					|| attachment.getState() == 4
					|| attachment.getState() == 3)
			{
				showProgressBar = true;
			}
			progressControl.setVisible(showProgressBar);
			if (showProgressBar)
			{
				if (attachment.getState() == 2
						|| attachment.getState() == 3)
				{
					progressControl.showRunning();
					// The 100L makes the product long, so it cannot overflow int. For example,
					// done 512 of 2048 gives 51200 / 2048 = 25. A size of 0 or less gives 0
					// instead of dividing by zero.
					int percent = attachment.getFileSize() > 0
							? (int) (attachment.getDoneSize() * 100L / attachment.getFileSize()) : 0;
					progressControl.setProgress(percent);
				}
				else if (attachment.getState() == 4)
				{
					progressControl.showPaused();
				}
			}
			
			//下载和上传按钮，多种状态
			attachButtons.updateAttachment(attachment);
		}
	}
	
	/** 设置加载中图标 */
	private void setLoading(boolean enable)
	{
		loadingBar.setVisibility( enable ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void registerHandlers()
	{
		//附件的消息
		registerHandler(37, new MessageHandlers.MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				AttachmentMessage m = AttachmentMessage.fromBundle(msg.getData());
				switch (m.getSubCMD())
				{
				case 5:
				{
					TaltevanLog.trace("测试", "WebAttachView, onBackGroundMsg, pmFileID="+m.getFileId()+", "+fileId);
					// Replies about other files are dropped, so only the file named in setFileInfo
					// can replace attachment.
					if (m.getFileId().equals(fileId))
					{
						setLoading(false);
						attachment = m.getAttachment();
						updateView();
					}
				}
					break;
				default:
					break;
				}
			}
		});
	}
}
