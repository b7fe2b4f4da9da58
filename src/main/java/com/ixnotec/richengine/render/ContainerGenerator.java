/*
 * Builds the ViewGroup that hosts one control's content, chosen by a numeric theme id.
 * getContainer switches on the id and hands off to a private builder for that kind of container,
 * and several ids share one builder. Any id it does not list returns null, and the caller then
 * builds its own default vertical container.
 */
package com.ixnotec.richengine.render;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.containers.ArrayContainer;
import com.ixnotec.richengine.render.containers.ImageContainerView;
import com.ixnotec.richengine.render.containers.LinearContainerView;
import com.ixnotec.richengine.render.containers.ShortInputContainer;
import com.ixnotec.richengine.render.containers.TwoButtonContainerView;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.ArrayList;

public final class ContainerGenerator {

    /**
     * Compared against the theme id passed to getContainer. DynamicView passes the control's
     * getTheme() value, so these numbers must match the ids carried in the node data.
     */
    private static final int BIZNAV_SB_LOADDERS = 400016;
    private static final int BIZNAV_P_BUTTON = 400015;
    private static final int BIZNAV_P_LOAN_CHECKLIST = 400020;
    private static final int BIZNAV_SB_QUERY_CONFIRM = 400018;
    private static final int BIZNAV_SB_QUICK_FILTER = 400019;
    private static final int BIZNAV_SB_BRANCH_LOCATION_LAUNCHER = 400021;
    private static final int BIZNAV_SB_LOCATION_LAUNCHER = 400022;
    private static final int BIZNAV_SB_AMOUNTPAYABLE = 400023;

    /**
     * There is no default branch, so an unlisted id leaves container null. For example, 400020 and
     * 400022 both return a new ArrayContainer, while 400017 returns null.
     */
    public static final ViewGroup getContainer(Context context, int id, PropsBase props, ArrayList<DynamicProperty> style) {
        ViewGroup container = null;
        switch(id) {
            case BIZNAV_SB_AMOUNTPAYABLE:
                container = ContainerGenerator.getCardContainer(context, props);
                break;
            // Two ids fall through to the same builder, so they render identically.
            case BIZNAV_P_LOAN_CHECKLIST:
            case BIZNAV_SB_LOCATION_LAUNCHER:
                container = ContainerGenerator.getImageButtonArrayContainer(context, props);
                break;
            case BIZNAV_SB_QUICK_FILTER:
            case BIZNAV_SB_BRANCH_LOCATION_LAUNCHER:
                container = ContainerGenerator.getTwoButtonContainer(context, props);
                break;
            case BIZNAV_SB_QUERY_CONFIRM:
                container = ContainerGenerator.getShortInputContainer(context, props);
                break;
            case BIZNAV_P_BUTTON:
                container = ContainerGenerator.getButtonContainer(context, props);
                break;
            case BIZNAV_SB_LOADDERS:
                container = ContainerGenerator.getImageContainer(context, props);
                break;
        }
        return container;
    }

    /**
     * The view is vertical and sized wrap-content in both directions, with no top margin. A single
     * LayoutParams object is set on both this view and the inner container from
     * getParentContainer(), so changing the params through either view changes both.
     */
    private static ViewGroup getCardContainer(Context context, PropsBase props) {
        LinearContainerView layout = new LinearContainerView(context, props);
        final LinearLayout.LayoutParams containerViewPramas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(containerViewPramas);
        (layout.getParentContainer()).setLayoutParams(containerViewPramas);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTopMargin(0);
         return layout;
    }

    private static ViewGroup getImageButtonArrayContainer(Context context, PropsBase props) {
        return new ArrayContainer(context, props);
    }

    private static ViewGroup getTwoButtonContainer(Context context, PropsBase props) {
        return new TwoButtonContainerView(context, props);
    }

    private static ViewGroup getShortInputContainer(Context context, PropsBase props) {
        return new ShortInputContainer(context, props);
    }

    /**
     * Returns a plain LinearLayout styled through a ContextThemeWrapper, so the theme's attributes
     * become its defaults. The props are not read.
     */
    private static ViewGroup getCalendarContainer(Context context, PropsBase props) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.GuideItemContainerDefault_GuideItemContainer);
        LinearLayout layout = new LinearLayout(wrapper);
        return layout;
    }

    private static ViewGroup getImageContainer(Context context, PropsBase props) {
        return new ImageContainerView(context, props);
    }

    /**
     * Like the card container it is vertical with no top margin, but it keeps whatever layout
     * params LinearContainerView sets for itself and its inner container.
     */
    private static ViewGroup getButtonContainer(Context context, PropsBase props) {
        LinearContainerView container = new LinearContainerView(context, props);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setTopMargin(0);
        return container;
    }

}
