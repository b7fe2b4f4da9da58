/*
 * Adjusts the layout of a button inside a button array when it is attached, after the parent
 * class's attach handling. Unstyled and "outline" buttons copy the inner guideButton's width and,
 * in a FlexboxLayout, get a left gap. Other styles get a top gap in a LinearContainerView or a
 * left gap in a FlexboxLayout. The gap is 10dp for every child after the first.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.richengine.render.containers.LinearContainerView;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideButtonArrayView extends GuideButtonView
{
    private final Context context;

    public GuideButtonArrayView(Context context, PropsBase properties)
    {
        super(context, properties);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(TextUtils.isEmpty(properties.getStyle()) || properties.getStyle().equals("outline"))
        {
            // This copies the width the inner button chose while styling, which is WRAP_CONTENT
            // for these styles once a context was present.
            getLayoutParams().width = guideButton.width;
            if(getParent() instanceof FlexboxLayout)
            {
                setFlexMargin(0); //default case
            }
        }
        else if(getParent() instanceof LinearContainerView)
        {
            int top = 0;

            ViewGroup parent = (LinearLayout)getParent();
            int index = parent.indexOfChild(this);
            if (index > 0)
            {
                top = WidgetUtil.convertDpToPixel(context, 10);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            layoutParams.setMargins(0,top,0,0);
        }
        else if(getParent() instanceof FlexboxLayout)
        {
            setFlexMargin(0);
        }
    }

    /**
     * The first child keeps left as its left margin, and later children get 10dp in pixels. For
     * example, at index 2 the left margin is 10dp, and top, right and bottom are 0.
     */
    private void setFlexMargin(int left)
    {
        int startSpacing = left;

        ViewGroup parent = (FlexboxLayout) getParent();
        int index = parent.indexOfChild(this);
        if (index > 0)
        {
            startSpacing = WidgetUtil.convertDpToPixel(context, 10);
        }

        FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) getLayoutParams();
        layoutParams.setMargins(startSpacing,0,0,0);
    }
}
