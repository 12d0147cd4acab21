/*
 * Extends StyleSpan so that fake bold is switched on before the inherited style is applied.
 */
package com.taltevan.chatMsg.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Style span that always draws and measures its text with fake bold.
 */
public class BoldSpan extends StyleSpan
{
  public BoldSpan()
  {
    // Starting from Typeface.NORMAL leaves fake bold as the only visible change.
    this(Typeface.NORMAL);
  }
  
  public BoldSpan(int paramInt)
  {
    super(paramInt);
  }
  
  @Override
  public void updateDrawState(TextPaint ds)
  {
    ds.setFakeBoldText(true);
    super.updateDrawState(ds);
  }
  
  @Override
  public void updateMeasureState(TextPaint paramTextPaint)
  {
    // Setting it during measuring too keeps the layout width in step with the wider drawn text.
    paramTextPaint.setFakeBoldText(true);
    super.updateMeasureState(paramTextPaint);
  }
}
