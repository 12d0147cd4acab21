/*
 * Fills the default file detail page (name, icon, size, keep state, cloud transfer state, progress
 * and an online preview link) from a WebFileDetailHolder. create sets the holder and mode before
 * setActivity, because setActivity runs onActivitySet. refreshView then binds by mode: 1 reads a
 * cloud FileInfo item and 2 reads a WebAttachment. The preview link is a span inside previewView;
 * its click checks network status and calls fileView.showPreview, so setFileView must come before
 * any click. release drops every view and activity reference.
 */
package com.taltevan.view.webdisk;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.webdisk.FileActivity;
import com.taltevan.chatMsg.ChatMsgUtil;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.chatMsg.span.ListenableSpan;
import com.taltevan.chatMsg.span.LinkClickListener;
import com.taltevan.core.MainApp;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.objmgr.channel.WebFileDetailHolder;
import com.taltevan.widget.ProgressControl;

import im.taltevan.R;

/**
 * 默认文件视图
 * 
 */
public class FileDefaultView extends FileViewBase
{
	// 支持预览的文件后缀名
	private static final String[] PREVIEWABLE_SUFFIXES = {
			".gif", ".png", ".jpg", ".jpeg", ".bmp",
			".h", ".c", ".sql", ".java", ".py", "txt", ".html", ".htm",".js",".css", ".cs", ".cpp",".xml",".ini",
			".wps", ".dps", ".et", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"
	};

	private FileActivity activity;
	private FileView fileView;
	
	/** 上传下载进度控制器 **/
	private ProgressControl progressControl = null;
	private ImageView imageView = null;
	private TextView fileNameView = null;		//文件名
	private TextView fileSizeView = null;		//文件大小
	private TextView fileStateView = null;		//保存状态
	private TextView cloudStateView = null;		//云盘本地状态，正在下载、已下载...
	private TextView previewView = null;		// 预览

	public FileDefaultView()
	{
		setLayoutId(R.layout.webfile_default_view);
	}
	
	/** 构造函数 */
	public static FileDefaultView create(BaseActivity activity, WebFileDetailHolder fileDetailHolder)
	{
		// Holder and mode are in place before setActivity, which runs onActivitySet as its last
		// step.
		FileDefaultView view = new FileDefaultView();
		view.setDetailHolder(fileDetailHolder);
		view.setMode(fileDetailHolder.getMode());
		view.setActivity(activity);
		return view;
	}
	
	/** 设置活动 */
	@Override
	public void setActivity(BaseActivity activity)
	{
		super.setActivity(activity);
		// The cast throws ClassCastException unless the activity is a FileActivity.
		this.activity = (FileActivity) activity;
		
		onActivitySet();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		//下载和上传进度条
		progressControl = new ProgressControl(rootView, activity);
		
		imageView = (ImageView) rootView.findViewById(R.id.web_file_image);
		fileNameView = (TextView) rootView.findViewById(R.id.web_file_name);
		fileSizeView = (TextView) rootView.findViewById(R.id.web_file_size);
		fileStateView = (TextView) rootView.findViewById(R.id.web_file_state);
		cloudStateView = (TextView) rootView.findViewById(R.id.tv_webfile_state);
		previewView = (TextView) rootView.findViewById(R.id.tv_preview);
		
		// 点击在线预览
		previewView.setMovementMethod(LinkMovementMethod.getInstance());
		// A fully transparent highlight keeps a tapped link from tinting its background.
		previewView.setHighlightColor(0x00000000);
		setupPreviewLink();
				
		return rootView;
	}
	
	public void setFileView(FileView fileView)
	{
		this.fileView = fileView;
	}
	
	private void setupPreviewLink()
	{
		// The layout text of previewView must contain the preview_online string, because the span
		// covers exactly the first place that string occurs.
		String messageString = previewView.getText().toString();
		String searchPreviewStr = activity.getString2(R.string.preview_online);
		int preview_start_index = messageString.indexOf(searchPreviewStr);
		SpannableString ss =  new SpannableString(messageString);
		
		ss.setSpan(new PreviewLinkSpan(activity.getMainApp()), 
				preview_start_index, preview_start_index+searchPreviewStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		previewView.setText(ss); 
	}
	
	@Override
	public void refreshView()
	{
		//按模式更新视图
			switch (mode)
			{
				// Mode 1 binds a cloud item and mode 2 an attachment; any other mode leaves the
				// views as they are.
				case 1:
					bindCloudFile();
					break;
	
				case 2:
					bindWebAttachment();
					break;

				default:
					break;
			}
	}

	private void bindCloudFile() {
		// The item name serves as the displayed title, as the key for the icon and as the input to
		// the suffix preview check.
		FileDataSource.FileInfo item = detailHolder.getCurrentItem();
		String fileName = item.getName();
		String fileTitle = item.getName();
		int saveType = item.getSaveState();
		int cloudState = item.getStatus();
		
		//文件名
		fileNameView.setText(fileTitle);
		imageView.setImageResource(WebFileParser.getIconRes(fileName));
		
		//设置文件大小
		fileSizeView.setText(item.getSizeText());
		
		//设置文件保存状态
		switch(saveType)
		{
			// Save states 0 and 5 show the remaining keep time between a prefix and a postfix
			// string.
			case 0:
			case 5:
			{
				fileStateView.setText(activity.getString(R.string.web_file_save_remain) + 
						ChatMsgUtil.formatRemainTime(item.getRemainTime()) +
						activity.getString(R.string.web_file_save_remain_postfix));
			}
				break;
	
			case 1:
			{
				fileStateView.setText(activity.getString2(R.string.web_file_save_forever));
			}
				break;
	
			case 3:
			{
				fileStateView.setText(activity.getString2(R.string.web_file_save_drawback));
			}
				break;
	
			default:								//其他文件
			{
				fileStateView.setText(activity.getString2(R.string.web_file_save_invalid));
			}
				break;
		}
		// no keep time known (a share link gives one): no keep line
		fileStateView.setVisibility((saveType == 0 || saveType == 5) && item.getRemainTime() <= 0 ? View.GONE : View.VISIBLE);
		
		//设置云盘状态信息
		switch(cloudState)
		{
		case 1:
		{
			cloudStateView.setText(activity.getString2(R.string.downloaded_state));
		}
			break;
		case 6:
		{
			cloudStateView.setText(activity.getString2(R.string.sending_state));
		}
			break;
		
		case 7:
		{
			cloudStateView.setText(activity.getString2(R.string.stop_send_state));
		}
			break;
			
		case 2:
		{
			cloudStateView.setText(activity.getString2(R.string.downloading_state));
		}
			break;
		
		case 4:
		{
			cloudStateView.setText(activity.getString2(R.string.stop_download_state));
		}
		break;

		default:
			break;
		}
		
		// Only cloud states 1, 2, 4, 6 and 7 have a label. For example, state 1 with save state 3
		// still sets the text, but the check below then hides it.
		boolean cloudStateVisible = 
				cloudState == 2 ||
				cloudState == 4 ||
				cloudState == 6 ||
				cloudState == 7 ||
				cloudState == 1;
		
		if(item.getSaveState() == 3){
			cloudStateVisible = false;
		}
		cloudStateView.setVisibility(cloudStateVisible ? View.VISIBLE : View.GONE);

		// 云盘中预览
		boolean previewVisible = 
				cloudState == 1 ||
				cloudState == 3 ||
				cloudState == 0 ||
				cloudState == 8;
		// Cloud states 0, 1, 3 and 8 allow a preview, but only when the save state is not 3, the
		// preview flag is not 0 and the name has a listed suffix.
		if(previewVisible && (item.getSaveState() == 3 || item.getPreviewFlag() == 0 ||
				!isPreviewable(fileName))){
			previewVisible = false;
		}
		
		previewView.setVisibility(previewVisible ? View.VISIBLE : View.GONE);
		
		// States 2, 4, 6 and 7 run the control with the item's own progress value, 3 pauses it, 9
		// shows its default look, and any other state hides it.
		boolean isLoading = (cloudState == 4
				|| cloudState == 2
				|| cloudState == 3
				|| cloudState == 6
				|| cloudState == 7
				|| cloudState == 9);
		progressControl.setVisible(isLoading);
		if (isLoading)
		{
			if (cloudState == 2
					|| cloudState == 4
					|| cloudState == 6
					|| cloudState == 7)
			{
				progressControl.showRunning();
				progressControl.setProgress(item.getProgress());
			}
			else if (cloudState == 3)
			{
				progressControl.showPaused();
			}
			else 
			{
				progressControl.showDefault();
			}
		}
	}

	private void bindWebAttachment() {
		WebAttachment attachment = detailHolder.getAttachment();
		// A null attachment leaves every view as it was.
		if(attachment != null){
			fileNameView.setText(attachment.getFileName());
			imageView.setImageResource(WebFileParser.getIconRes(attachment.getFileName()));
			fileSizeView.setText(SizeFormatter.formatSize(attachment.getFileSize()));
						
			int state = attachment.getState();
			// Attachment mode never shows the keep or cloud labels, and the preview depends on the
			// file suffix alone.
			fileStateView.setVisibility(View.GONE);
			cloudStateView.setVisibility(View.GONE);
			
			//预览
			boolean previewVisible = isPreviewable(attachment.getFileName());
			previewView.setVisibility(previewVisible? View.VISIBLE :  View.GONE);
			
			{
				boolean isLoading = (state == 2
						|| state == 4
						|| state == 3);
				progressControl.setVisible(isLoading);
				if (isLoading)
				{
					if (state == 2
							|| state == 3)
					{
						progressControl.showRunning();
						// This uses the same long percentage as the cloud path's progress: done
						// 300 of 1200 gives 25, and a size of 0 gives 0.
						int percent = attachment.getFileSize() > 0
								? (int) (attachment.getDoneSize() * 100L / attachment.getFileSize()) : 0;
						progressControl.setProgress(percent);
					}
					else if (state == 4)
					{
						progressControl.showPaused();
					}
				}
			}
		}
	}
	
	/**
	 * 检查对应的文档是否支持预览
	 */
	static boolean isPreviewable(String file_name){
		
		// The match is case-insensitive and uses endsWith, so "Report.DOCX" matches ".docx". The
		// entry "txt" has no dot, so any name ending in those three letters matches.
		for(String fileSuffix: PREVIEWABLE_SUFFIXES){
			if(file_name.toLowerCase().endsWith(fileSuffix)){
				return true;
			}
		}
		
		return false;
	}
	
	/** 清理内存 */
	@Override
	public void release()
	{
		// The base class is released first, and then every reference here is cleared, so
		// refreshView or a link click after release would hit null fields.
		super.release();
		activity = null;
		fileView = null;
		progressControl = null;
		imageView = null;
		fileNameView = null;
		fileSizeView = null;
		fileStateView = null;
		cloudStateView = null;
		previewView = null;
	}

	 /**
     * 内部类，实现点击在线预览事件
     *
     */
    class PreviewLinkSpan extends ListenableSpan {
    	PreviewLinkSpan(MainApp mainApp) {
    		super(mainApp);
		
			this.setListener(new LinkClickListener()
			{
				@Override
				public void onLinkClick(View view)
				{
					// 网络不可用时提示
					if(mainApp.getNetworkStatus().getStatus() != 3)
					{
						BaseActivity act = mainApp.getActivityStack().getCurrentActivity();
						if(act != null)
						{
							act.showToast(act.getString2(R.string.net_error_please_check));
						}
						
						return;
					}
					
					// This relies on setFileView having been called; the span reaches the field
					// through the enclosing instance.
					fileView.showPreview();
					
				}
			});
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Link text is drawn in the fixed, fully opaque ARGB colour 0xff0078ff.
			ds.setColor(0xff0078ff);
		}
    }
}
