/*
 * Each requestLayout call, besides the normal request, posts mMeasureAndLayout. That runnable
 * re-runs measure and layout at the view's present size and bounds, so children whose sizes
 * changed are laid out again without the parent assigning a new size.
 */
package com.norteria.library.views.chart.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that re-measures and lays itself out again after every layout request.
 */
public class ReactRelativeLayout extends RelativeLayout {
  public ReactRelativeLayout(Context context){
    super(context);
  }

  public ReactRelativeLayout(Context context, AttributeSet attrs){
    super(context, attrs);
  }

  public ReactRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr){
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void requestLayout(){
    super.requestLayout();
    // Posting runs the pass on a later turn of the UI thread's queue, after the current request
    // returns. Each call posts its own runnable, so several requests cause several passes.
    post(mMeasureAndLayout);
  }

  private final Runnable mMeasureAndLayout = new Runnable(){
    @Override
    public void run(){
      // EXACTLY specs pin the layout to its current width and height, so only the children's sizes
      // and positions are recomputed.
      measure(
        MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(getHeight(),MeasureSpec.EXACTLY));
      layout(getLeft(), getTop(), getRight(), getBottom());
    }
  };
}
