/*
 * Builds Android views for a guide node by reflectively creating a widget class for each control,
 * chosen through WidgetUtil by element name. createView wraps each control in its own
 * ContainerView, then adds an optional label and the widget inside it. Every created view goes
 * through applyProperties, which reads the dynamic properties for its element name, stores them on
 * the view under INTERNAL_TAG_ID and applies style properties. It then hands off to
 * applyLayoutProperties, which applies layout and attaches the view to its parent. One ids map per
 * createView call collects id names against the numeric ids assigned during that build.
 */
package com.ixnotec.guide.render;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;

import com.ixnotec.guide.render.util.WidgetUtil;
import com.ixnotec.richengine.render.DynamicHelper;
import com.ixnotec.richengine.render.DynamicProperty;
import com.ixnotec.guide.render.widgets.ContainerView;
import com.ixnotec.guide.render.widgets.GuideListView;
import com.ixnotec.guide.store.nodestore.Control;
import com.ixnotec.guide.store.nodestore.Node;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicView {

    private static String TAG = DynamicView.class.getSimpleName();
    /**
     * Next numeric id for a view whose style names an id. It is static and only ever incremented,
     * so ids keep rising across every build in the process.
     */
    static int mCurrentId = 990;
    /**
     * Key for storing pending property lists on a view; setTag with a key needs an application
     * resource id, which is why a resource constant is used.
     */
    static int INTERNAL_TAG_ID = R.drawable.abc_ab_share_pack_mtrl_alpha;

    /**
     * With no parent, each control's container is built and filled but not attached anywhere.
     */
    public static String createView(Context context, Node node, Class holderClass) {
        return createView(context, node, null, holderClass);

    }

    /**
     * Returns the questions of the rendered controls, each followed by a comma; for example,
     * questions "Q1" and "Q2" give "Q1,Q2,". A null node gives null.
     */
    public static String createView(Context context, Node node, ViewGroup view, Class holderClass) {
        if (node == null) {
            return null;
        }

        HashMap<String, Integer> ids = new HashMap<>();

        ArrayList<Control> controls = node.getControls();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // A heading control goes straight into the parent, without a container or label, and its
        // question is left out of the returned string.
        Control aControl = controls.get(0);
        if (node.isShowHeading()) {
            // the first control is shown as the heading
            i = 1;
            displayHeading(context, view, aControl);
        }

        for (; i < controls.size(); i++) {
            Control ctrl = controls.get(i);

            // Orientation 1 is LinearLayout.VERTICAL. The container is attached to view first, and
            // the label and widget are then added inside it in that order.
            ContainerView elemntView = (ContainerView) createDynamicContainerLayout(context, 1, ctrl, view, ids);
            createLabelView(context, ctrl.getLabel(), elemntView, ids);
            createViewInternal(context, ctrl, elemntView, ids);

            sb.append(ctrl.getQuestion()).append(",");
        }
        return sb.toString();
    }

    /**
     * A view with no pending properties under the tag is neither laid out nor added. The tag is
     * cleared after use, so a second call on the same view does nothing. With a null parent,
     * layout is applied but the view stays unattached.
     */
    public static void applyLayoutProperties(View childView, ViewGroup parentView, HashMap<String, Integer> ids) {
        if (childView == null)
            return;

        if (childView.getTag(INTERNAL_TAG_ID) == null)
            return;

        Log.d(TAG, "Add childview: " + ids);
        List<DynamicProperty> properties = (List<DynamicProperty>) childView.getTag(INTERNAL_TAG_ID);
        DynamicHelper.applyLayoutProperties(childView, properties, parentView, ids);
        childView.setTag(INTERNAL_TAG_ID, null);
        if (parentView != null) {
            parentView.addView(childView);
        }
        Log.d(TAG, childView.getClass().getSimpleName() + " visible: " + childView.getVisibility());
    }

    public static String createView(Context context, Node node, ViewGroup view) {
        return createView(context, node, view, null);
    }

    public static String createView(Context context, Node node) {
        return createView(context, node, null, null);
    }

    /**
     * Builds the label through the (Context, String) constructor of the class registered for
     * "label". Null comes back for a null label, for no registered class, or for a reflection
     * failure, which is printed and swallowed; the control is then still rendered, only without a
     * label.
     */
    private static View createLabelView(Context context, String label, ViewGroup viewGroup, HashMap<String, Integer> ids) {
        if (label == null) {
            return null;
        }

        View view = null;
        Class viewClass = WidgetUtil.getWidgetClass("label");
        if (viewClass == null)
            return null;

        try {
            Constructor<View> labelCtor = viewClass.getConstructor(Context.class, String.class);
            view = labelCtor.newInstance(context, label);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (view == null)
            return null;

        applyProperties(context, view, viewGroup, "label", ids);

        return view;
    }

    /**
     * Creates the widget through a (Context, PropsBase) constructor. A "List" element first gets a
     * GuideListView, whether or not a widget class exists. When the control has a property list,
     * one view per entry is created and attached, and the last one is returned; otherwise a single
     * view is built from getProperty. Reflection errors are printed, and the method returns null
     * or the last view built before the failure.
     */
    private static View createViewInternal(Context context, Control control, ViewGroup internalContainer, HashMap<String, Integer> ids) {
        View view = null;
        try {
            String elNme = control.getElementName();
            Class viewClass = WidgetUtil.getWidgetClass(elNme);
            if (elNme.equals("List")) {
                addListViewFragment(context, control, internalContainer);
            }
            if (viewClass == null)
                return null;

            Constructor<View> ctor;

            // These casts need the container to be a LinearLayout. That holds for a ContainerView;
            // for a heading, the caller's parent must be one when these branches run.
            if (elNme.equals("Button")) {
                ((LinearLayout) internalContainer).setGravity(Gravity.CENTER_HORIZONTAL);
                ((LinearLayout) internalContainer).setOrientation(LinearLayout.VERTICAL);
            }
            if (control.getProperties() != null) {
                ((LinearLayout) internalContainer).setGravity(Gravity.CENTER_HORIZONTAL);
                for (PropsBase props : control.getProperties()) {

                    Log.d(TAG, "property: " + props.getOutputText());
                    ctor = viewClass.getConstructor(Context.class, PropsBase.class);
                    view = ctor.newInstance(context, props);

                    if (view != null) {
                        Log.d(TAG, "elNme: " + elNme);
                        applyProperties(context, view, internalContainer, elNme, ids);
                    }
                }
            } else {
                ctor = viewClass.getConstructor(Context.class, PropsBase.class);
                view = ctor.newInstance(context, control.getProperty());
                if (view != null) {
                    applyProperties(context, view, internalContainer, elNme, ids);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return view;
    }



    /**
     * The style pass returns an id name. When it is non-empty, the view gets mCurrentId and the
     * name is recorded: the first named view gets 990 and the map holds name→990, and the next
     * gets 991. The id is recorded before the layout pass, so the ids map it receives already
     * holds this view's entry.
     */
    public static void applyProperties(Context context, View view, ViewGroup viewGroup, String elName, HashMap<String, Integer> ids) {
        ArrayList<DynamicProperty> properties = new ArrayList();

        // Properties are looked up with the view's own context, not the context parameter.
        WidgetUtil.getDynamicProperties(view.getContext(), elName, properties);
        view.setTag(INTERNAL_TAG_ID, properties);

        String id = DynamicHelper.applyStyleProperties(view, properties);
        if (!TextUtils.isEmpty(id)) {
            ids.put(id, mCurrentId);
            view.setId(mCurrentId++);
        }

        applyLayoutProperties(view, viewGroup, ids);
    }

    /**
     * The container is built from the control's single property, styled with the "linear" element
     * properties, and added to parentView when one is given.
     */
    public static LinearLayout createDynamicContainerLayout(Context context, int orientation, Control control, ViewGroup parentView, HashMap<String, Integer> ids) {
        LinearLayout containerView = new ContainerView(context, control.getProperty());
        containerView.setOrientation(orientation);
        applyProperties(context, containerView, parentView, "linear", ids);

        return containerView;
    }

    /**
     * The heading gets its own fresh ids map, so any ids it names are not in the map used for the
     * node's other controls.
     */
    public static void displayHeading(Context context, ViewGroup view, Control headingControl) {
        createViewInternal(context, headingControl, view, new HashMap<String, Integer>());
    }

    /**
     * Adds a full-width, content-high list directly to the container, apart from any reflectively
     * created widget.
     */
    public static void addListViewFragment(Context context, Control aControl, ViewGroup view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        GuideListView lstView = new GuideListView(context, aControl.getProperty());
        view.addView(lstView, params);
    }


}
