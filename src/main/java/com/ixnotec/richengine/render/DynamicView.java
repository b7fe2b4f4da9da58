/*
 * Turns a guide Node into Android views. createView makes a NodeView and passes each Control to
 * createInlineBlockView. That method takes a themed container from ContainerGenerator or, when
 * none matches, builds a vertical LinearContainerView. It then creates each property's widget by
 * reflection from the class WidgetUtil returns for its control type. Each widget gets style and
 * layout properties, and the layout step is also what attaches it to its parent. A widget that
 * reports a widget id receives a sequential view id from the static counter mCurrentId, and the
 * pair is recorded in a map that layout rules use to refer to earlier siblings. The controls'
 * questions are joined into the text that createView returns.
 */
package com.ixnotec.richengine.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.containers.LinearContainerView;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.render.widgets.GuideListView;
import com.ixnotec.richengine.render.widgets.NodeView;
import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.Node;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the view hierarchy for a guide node and its controls.
 */
public class DynamicView {
    private static String TAG = DynamicView.class.getSimpleName();

    // Next id given to widgets that declare a widget id.
    static int mCurrentId = 990;

    public static String createView(Context context, Node inputNode, Class listener) {
        return createView(context, inputNode, null, listener);
    }

    /**
     * Returns null for a null node. Otherwise it returns each non-null question followed by a
     * comma, e.g. "Amount?" and "Confirm?" give "Amount?,Confirm?,", or an empty string when no
     * control has a question. With a null parent the tree is still built but not attached
     * anywhere.
     */
    public static String createView(Context context, Node inputNode, ViewGroup viewParent, Class listener) {

        String spokenText = "";
        // A new map is made for each node, so widget-id references only resolve among widgets of
        // the same node, and only to ones created earlier.
        HashMap<String, Integer> lastChildIdMap = new HashMap();

        if (inputNode == null) {
            return null;
        }
        ArrayList<Control> ctls = inputNode.getControls();
        StringBuilder questionBuilder = new StringBuilder();
        NodeView nodeView = new NodeView(context, inputNode);
        if (viewParent != null) {
            viewParent.addView(nodeView);
        }
        // Controls are processed in list order, so their containers appear in the NodeView in that
        // same order.
        for (int i = 0; i < ctls.size(); i++) {
            createInlineBlockView(context, nodeView, lastChildIdMap, questionBuilder, ctls.get(i));
        }
        spokenText = questionBuilder.toString();

        return spokenText;
    }

    /**
     * Builds the inline block for one control, renders the control's widgets into it, and appends
     * the control's question to questionBuilder.
     */
    public static void createInlineBlockView(Context context,
                                             final ViewGroup viewParent, HashMap<String, Integer> lastChildIdMap,StringBuilder questionBuilder, Control ctrl) {

        // One list is shared by the container lookup and by every widget under this control, so
        // anything added to it applies to all of them.
        ArrayList<DynamicProperty> layoutProperties = new ArrayList<>();
        final ViewGroup vgContainer =  ContainerGenerator.getContainer(context, ctrl.getTheme(), ctrl.getProperty(), layoutProperties);

        if (vgContainer != null) {
            //vgContainer is equivalent to Inline Block, so add it here
            viewParent.addView(vgContainer);
            createViewInternal(context, ctrl, vgContainer, lastChildIdMap, layoutProperties);
        } else {
            // No addView is needed here, because applyProperties inside
            // createDynamicContainerLayout attaches the layout to viewParent. The cast holds
            // because that method always constructs a LinearContainerView.
            View inlineblockview = createDynamicContainerLayout(context, LinearLayout.VERTICAL, ctrl, viewParent, lastChildIdMap, layoutProperties);
            createViewInternal(context, ctrl, (LinearContainerView)inlineblockview, lastChildIdMap, layoutProperties);
        }

        String question = ctrl.getQuestion();
        if (question != null) {
            questionBuilder.append(question);
            questionBuilder.append(",");
        }


    }

    /**
     * Only a view still carrying its property list is processed and added, and only after its
     * layout params are applied. Clearing the tag makes a second call do nothing instead of adding
     * the view twice, and a view with no tag is never added here.
     */
    public static void applyLayoutProperties(View view, ViewGroup viewParent, HashMap<String, Integer> layoutChildIdMap) {
        if (view != null && view.getTag(R.id.WIDGET_PROPERTIES_KEY) != null) {
            DynamicHelper.applyLayoutProperties(
                    view,
                    (List<DynamicProperty>) view.getTag(R.id.WIDGET_PROPERTIES_KEY),
                    viewParent, layoutChildIdMap);


            // Don't want to grab these twice
            view.setTag(R.id.WIDGET_PROPERTIES_KEY, null);
            viewParent.addView(view);
        }
    }

    public static String createView(Context context, Node inputNode, ViewGroup viewParent) {
        return createView(context, inputNode, viewParent, null);
    }

    public static String createView(Context context, Node inputNode) {
        return createView(context, inputNode, null, null);
    }

    /**
     * Returns null when there is no label or when the control type, compared case-insensitively,
     * is one of the listed types. Otherwise the label widget is built through its (Context,
     * String) constructor and styled under the "label" tag.
     */
    private static View createLabelView(Context context, PropsBase control, ViewGroup parent,
                                        HashMap<String, Integer> layoutChildIdMap, ArrayList<DynamicProperty> layoutProperties)
            throws Exception {

        // No label, or a control type that shows its own label: nothing to create.
        if (control.getLabel() == null
                || control.getControlType().equalsIgnoreCase("input")
                || control.getControlType().equalsIgnoreCase("CheckBox")
                || control.getControlType().equalsIgnoreCase("Select")
                || control.getControlType().equalsIgnoreCase("TextArea")
                || control.getControlType().equalsIgnoreCase("InputGroup")
                || control.getControlType().equalsIgnoreCase("Calendar")
                || control.getControlType().equalsIgnoreCase("Rating")
                || control.getControlType().equalsIgnoreCase("Items")
                || control.getControlType().equalsIgnoreCase("ImageButton")
                || control.getControlType().equalsIgnoreCase("RadioButton"))
            return null;

        Class viewClass = WidgetUtil.getWidgetClass("label");
        if (viewClass == null) {
            return null;
        }

        // If the label class has no (Context, String) constructor, or the constructor throws, the
        // reflection exception propagates to the caller.
        View view = (View) viewClass
                .getConstructor(Context.class, String.class)
                .newInstance(context, control.getLabel());

        if (view == null) {
            return view;
        }
        // set style and position for label
        applyProperties(context, view, parent, "label", layoutChildIdMap, control, layoutProperties);
        return view;
    }


    /**
     * Creates the widget and, if one exists, styles and attaches it under its own control type as
     * the property tag.
     */
    public static View renderView(Context context, PropsBase control,
                                  ViewGroup parent, HashMap<String, Integer> layoutChildIdMap, ArrayList<DynamicProperty> layoutProperties)
            throws Exception {

        View view = getChildView(context, control);

        if (view != null) {
            applyProperties(context, view, parent, control.getControlType(),layoutChildIdMap, control, layoutProperties);
        }

        return view;
    }

    /**
     * Returns null when WidgetUtil has no class for the control type. Otherwise the class must
     * have a (Context, PropsBase) constructor, or the reflection call throws.
     */
    public static View getChildView(Context context, PropsBase control) throws Exception {
        Class viewClass = WidgetUtil.getWidgetClass(control.getControlType());
        if (viewClass == null) {
            return null;
        }
        View view = (View) viewClass.getConstructor(Context.class, PropsBase.class).newInstance(context, control);
        return view;

    }


    /**
     * Returns the last view rendered, or null. Any exception is only logged and stops the
     * remaining properties of this control, while the other controls of the node still render.
     */
    private static View createViewInternal(Context context, Control ctrl, ViewGroup viewParent, HashMap<String, Integer> lastChildIdMap, ArrayList<DynamicProperty> layoutProperties) {
        View view = null;

        try {

            if (ctrl.getProperties() != null) {
                ArrayList<PropsBase> mlist = ctrl.getProperties();
                for (PropsBase property : mlist) {
                    // A Button or ImageButton opens a new container, and every later property goes
                    // inside it. For [Text, Button, Text], the first Text lands in the original
                    // parent, and the Button and the second Text land in the new container. A
                    // second button would nest one level deeper. Unlike createLabelView, this
                    // comparison is case-sensitive.
                    if(property.getControlType().equals("Button") || property.getControlType().equals("ImageButton")){
                        // Buttons get their own container, which also holds the controls that follow
                        ViewGroup container = new LinearContainerView(context, property);
                        viewParent.addView(container);
                        viewParent = container;
                    }

                    view = renderView(context, property, viewParent, lastChildIdMap, layoutProperties);
                }

            } else {

                // Create Dynamic View
               view = renderView(context, ctrl.getProperty(), viewParent, lastChildIdMap, layoutProperties);

            }

        } catch (Exception ex) {
            // Falls back to a fixed message because getMessage() can be null.
            Log.i("Nuan Guide", ex.getMessage() != null ? ex.getMessage(): "createViewInternal` error");
        }

        return view;

    }

    /**
     * There are two paths. If STYLE_LOADED is true, the widget is treated as already styled, its
     * cached widget id is reused, and it is added directly, going into the inner container when
     * the parent is a LinearContainerView. Otherwise the properties for the tag are loaded and
     * stored on the view. Style properties are applied and supply the widget id, then
     * applyLayoutProperties attaches the view.
     */
    public static void applyProperties(Context context, final View view, final ViewGroup viewParent, String tag, HashMap<String, Integer> lastChildIdMap, PropsBase ctrl, ArrayList<DynamicProperty> layoutProps) {

        Object stylesLoaded = view.getTag(R.id.STYLE_LOADED);
        String widgetId = null;
        if (stylesLoaded != null && (Boolean) stylesLoaded) {
            // Grab cached style params
            widgetId = (String) view.getTag(R.id.WIDGET_ID_KEY);
            if(viewParent instanceof LinearContainerView) {
                ((LinearContainerView) viewParent).getParentContainer().addView(view);
            } else {
                viewParent.addView(view);
            }
        } else {
            ArrayList<DynamicProperty> dynamicProperties = new ArrayList<>();
            WidgetUtil.getDynamicProperties(view.getContext(), tag, dynamicProperties);

            view.setTag(R.id.WIDGET_PROPERTIES_KEY, dynamicProperties);

            // for style tag
            widgetId = DynamicHelper.applyStyleProperties(view, layoutProps);
            // for layout tag
            applyLayoutProperties(view, viewParent, lastChildIdMap);
        }

        // Example: with mCurrentId at 990, a widget whose id is "amount" gets view id 990, the map
        // stores amount→990, and the counter moves to 991. The counter is static, so ids keep
        // rising across every node built in the process, and a repeated widget id replaces the
        // earlier map entry.
        if (!TextUtils.isEmpty(widgetId)) {
            lastChildIdMap.put(widgetId, mCurrentId);
            view.setId(mCurrentId);
            mCurrentId++;
        }

    }

    /**
     * Styled and attached under the "linear" tag, so the container is already in viewParent when
     * it is returned.
     */
    public static LinearLayout createDynamicContainerLayout(Context context, int orientation, Control ctrl, ViewGroup viewParent, HashMap<String, Integer> lastChildIdMap, ArrayList<DynamicProperty> layoutProperties) {
        LinearLayout layout = new LinearContainerView(context, ctrl.getProperty());
        layout.setOrientation(orientation);
        DynamicView.applyProperties(context, layout, viewParent, "linear", lastChildIdMap, ctrl.getProperty(), layoutProperties);

        return layout;
    }


    /**
     * The list spans the parent's full width and is only as tall as its content.
     */
    public static void addListViewFragment(Context context, PropsBase property, ViewGroup viewparent) {
        LinearLayout.LayoutParams listlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GuideListView listView = new GuideListView(context, property);
        viewparent.addView(listView, listlayoutParams);
    }

    /**
     * The cast requires the drawable resource to be a shape (GradientDrawable). The result has a
     * transparent fill and a gray stroke 1 pixel wide.
     */
    public static GradientDrawable getBackgroundDrawable(Resources res) {
        GradientDrawable back = (GradientDrawable) res.getDrawable(R.drawable.guide_outline_background);
        back.setColor(res.getColor(android.R.color.transparent));
        back.setStroke(1, Color.parseColor("#DCDCDC"));
        return back;
    }

    /**
     * When a size is set, this appends one width entry and one gravity entry to layoutProps, so
     * calling it twice adds them twice. The default is the large dimension, centered. For example,
     * "small-right" gives the small dimension with RIGHT gravity, and any unlisted string keeps
     * the large, centered default.
     */
    public static void setSizeProperty(View view, final Resources res, PropsBase props, ArrayList<DynamicProperty> layoutProps) {
        if (props.getSize() != null) {
            Float size = res.getDimension(R.dimen.guide_size_large);
            int gravity = Gravity.CENTER;

            // The null check above is required, because a switch on a null String throws
            // NullPointerException.
            switch (props.getSize()) {
                case "small":
                    size = res.getDimension(R.dimen.guide_size_small);
                    break;
                case "medium":
                    size = res.getDimension(R.dimen.guide_size_medium);
                    break;
                case "small-right":
                    size = res.getDimension(R.dimen.guide_size_small);
                    gravity = Gravity.RIGHT;
                    break;
                case "small-left":
                    size = res.getDimension(R.dimen.guide_size_small);
                    gravity = Gravity.LEFT;
                    break;
                case "medium-left":
                    size = res.getDimension(R.dimen.guide_size_medium);
                    gravity = Gravity.LEFT;
                    break;
                case "medium-right":
                    size = res.getDimension(R.dimen.guide_size_medium);
                    gravity = Gravity.RIGHT;
                    break;
            }
            layoutProps.add(new DynamicProperty("layout_width", DynamicProperty.TYPE.NO_VALID, size));
            layoutProps.add(new DynamicProperty("layout_gravity", DynamicProperty.TYPE.INTEGER, gravity));
        }
    }

    public static void setStyleProperty(View view, final Resources res, PropsBase props, ArrayList<DynamicProperty> layoutProps) {
    }


}
