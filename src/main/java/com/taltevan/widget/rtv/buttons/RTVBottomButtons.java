/*
 * Bottom bar of a call screen with two layouts. The normal layout has mic, mute, hang-up, record,
 * voice-change and function buttons plus a level-1 function panel, and the receive layout has
 * accept and refuse. setLayoutMode picks which container is visible. One shared click handler
 * forwards taps to an RTVButtonListener, opens or hides the function panel, and flips the tapped
 * button's look. The bar is registered on the event bus so a label-2 event refreshes the
 * voice-change button, and a badge shows on the function button until its guide is marked shown.
 */
package com.taltevan.widget.rtv.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.bus.EventBus;
import com.taltevan.bus.Subscriber;
import com.taltevan.bus.ThreadMode;
import com.taltevan.core.MainApp;
import com.taltevan.misc.AppLog;
import com.taltevan.widget.PanelAnimator;

import im.taltevan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RTVBottomButtons extends RelativeLayout {

  /**
   * Source-only marker for the mode ints 0 (normal) and 1 (receive).
   */
  @Retention(RetentionPolicy.SOURCE)
  private @interface LayoutMode {
    int normal = 0;
    int receive = 1;
  }

  /**
   * Read by setAllBtnEnable and setAcceptBtnEnable to decide which container they touch.
   */
  private int layoutMode = LayoutMode.normal;

  private Context context = null;

  private RTVBottomButton micButton = null;       //麦克风
  private RTVBottomButton muteButton = null;      //静音

  private RTVBottomButton finishButton = null;    //挂断

  private RTVBottomButton recordButton = null;    //录音
  private RTVBottomButton functionButton = null;  //功能
  private RTVChangeVoiceButton changeVoiceButton = null;  //变声
  private LinearLayout functionLevel1Layout = null;
  private LinearLayout functionLayout = null;

  /**
   * 接听布局的对象。
   */
  private RTVBottomButton acceptButton = null;
  private RTVBottomButton refuseButton = null;
  private LinearLayout receiveCallLayout = null;
  private TextView badgeView = null;

  private RTVButtonListener clickListener = null;

  public RTVBottomButtons(Context context) {
    this(context, null, 0);
  }

  public RTVBottomButtons(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The views must be found before bindClickListeners, which sets a listener on each of them.
   */
  public RTVBottomButtons(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    initViews();
    bindClickListeners();
  }

  private void initViews() {
    View view = inflate(this.context, R.layout.rtv_call_bottom_buttons, this);

    this.badgeView = (TextView)view.findViewById(R.id.tv_badge);
    this.micButton = (RTVBottomButton)view.findViewById(R.id.micButton);
    this.muteButton = (RTVBottomButton)view.findViewById(R.id.muteButton);
    this.finishButton = (RTVBottomButton)view.findViewById(R.id.finishButton);
    this.recordButton = (RTVBottomButton)view.findViewById(R.id.recordButton);
    this.changeVoiceButton = (RTVChangeVoiceButton)view.findViewById(R.id.changeVoiceButton);
    this.functionButton = (RTVBottomButton)view.findViewById(R.id.functionButton);
    this.functionLayout = (LinearLayout)view.findViewById(R.id.functionLl);
    this.functionLevel1Layout = (LinearLayout)view.findViewById(R.id.functionLevel1Ll);

    // 接听通话布局的对象。
    this.acceptButton = (RTVBottomButton)view.findViewById(R.id.acceptButton);
    this.refuseButton = (RTVBottomButton)view.findViewById(R.id.refuseButton);
    this.receiveCallLayout = (LinearLayout)view.findViewById(R.id.receiveCallRl);

    //更新功能按钮的标记
    boolean can = MainApp.getInstance().getGuideBubbleMgr().shouldShowGuide(MainApp.getInstance(), "4/");
    this.badgeView.setVisibility(can ? VISIBLE : GONE);

    // Starts in the normal layout, with the receive container hidden.
    setLayoutMode(LayoutMode.normal);

    // Registers at construction. onDetachedFromWindow unregisters, and re-attaching registers
    // again.
    EventBus.getInstance().register(this);
  }

  /**
   * Enables or disables the container of the current mode and the buttons of both modes, as the
   * mode may change before they are enabled again.
   */
  public void setAllBtnEnable(boolean tag) {
    if(layoutMode == LayoutMode.normal) {
      functionLayout.setEnabled(tag);
    } else if(layoutMode == LayoutMode.receive) {
      receiveCallLayout.setEnabled(tag);
    }
    micButton.setEnabled(tag);
    muteButton.setEnabled(tag);
    finishButton.setEnabled(tag);
    recordButton.setEnabled(tag);
    changeVoiceButton.setEnabled(tag);
    functionButton.setEnabled(tag);
    acceptButton.setEnabled(tag);
    refuseButton.setEnabled(tag);
  }

  /**
   * Does nothing outside the receive mode.
   */
  public void setAcceptBtnEnable(boolean tag) {
    if(layoutMode == LayoutMode.receive) {
      acceptButton.setEnabled(tag);
    }
  }

  /**
   * Runs on the main thread for bus events with label 2, redrawing the voice-change button from
   * the current voice state.
   */
  @Subscriber(label = 2, threadMode = ThreadMode.MainThread)
  public void refreshButtons() {
    if (changeVoiceButton != null) {
      changeVoiceButton.updateView();
    }
  }

  @Override
  public void setLayoutMode(@RTVBottomButtons.LayoutMode int mode) {
    this.layoutMode = mode;

    if(mode == LayoutMode.receive) { //接收
      functionLayout.setVisibility(GONE);
      receiveCallLayout.setVisibility(VISIBLE);
    } else if(mode == LayoutMode.normal) { //正常(拨出)
      functionLayout.setVisibility(VISIBLE);
      receiveCallLayout.setVisibility(GONE);
    }
  }

  public void setIsMicPress(boolean isPress) {
    this.micButton.setIsSelected(isPress);
  }

  public void setIsMutePress(boolean isPress) {
    AppLog.wtf("realTimeVoice ", "测试 RTVBottomButtons(setIsMutePress) : isPress=" + isPress + ",mButtonMute=" + muteButton);

    this.muteButton.setIsSelected(isPress);
    // Pressing mute or record in turn opens the function panel if it is hidden; releasing leaves
    // the panel as it is.
    updateFunctionLevel(isPress);
  }

  public void setIsRecordPress(boolean isPress) {
    this.recordButton.setIsSelected(isPress);
    updateFunctionLevel(isPress);
  }

  /**
   * When isHide is true and the level-1 panel is not visible, animates the panel in and shows the
   * function button as selected; false returns at once.
   */
  private void updateFunctionLevel(boolean isHide) {
    if(!isHide) {
      return;
    }

    if(functionLevel1Layout.getVisibility() != VISIBLE) {
      toggleFunctionPanel(true);

      functionButton.setIsSelected(true);
    }
  }

  public void setClickListener(RTVButtonListener l) {
    this.clickListener = l;
  }

  private void bindClickListeners() {
    OnClickListener listener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, taps do nothing. Otherwise the tap is dispatched by view id, and
        // the tapped button's look is then flipped, which the voice-change button ignores.
        if (clickListener != null) {
          if (v.getId() == micButton.getId()) {
            clickListener.onMicClick();
          } else if (v.getId() == muteButton.getId()) {
            clickListener.onMuteClick();

            // Mute and record hide the function panel after reporting the tap.
            toggleFunctionPanel(false);
          } else if (v.getId() == finishButton.getId()) {
            clickListener.onHangUpClick();
          } else if (v.getId() == recordButton.getId()) {
            clickListener.onRecordClick();
            toggleFunctionPanel(false);
          } else if (v.getId() == changeVoiceButton.getId()) {
            clickListener.onChangeVoiceClick();
          } else if (v.getId() == functionButton.getId()) {
            // Opens the panel when it is not visible and hides it otherwise; the first tap while
            // the guide is pending marks the guide shown and hides the badge.
            toggleFunctionPanel(functionLevel1Layout.getVisibility() != VISIBLE);

            boolean can = MainApp.getInstance().getGuideBubbleMgr().shouldShowGuide(MainApp.getInstance(), "4/");
            if(can) {
              MainApp.getInstance().getGuideBubbleMgr().setGuideShown(MainApp.getInstance(), "4/");
              badgeView.setVisibility(GONE);
            }
          } else if(v.getId() == acceptButton.getId()) {
            clickListener.onAcceptClick();
          } else if(v.getId() == refuseButton.getId()) {
            clickListener.onRefuseClick();
          }

          ((RTVBottomButton)v).toggle();
        }
      }
    };

    // All eight buttons share this one handler.
    micButton.setOnClickListener(listener);
    muteButton.setOnClickListener(listener);
    finishButton.setOnClickListener(listener);
    recordButton.setOnClickListener(listener);
    changeVoiceButton.setOnClickListener(listener);
    functionButton.setOnClickListener(listener);
    acceptButton.setOnClickListener(listener);
    refuseButton.setOnClickListener(listener);
  }

  @Override
  protected void onAttachedToWindow(){
    super.onAttachedToWindow();

    // register ignores a subscriber that is already registered
    EventBus.getInstance().register(this);
  }

  @Override
  protected void onDetachedFromWindow(){
    super.onDetachedFromWindow();

    AppLog.trace("mirror_zh", "RTVBottomButtons:onDetachedFromWindow:222:");
    // Pairs with the registration on attach, so a detached bar stops receiving refresh events.
    EventBus.getInstance().unregister(this);
  }

  /**
   * true animates the level-1 panel in, false animates it out.
   */
  private void toggleFunctionPanel(boolean isShow) {
    if(isShow) {
      PanelAnimator.show(context, functionLevel1Layout, null);
    } else {
      PanelAnimator.hide(context, functionLevel1Layout, null);
    }
  }
}
