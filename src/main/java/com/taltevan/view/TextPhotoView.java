/*
 * Lets the user build a text avatar: type a short word, pick one of eight color swatches, preview
 * it in exampleText, then save the preview as a PNG and send it as the head image of either a
 * normal group (layoutType 0) or a channel (any other value). Before showing the view, the caller
 * sets the layout type, target id, preset colors and text. onShow restores the preset swatch and
 * text, and the menu's save item writes the image and submits the packet. Replies under code 23 or
 * 52 either show a toast with the failure or open the matching manager and close this page.
 */
package com.taltevan.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.TextPhotoActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.NorGroupPacket;

import im.taltevan.R;

import java.io.IOException;

@ViewLayoutId(R.layout.act_text_photo)
public class TextPhotoView extends BaseView {
	private TextPhotoActivity textPhotoActivity;
	
	private TextView exampleText;
	private EditText inputEdit;
	
	/**
	 * The swatches match colorViewIds index by index. selectedIndex indexes the same order, and
	 * that index is passed to getPaletteColorRgb on save.
	 */
	private ImageView[] colorViews = new ImageView[8];
	private int[] colorViewIds = {
			R.id.baseColor_11, R.id.baseColor_12, R.id.baseColor_13, R.id.baseColor_14,
			R.id.baseColor_21, R.id.baseColor_22, R.id.baseColor_23, R.id.baseColor_24
	};
	
	/**
	 * Stays 0 when no preset is restored and no swatch is clicked.
	 */
	private int selectedIndex = 0;
	
	/**
	 * 0 sends a group packet and opens the group manager. Any other value uses the channel path.
	 */
	private int layoutType;
	private int targetId;
	private int[] colorArray;
	private String textContent;
	
	public static TextPhotoView create(TextPhotoActivity activity) {
		TextPhotoView view = new TextPhotoView();
		view.setActivity(activity);
		return view;
	}
	
	@Override
	public void setActivity(BaseActivity activity) {
		super.setActivity(activity);
		textPhotoActivity = (TextPhotoActivity) activity;
	}
	
	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}
	
	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}
	
	public void setColors(int[] baseColors) {
		colorArray = baseColors;
	}
	
	public void setText(String text) {
		this.textContent = text;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// These lookups read the rootView that the base call filled.
		exampleText = (TextView) rootView.findViewById(R.id.textPhotoTopExample);
		inputEdit = (EditText) rootView.findViewById(R.id.textPhotoEdit);
		for (int i = 0; i < colorViewIds.length; i++) {
			colorViews[i] = (ImageView) rootView.findViewById(colorViewIds[i]);
		}
		
		alignColorViewHeights();
		
		return rootView;
	}
	
	private void alignColorViewHeights() {
		// Posting defers the work until after layout, when getWidth returns the real width. Each
		// swatch's height is then set to its width, making it square.
		colorViews[0].post(new Runnable() {
			@Override
			public void run() {
				for (ImageView view : colorViews) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
					params.height = view.getWidth();
					view.setLayoutParams(params);
				}
			}
		});
	}
	
	@Override
	public void onShow() {
		super.onShow();
		textPhotoActivity.getContentView().setClickable(false);
		bindListeners();
		exampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextAvatar.spToPx(textPhotoActivity, 10.0F));
		// Without colors, or with 256 as the first entry, the preset is skipped: no swatch is
		// marked and the text is not restored.
		if (colorArray == null || colorArray[0] == 256) return;
		int[] prefer = new int[1];
		// Returns the background resource and writes the matching swatch index into prefer[0],
		// which serves as an out-parameter.
		int bgResource = TextAvatar.matchPaletteColor(colorArray, prefer);
		selectedIndex = prefer[0];
		exampleText.setBackgroundResource(bgResource);
		exampleText.setText(textContent);
		inputEdit.setText(textContent);
		for (ImageView view : colorViews) {
			view.setImageDrawable(null);
		}
		colorViews[prefer[0]].setImageResource(R.drawable.icon_select);
	}
	
	private void bindListeners() {
		for (ImageView colorView : colorViews) {
			colorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a color turns off editing and hides the keyboard. A tap on the input
					// turns focus back on.
					inputEdit.setFocusable(false);
					inputEdit.setFocusableInTouchMode(false);
					textPhotoActivity.closeSoftInput(inputEdit);
					for (ImageView imageView : colorViews) {
						imageView.setImageDrawable(null);
					}
					ImageView view = (ImageView) v;
					view.setImageResource(R.drawable.icon_select);
					// newDrawable gives the preview its own drawable instead of sharing the
					// swatch's instance.
					Drawable.ConstantState state = view.getBackground().getConstantState();
					if (state != null) {
						exampleText.setBackgroundDrawable(state.newDrawable());
					}
					selectedIndex = 0;
					// Finds the clicked swatch's index. Example: clicking the sixth swatch stops
					// at 5.
					while (!colorView.equals(colorViews[selectedIndex])) {
						selectedIndex++;
					}
				}
			});
		}
		inputEdit.addTextChangedListener(new TextWatcher() {
			// Last accepted text, restored when an edit goes over the width limit.
			String maxString = "";
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText re-enters this callback with the cleaned string, which then takes the
				// width path. The cursor moves to the start.
				if (s.toString().contains(" ")) {
					inputEdit.setText(s.toString().replace(" ", ""));
					inputEdit.setSelection(0);
				} else {
					int len = TextAvatar.getTextWidth(s.toString());
					// Anything wider than 8 is rolled back to maxString with the cursor at the
					// end.
					if (len > 8) {
						inputEdit.setText(maxString);
						inputEdit.setSelection(maxString.length());
					} else {
						// Empty input shows the placeholder and is sized as if its width were 8.
						// Other text is wrapped and sized by its own width.
						int line = 8;
						if (s.length() == 0) {
							exampleText.setText(textPhotoActivity.getString(R.string.example_photo_n));
						} else {
							exampleText.setText(TextAvatar.wrapText(s.toString()));
							line = len;
						}
						exampleText.setTextSize(TextAvatar.computeTextSize(textPhotoActivity, exampleText.getText().length(), line));
						maxString = s.toString();
					}
				}
			}
		});
		inputEdit.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Every inserted chunk is replaced by its emoji-free form.
				return TextAvatar.removeEmoji(source.subSequence(start, end).toString());
			}
		}});
		
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.requestFocus();
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				textPhotoActivity.showSoftInput(inputEdit);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				textPhotoActivity.backWithRelease();
				break;
			case R.id.item_first:
				// Empty input blocks the save with a toast.
				if ("".equals(inputEdit.getText().toString())) {
					textPhotoActivity.showToast(textPhotoActivity.getString(R.string.edit_text_not_null));
					break;
				}
				try {
					// The PNG is written from the preview view, and the packet is sent only if the
					// write reports success. An IOException is printed without notifying the user.
					String headName = TextAvatar.buildHeadName(textPhotoActivity);
					if (TextAvatar.saveViewAsPng(headName, exampleText)) {
						int[] rgbColor = TextAvatar.getPaletteColorRgb(selectedIndex);
						sendTextPhoto(headName, rgbColor, inputEdit.getText().toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
		return true;
	}
	
	private void finishAfterSave() {
		// Opens the manager that matches the packet sent, then closes this page.
		if (layoutType == 0) {
			ActivitySwitcher.openNormalGroupManagerDefault(textPhotoActivity);
		} else {
			ActivitySwitcher.openChannelManagerDefault(textPhotoActivity);
		}
		textPhotoActivity.backWithRelease();
	}
	
	private void sendTextPhoto(String path, int[] colors, String text) {
		// Both packets carry the same target id, image path, text and RGB colors. The channel
		// message stores them in slot 0.
		if (layoutType == 0) {
			NorGroupPacket pm = NorGroupPacket.create(10);
			pm.setTargetId(targetId);
			pm.setImagePath(path);
			pm.setText(text);
			pm.setColors(colors);
			textPhotoActivity.registerProcessMessage(pm);
		} else {
			ChannelMessage channelMessage = ChannelMessage.create(18);
			channelMessage.setKeyId(0 ,targetId);
			channelMessage.setChannelHeadUrl(0, path);
			channelMessage.setPhotoWord(0, text);
			channelMessage.setPhotoColor(0, colors);
			textPhotoActivity.registerProcessMessage(channelMessage);
		}
	}
	
	@Override
	protected void registerHandlers() {
		registerHandler(23, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				NorGroupPacket packet = NorGroupPacket.fromBundle(msg.getData());
				switch (packet.getSubCMD()) {
					case 10:
						// On failure the page stays open with the server's message shown as a
						// toast.
						if (!packet.isSuccess()) {
							String errorMsg = packet.getErrorMessage();
							textPhotoActivity.showToast(errorMsg);
						} else {
							finishAfterSave();
						}
						break;
					default:
						break;
				}
			}
		});
		
		registerHandler(52, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				ChannelMessage channelMessage = ChannelMessage.wrap(msg.getData());
				switch (channelMessage.getSubCMD()) {
					case 18:
						if (!channelMessage.getResultBoolean()) {
							String errorMsg = channelMessage.getFailedReason();
							textPhotoActivity.showToast(errorMsg);
						} else {
							finishAfterSave();
						}
						break;
					default:
						break;
				}
			}
		});
	}
}
