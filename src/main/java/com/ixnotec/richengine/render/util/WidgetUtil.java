/*
 * Static helpers for the rich-content renderer. They map node type names to widget classes, turn
 * default style attributes into DynamicProperty lists, convert between dp, px and sp, and apply
 * spacing, alignment, padding and borders from a PropsBase and its BaseContext. The static
 * initializer must run first: it resolves the names in rawData to android.R.attr ids, sorts them
 * into attrs and fills attributeMap, and getDynamicProperties and extractStyleProperties depend on
 * both. Numeric props use -1 to mean unset, and most values read from the BaseContext are dp,
 * converted to pixels with convertDpToPixel. The border helpers make sure the view has a
 * GradientDrawable background before they change its stroke or corners.
 */
package com.ixnotec.richengine.render.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.support.v7.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.DynamicProperty;
import com.ixnotec.richengine.render.widgets.GuideTextView;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WidgetUtil {


    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Comma-separated list of fully qualified attribute names. The static initializer splits it on
     * commas and keeps only entries that split into exactly four dot-separated parts, using the
     * last part as the field name in android.R.attr.
     */
    public static String rawData =
        "android.R.attr.layout_width,            android.R.attr.layout_height,            android.R.attr.layout_marginLeft,            android.R.attr.layout_marginRight,            android.R.attr.layout_marginTop,            android.R.attr.layout_marginBottom,            android.R.attr.layout_gravity,            android.R.attr.layout_margin";
    /**
     * Maps each resolved attribute id back to its short name, such as layout_width.
     * extractStyleProperties uses it to name the value at each TypedArray index.
     */
    private static HashMap<Integer, String> attributeMap;
    /**
     * Resolved attribute ids, sorted ascending. The same array is passed to
     * obtainStyledAttributes, so index i of the returned TypedArray holds attrs[i].
     */
    public static int[] attrs;
    public static final int REPLY_VIEW_TYPE = 113;

    /**
     * Single pool held for the whole process. It is null until setRecycledViewPool is called.
     */
    private static RecyclerView.RecycledViewPool recycledViewPool;

    static {
        // The split leaves padding around each name; the loop below removes newlines and trims
        // each entry before splitting it on dots.
        String[] attributes_array = rawData.split(",");
        ArrayList<String> properties = new ArrayList<>();
        for (String attribute : attributes_array) {
            properties.add(attribute);
        }
        attributeMap = new HashMap<>();
        attrs = new int[properties.size()];
        for (int i = 0; i < properties.size(); i++) {
            String property = properties.get(i);
            property = property.replaceAll("\n", "");
            property = property.trim();
            String[] tokens = property.split("\\.");
            int attributeToken = tokens.length;
            // An entry such as android.R.attr.layout_width splits into four tokens, and tokens[3]
            // is the field name. An entry in any other shape leaves its slot in attrs unset.
            if (attributeToken == 4) {
                String getter = tokens[3];
                try {
                    // Reads the static int field of that name from android.R$attr through
                    // reflection. An exception is only printed, so its slot stays at the array
                    // default.
                    Class attrClass = Class.forName("android.R$attr");
                    Field field = attrClass.getDeclaredField(getter);
                    field.setAccessible(true);
                    Integer value = (Integer) field.get(null);
                    attrs[i] = value;
                    attributeMap.put(value, getter);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        // obtainStyledAttributes expects the attribute array in ascending order. Sorting after the
        // fill means attrs order differs from rawData order, which is why names are looked up by
        // id through attributeMap and not by position.
        Arrays.sort(attrs);
    }

    /**
     * Builds a fully qualified class name in the widgets package from a node type name and loads
     * it. For example, "Button" gives ...widgets.GuideButtonView. Names are case sensitive:
     * "label" is lower case. An unknown name is logged and leaves only the package prefix with a
     * trailing dot, so the load fails and null is returned.
     */
    public static Class getWidgetClass(String className) {
        StringBuilder path = new StringBuilder("com.ixnotec.richengine.render.widgets");
        path.append(".");
        switch (className) {
            case "Box":
                path.append("GuideBoxView");
                break;
            case "Alert":
                path.append("GuideAlertView");
                break;
            case "label":
                path.append("GuideTextView");
                break;
            case "Input":
                path.append("GuideInputView");
                break;
            case "Card":
                path.append("GuideCardView");
                break;
            case "Select":
                path.append("GuideSelectView");
                break;
            case "Paragraph":
                path.append("GuideParagraphView");
                break;
            case "Button":
                path.append("GuideButtonView");
                break;
            case "ButtonGroup":
                path.append("GuideButtonGroupView");
                break;
            case "ArrayButton":
                path.append("GuideButtonArrayView");
                break;
            case "FormattedLinkText":
                path.append("GuideFormattedLinkView");
                break;
            case "TextArea":
                path.append("GuideTextAreaView");
                break;
            case "Image":
                path.append("GuideImageView");
                break;
            case "CoverImage":
                path.append("GuideCoverImage");
                break;
            case "ImageButton":
                path.append("GuideImageButtonView");
                break;
            case "ArrayImageButton":
                path.append("GuideImageButtonArrayView");
                break;
            case "TwoButton":
                path.append("GuideTwoButtonView");
                break;
            case "OneButton":
                path.append("GuideSingleButton");
                break;
            case "TwoImageButton":
                path.append("GuideTwoImageButtonView");
                break;
            case "Calendar":
                path.append("GuideCalendarView");
                break;
            case "ColumnSet":
                path.append("GuideColumnSetView");
                break;
            case "ListGroup":
                path.append("GuideListGroupView");
                break;
            case "RadioButton":
                path.append("GuideRadioView");
                break;
            case "Rating":
                path.append("GuideRatingView");
                break;
            case "ListSelectableGroup":
                path.append("GuideListSelectableGroupView");
                break;
            case "Heading":
                path.append("GuideHeadingView");
                break;
            case "RowSet":
                path.append("GuideRowSetView");
                break;
            case "SubTitle":
                path.append("SubTitleView");
                break;
            case "InputGroup":
                path.append("GuideInputGroupView");
                break;
            case "Slider":
                path.append("GuideSliderView");
                break;
            case "Switch":
                path.append("GuideSwitchView");
                break;
            case "TimePicker":
                path.append("GuideTimePicker");
                break;
            case "ColorPicker":
                path.append("GuideColorPickerView");
                break;
            case "CardDeck":
                path.append("GuideCardDeckView");
                break;
            case "Items":
                path.append("GuideItemsView");
                break;
            case "ShortInput":
                path.append("GuideShortInputView");
                break;
            case "CheckBox":
                path.append("GuideCheckboxView");
                break;
            case "LinkPreview":
                path.append("GuideLinkPreview");
                break;
            case "GMap":
                path.append("GuideMapView");
                break;
            case "QuickReplyButton":
                path.append("GuideQuickReplyButton");
                break;
            case "ToggleButton":
                path.append("GuideToggleButton");
                break;
            default:
                Log.e("Nuance Guide", "Unknown class name: " + className);
                break;
        }
        // A failed lookup is logged and returns null, so callers must check the result before
        // instantiating it.
        Class clazz = null;
        try {
            clazz = Class.forName(path.toString());
        } catch (ClassNotFoundException e) {
            Log.e("Nuance Guide", "Class not found: " + className + " " + e.getMessage());
        }
        return clazz;
    }


    /**
     * Reads the default style chosen by a node type name into props through
     * extractStyleProperties. An unlisted name leaves props unchanged. The TypedArray is recycled
     * only after extraction, because it cannot be read once returned.
     */
    public static void getDynamicProperties(Context context, String name, ArrayList<DynamicProperty> props) {
        TypedArray ta = null;

        switch (name) {
        case "Button":
            ta = context.obtainStyledAttributes(R.style.GuideButtonDefault_GuideButtonView, attrs);
            break;
        case "Alert":
            ta = context.obtainStyledAttributes(R.style.GuideAlertInfoDefault_GuideAlertInfo, attrs);
            break;
        case "label":
            ta = context.obtainStyledAttributes(R.style.GuideLabelDefault_GuideLabel, attrs);
            break;
        case "Input":
            ta = context.obtainStyledAttributes(R.style.GuideEditTextDefault_GuideEditText, attrs);
            break;
        case "Select":
            ta = context.obtainStyledAttributes(R.style.GuideSpinnerDefault_GuideSpinnerView, attrs);
            break;
        case "Heading":
            ta = context.obtainStyledAttributes(R.style.GuideHeadingDefault_GuideHeading, attrs);
            break;
        case "linear":
            ta = context.obtainStyledAttributes(R.style.GuideItemContainerDefault_GuideItemContainer, attrs);
            break;
        case "CheckBox":
            ta = context.obtainStyledAttributes(R.style.GuideCheckboxContainerDefault_GuideCheckboxContainer, attrs);
            break;
        case "RadioButton":
            ta = context.obtainStyledAttributes(R.style.GuideRadioGroupDefault_GuideRadioGroup, attrs);
            break;
        default:
            break;
        }

        if (ta == null) {
            return;
        }

        extractStyleProperties(props, ta);
        ta.recycle();
    }

    /**
     * Walks every resolved attribute in attrs order. The loop index matches the TypedArray index
     * because both use the same sorted array.
     */
    public static void extractStyleProperties(ArrayList<DynamicProperty> props, TypedArray ta) {
        for (int i = 0; i < attrs.length; i++) {
            String propName = attributeMap.get(attrs[i]);
            addIfStylePropExist(props, propName, i, ta);
        }
    }

    /**
     * Chooses a type for the attribute at index and adds it to props only when the style sets a
     * value. A drawable is read for background and textColor; any other name tries a dimension
     * first, then an int. The MAX_VALUE defaults act as "not set" markers and are filtered out
     * below.
     */
    public static void addIfStylePropExist(ArrayList<DynamicProperty> props, String propName, int index, TypedArray ta) {
        Object prop = null;
        DynamicProperty.TYPE type = null;
        if (propName.equals("background") || propName.equals("textColor")) {
            type = DynamicProperty.TYPE.DRAWABLE;
            prop = ta.getDrawable(index);
        } else if (getDimentionFromTA(ta, index) != null) {
            type = DynamicProperty.TYPE.DIMEN;
            prop = ta.getDimension(index, Float.MAX_VALUE);
        } else if (getIntFromTA(ta, index) != null) {
            type = DynamicProperty.TYPE.INTEGER;
            prop = ta.getInt(index, Integer.MAX_VALUE);
        }
        // Adds the property only when a type was chosen and the value is not the sentinel.
        // Drawables skip the numeric checks because they are neither Float nor Integer.
        if (type != null && (!(prop instanceof Float) || (Float) prop != Float.MAX_VALUE) &&
            (!(prop instanceof Integer) || (Integer) prop != Integer.MAX_VALUE)) {
            props.add(new DynamicProperty(propName, type, prop));
        }
    }

    /**
     * -1 is the "not set" default, so layout_gravity is added only when the TypedArray holds some
     * other int at index.
     */
    public static void addLayoutGravity(ArrayList<DynamicProperty> props, int index, TypedArray ta) {
        Integer prop = ta.getInt(index, -1);
        if (Integer.parseInt(prop.toString()) != -1) {
            props.add(new DynamicProperty("layout_gravity", DynamicProperty.TYPE.INTEGER, prop));
        }
    }

    /**
     * Returns a boxed float, or null when the TypedArray throws UnsupportedOperationException for
     * this index. A null result sends the caller on to the int probe.
     */
    private static Object getDimentionFromTA(TypedArray ta, int index) {
        try {
            return ta.getDimension(index, 0);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * Same probe as getDimentionFromTA for ints. A null result means no type was chosen, so
     * nothing is added.
     */
    private static Object getIntFromTA(TypedArray ta, int index) {
        try {
            return ta.getInt(index, 0);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }


    /**
     * Scales the value by the display density.
     */
    public static int convertDpToPixel(final Context context,
        final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 1.5 dp gives 3 px, and at density 1.5, 1 dp
        // gives 2 px (1.5 rounds up).
        return Math.round(dp * scale);
    }

    /**
     * Convert pixel to sp.
     */
    public static int convertPixelToSp(final Context context, final float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Truncates instead of rounding: 10 px at scaledDensity 3.0 gives 3 sp, not 3.33.
        return (int) (px / scale);
    }

    public static GradientDrawable getBasicOutlineBackgroundDrawable(Resources resources) {
        // mutate() gives this drawable its own state, so setting its color does not change other
        // drawables loaded from the same resource.
        GradientDrawable drawable = (GradientDrawable) resources.getDrawable(R.drawable.guide_outline_background).mutate();
        drawable.setColor(resources.getColor(android.R.color.transparent));
        return drawable;
    }

    public static GradientDrawable getBasicWhiteBackgroundDrawable(Resources resources) {
        // Same outline resource as getBasicOutlineBackgroundDrawable but filled white.
        // setGradientBackGroundIfMissing uses it as the fallback background before borders are
        // applied.
        GradientDrawable drawable = (GradientDrawable) resources.getDrawable(R.drawable.guide_outline_background).mutate();
        drawable.setColor(resources.getColor(android.R.color.white));
        return drawable;
    }

    public static void setSeparator(PropsBase propsBase, ViewGroup container) {
        // Adds a full-width, 1 dp tall view colored by the separator string. Color.parseColor
        // throws IllegalArgumentException if the string is not a color it can parse.
        if (!TextUtils.isEmpty(propsBase.getContainerSeparator())) {
            View separator = new View(container.getContext());
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    convertDpToPixel(container.getContext(), 1));
            separator.setBackgroundColor(Color.parseColor(propsBase.getContainerSeparator()));
            separator.setLayoutParams(params);
            container.addView(separator);
        }
    }

    /**
     * Sets the top margin used between separated items, and only when a separator color is set.
     * The view must already have LinearLayout.LayoutParams, or the cast fails. When
     * containerSeparatorSpace is set, it becomes the top margin in dp and the other margins become
     * 0. Otherwise the margin argument is used, also in dp.
     */
    public static void setSeparatorSpace(PropsBase propsBase, View view, int margin) {
        if (propsBase.getContainerSeparatorSpace() != -1
            && !TextUtils.isEmpty(propsBase.getContainerSeparator())) {
            // Converting 0 dp always gives 0 px, so the left, right and bottom margins are
            // cleared.
            int marginValue = convertDpToPixel(view.getContext(), 0);
            int topMargin = convertDpToPixel(view.getContext(), propsBase.getContainerSeparatorSpace());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(marginValue, topMargin, marginValue, marginValue);
        } else if (!TextUtils.isEmpty(propsBase.getContainerSeparator())) {
            int topMargin = convertDpToPixel(view.getContext(), margin);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, topMargin, 0, 0);
        }
    }

    /**
     * Maps the four supported align strings to a gravity. An empty or unknown string leaves
     * params.gravity as it was.
     */
    public static void setContainerAlignment(PropsBase propsBase, LinearLayout.LayoutParams params) {
        if (!TextUtils.isEmpty(propsBase.getContainerAlign())) {
            switch (propsBase.getContainerAlign()) {
            case "alignParentLeft":
                params.gravity = Gravity.LEFT;
                break;
            case "alignParentCenter":
                params.gravity = Gravity.CENTER;
                break;
            case "alignParentRight":
                params.gravity = Gravity.RIGHT;
                break;
            case "alignParentBottom":
                params.gravity = Gravity.BOTTOM;
                break;
            }
        }
    }

    /**
     * Sets the width in pixels from the dp container size. Returns true only when the size is set
     * (not -1), so callers know whether the width was changed.
     */
    public static boolean setContainerSize(Context context, PropsBase propsBase, ViewGroup.LayoutParams params){
        if(propsBase.getContainerSize() != -1) {
            params.width = convertDpToPixel(context, propsBase.getContainerSize());
            return true;
        }
        return false;
    }

    /**
     * Only left and right alignment are handled. Any other align string leaves the flexbox
     * justification unchanged.
     */
    public static void setFlexContainerAlignment(PropsBase containerProps, FlexboxLayout container) {
        if (!TextUtils.isEmpty(containerProps.getContainerAlign())) {
            switch (containerProps.getContainerAlign()) {
            case "alignParentLeft":
                // justify content: flex start
                container.setJustifyContent(0);
                break;
            case "alignParentRight":
                // justify content: flex end
                container.setJustifyContent(1);
                break;
            }
        }
    }

    public static void setLinearLayoutVerticalLayoutParams(LinearLayout linearLayout) {
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Always overwrites all four margins: the top margin is containerSpace in dp, or 5 dp when it
     * is -1, and left, right and bottom become 0.
     */
    public static void setContainerSpace(Context context, PropsBase propsBase,
        LinearLayout.LayoutParams layoutParams) {
        layoutParams.setMargins(0,
            propsBase.getContainerSpace() != -1 ?
                convertDpToPixel(context, propsBase.getContainerSpace()) :
                convertDpToPixel(context, 5),
            0, 0);
    }

    /**
     * Unlike setContainerSpace there is no default: with containerSpace -1 the margins are left
     * untouched.
     */
    public static void setFlexContainerSpace(Context context, PropsBase propsBase,
        FlexboxLayout.LayoutParams layoutParams) {
        if (propsBase.getContainerSpace() != -1)
            layoutParams.setMargins(0, convertDpToPixel(context, propsBase.getContainerSpace()), 0, 0);
    }


    public static GuideTextView setLabel(Context context, LinearLayout container, String label) {
        GuideTextView labelView = new GuideTextView(context, label);
        // The view is added before its params are read. addView gives it the container's default
        // LinearLayout.LayoutParams, so the cast below succeeds. The 20 bottom margin is in raw
        // pixels, not dp.
        container.addView(labelView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) labelView.getLayoutParams();
        params.setMargins(0, 0, 0, 20);
        return labelView;
    }

    /**
     * Delegates to the platform id generator, so ids do not collide with other ids that generator
     * hands out.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Reads an asset file into a UTF-8 string. The buffer is sized from available() and filled by
     * a single read. Returns null when opening or reading throws IOException.
     */
    public static String loadJSONFromAsset(Context context, String json) {
        String jsonString = null;
        try {
            InputStream is = context.getAssets().open(json);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonString;
    }

    /**
     * Applies the item margins from the context, falling back to the current or default margins.
     */
    public static void setItemContainerMargin(Context context, LinearLayout.LayoutParams layoutParams, PropsBase propsBase) {
        // Current margins of 0 or less are replaced by 2 dp, and positive margins are kept. At
        // density 3.0 a zero left margin becomes 6 px.
        int leftMargin = getDefaultMargin(context, layoutParams.leftMargin);
        int rightMargin = getDefaultMargin(context, layoutParams.rightMargin);
        int topMargin = getDefaultMargin(context, layoutParams.topMargin);
        int bottomMargin = getDefaultMargin(context, layoutParams.bottomMargin);

        // itemMarginLeft and itemMarginRight override the left and right margins and are taken as
        // dp; they must be stored as Integer for the cast. Top and bottom always come from the
        // defaults above.
        layoutParams.setMargins(
                propsBase.getContext()
                        .hasProperty("itemMarginLeft")
                        ? convertDpToPixel(context, ((int) propsBase.getContext()
                        .getProperty("itemMarginLeft")))
                        : leftMargin
                , topMargin,
                propsBase.getContext()
                        .hasProperty("itemMarginRight")
                        ? convertDpToPixel(context, ((int) propsBase.getContext()
                        .getProperty("itemMarginRight")))
                        : rightMargin, bottomMargin);

    }

    private static int getDefaultMargin(Context context, int currentValue) {
        int margin = 0;
        if(currentValue <= 0) {
            margin = convertDpToPixel(context, 2);
        } else {
            margin = currentValue;
        }
        return margin;
    }

    /**
     * Sets all four paddings in dp. A side-specific key wins over the shared default.
     */
    public static void setItemContainerPadding(Context context, PropsBase propsBase, ViewGroup itemContainer) {
        BaseContext baseContext = propsBase.getContext();
        int defaultPadding = 0;

        // The shared default is itemPadding when present, otherwise 10 dp when an item background
        // or border is set, otherwise 0. For example, itemBorder alone with itemPaddingTop 4 gives
        // 10 dp on three sides and 4 dp on top.
        if(baseContext.hasProperty("itemPadding")) {
            defaultPadding = convertDpToPixel(context, ((int) baseContext.getProperty("itemPadding")));
        } else if (baseContext.hasProperty("itemBackground") || baseContext.hasProperty("itemBorder")){
            defaultPadding = convertDpToPixel(context, 10);
        }

        int paddingLeft = baseContext.hasProperty("itemPaddingLeft")
                ? convertDpToPixel(context, ((int)baseContext.getProperty("itemPaddingLeft")))
                : defaultPadding;

        int paddingRight = baseContext.hasProperty("itemPaddingRight")
                ? convertDpToPixel(context, ((int)baseContext.getProperty("itemPaddingRight")))
                : defaultPadding;

        int paddingTop = baseContext.hasProperty("itemPaddingTop")
                ? convertDpToPixel(context, ((int)baseContext.getProperty("itemPaddingTop")))
                : defaultPadding;

        int paddingBottom = baseContext.hasProperty("itemPaddingBottom")
                ? convertDpToPixel(context, ((int)baseContext.getProperty("itemPaddingBottom")))
                : defaultPadding;

        itemContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Overrides only the left and right margins from marginLeft and marginRight (dp), keeping the
     * current pixel margins when a key is absent. Top and bottom are passed through unchanged.
     */
    public static void setLeftRightMarginProperties(Context context, LinearLayout.LayoutParams layoutParams,
                                             PropsBase propsBase) {

        int defaultLeftMargin =  layoutParams.leftMargin;
        int defaultRightMargin = layoutParams.rightMargin;

        int leftMargin = propsBase.getContext()
                .hasProperty("marginLeft")
                ? convertDpToPixel(context, ((int) propsBase.getContext()
                .getProperty("marginLeft")))
                : defaultLeftMargin;

        int rightMargin = propsBase.getContext()
                .hasProperty("marginRight")
                ? convertDpToPixel(context, ((int) propsBase.getContext()
                .getProperty("marginRight")))
                : defaultRightMargin;


        layoutParams.setMargins(leftMargin, layoutParams.topMargin, rightMargin, layoutParams.bottomMargin);
    }

    /**
     * Every call strokes the border. A borderColor value sets the stroke color; without one the
     * stroke is dark gray. Either way the width is borderWidth dp, or 1 dp by default. The corner
     * radius is applied afterwards, once the background is known to be a GradientDrawable.
     */
    public static void setBorderProperties(Context context, View view, PropsBase propsBase) {
        if(!setBorderColor(context, view, propsBase)) {
            setBorderWidth(context, view, propsBase);
        }
        setBorderRadius(context, view, propsBase);
    }

    /**
     * Calls getBorderWidth before the cast, because that call first replaces any non-gradient
     * background. Always returns false.
     */
    private static boolean setBorderWidth(Context context, View view, PropsBase propsBase) {
        int width = getBorderWidth(context, view, propsBase);

        ((GradientDrawable) view.getBackground().mutate()).setStroke(convertDpToPixel(context, width),
                context.getResources().getColor(android.R.color.darker_gray));

        return false;
    }

    /**
     * Has a side effect callers rely on: it makes sure the view has a GradientDrawable background
     * before they cast it. borderWidth is read as an Integer dp count; 1 is used when it is
     * absent.
     */
    private static int getBorderWidth(Context context, View view, PropsBase propsBase) {
        setGradientBackGroundIfMissing(context, view);

        return propsBase.getContext().hasProperty("borderWidth")
                ? ((int) propsBase.getContext().getProperty("borderWidth")) : 1;
    }

    private static boolean setBorderRadius(Context context, View view, PropsBase propsBase) {
        boolean retValue = false;
        // Only runs when a background exists and borderRadius is set. When called from
        // setBorderProperties, the stroke step has already set a gradient background, so the null
        // check passes there.
        if(view.getBackground() != null && propsBase.getContext().hasProperty("borderRadius")) {
            setGradientBackGroundIfMissing(context, view);
            ((GradientDrawable)view.getBackground().mutate()).setCornerRadius(convertDpToPixel(context,
                    ((int) propsBase.getContext().getProperty("borderRadius"))));
            retValue = true;
        }
        return retValue;
    }

    /**
     * Returns true when borderColor is present and the stroke was applied. The caller then skips
     * the default gray stroke. The color string goes through Color.parseColor, which rejects
     * strings it cannot parse.
     */
    private static boolean setBorderColor(Context context, View view, PropsBase propsBase) {
        boolean retValue = false;
        if(propsBase.getContext().hasProperty("borderColor")) {
            int width = getBorderWidth(context, view, propsBase);

            ((GradientDrawable)view.getBackground().mutate()).setStroke(convertDpToPixel(context, width),
                    Color.parseColor((String)propsBase.getContext().getProperty("borderColor")));
            retValue = true;
        }
        return retValue;
    }

    /**
     * Any background that is not a GradientDrawable, including none at all, is replaced by the
     * white outline drawable. Otherwise the later casts to GradientDrawable would fail.
     */
    private static void setGradientBackGroundIfMissing(Context context, View view) {
        if(!(view.getBackground() instanceof GradientDrawable)) {
            view.setBackground(getBasicWhiteBackgroundDrawable(context.getResources()));
        }
    }


    /**
     * Returns whatever pool was last stored, or null if none has been set.
     */
    public static RecyclerView.RecycledViewPool getRecycledViewPool() {
        return recycledViewPool;
    }

    /**
     * Replaces the shared pool for all later getRecycledViewPool callers. There is no
     * synchronization around it.
     */
    public static void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        WidgetUtil.recycledViewPool = recycledViewPool;
    }
}
