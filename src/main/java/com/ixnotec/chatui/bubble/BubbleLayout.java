/*
 * Paints a FrameLayout's background as a speech bubble: a rounded rectangle filled with the bubble
 * colour, with a triangular arrow merged onto one side and an optional outline. side() reduces
 * each direction to one of four sides, and the arrow always sits near the top or left end of that
 * side, so a variant such as LEFT_BOTTOM places it like LEFT. initPadding grows the padding on the
 * arrow side so children clear the arrow, and resetPadding takes that room back out.
 */
package com.ixnotec.chatui.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A layout drawn as a speech bubble: a rounded rectangle with a stroke and an arrow on the side
 * that ArrowDirection names (none for NONE). Subclasses set the protected fields, then call
 * initPadding so that the content clears the arrow, and invalidate.
 */
public class BubbleLayout extends FrameLayout {

    /**
     * A negative width means no outline: onDraw strokes only above zero and insets the body by
     * zero otherwise.
     */
    public static final float DEFAULT_STROKE_WIDTH = -1;

    protected int mStrokeColor = Color.GRAY;
    protected float mStrokeWidth;
    protected int mBubbleColor = Color.WHITE;
    protected float mCornersRadius;
    protected float mArrowHeight;
    protected float mArrowWidth;
    private ArrowDirection mArrowDirection = ArrowDirection.LEFT;
    private int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; without this call the bubble would never be
        // painted.
        setWillNotDraw(false);
        // Each size is 8 dp, which is 16 px on a screen of density 2.0.
        mArrowWidth = convertDpToPixel(8, context);
        mArrowHeight = convertDpToPixel(8, context);
        mCornersRadius = convertDpToPixel(8, context);
        initPadding();
    }

    public void setArrowDirection(ArrowDirection direction) {
        mArrowDirection = direction;
    }

    /**
     * Keeps the current padding as the content padding and adds the room the arrow takes.
     */
    public void initPadding() {
        // The current padding is taken as content padding, so after a first call call resetPadding
        // before calling this again, or the arrow's room is counted twice.
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();
        // Left and right sides use the arrow width and top and bottom its height, each truncated
        // to whole pixels.
        int arrow = (int) mArrowWidth;
        int left = basePaddingLeft, top = basePaddingTop, right = basePaddingRight, bottom = basePaddingBottom;
        switch (side()) {
            case LEFT: left += arrow; break;
            case RIGHT: right += arrow; break;
            case TOP: top += (int) mArrowHeight; break;
            case BOTTOM: bottom += (int) mArrowHeight; break;
            default: break;
        }
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Gives back the content padding that initPadding kept, without the arrow's room.
     */
    public void resetPadding() {
        super.setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom);
    }

    /**
     * LEFT, RIGHT, TOP and BOTTOM and their variants map to their side; NONE and anything else
     * give NONE, which adds no padding and no arrow.
     */
    private ArrowDirection side() {
        switch (mArrowDirection) {
            case LEFT: case LEFT_TOP: case LEFT_BOTTOM: return ArrowDirection.LEFT;
            case RIGHT: case RIGHT_TOP: case RIGHT_BOTTOM: return ArrowDirection.RIGHT;
            case TOP: case TOP_LEFT: case TOP_RIGHT: return ArrowDirection.TOP;
            case BOTTOM: case BOTTOM_LEFT: case BOTTOM_RIGHT: return ArrowDirection.BOTTOM;
            default: return ArrowDirection.NONE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // A negative stroke counts as zero when insetting the body.
        float stroke = Math.max(mStrokeWidth, 0);
        // Insetting by half the stroke keeps the outline, which is centred on the path, inside the
        // view.
        RectF body = new RectF(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        ArrowDirection side = side();
        // The body gives up the arrow's depth on the arrow side so the arrow fits within the view.
        if (side == ArrowDirection.LEFT) body.left += mArrowWidth;
        if (side == ArrowDirection.RIGHT) body.right -= mArrowWidth;
        if (side == ArrowDirection.TOP) body.top += mArrowHeight;
        if (side == ArrowDirection.BOTTOM) body.bottom -= mArrowHeight;
        path.reset();
        path.addRoundRect(body, mCornersRadius, mCornersRadius, Path.Direction.CW);
        // On a left or right side the arrow's centre is below the top corner by the arrow height,
        // but never past the middle: with top 1, radius 16 and arrow 16 px, cy is 33 unless the
        // body's centre is higher.
        float cy = Math.min(body.top + mCornersRadius + mArrowHeight, body.centerY());
        float cx = Math.min(body.left + mCornersRadius + mArrowWidth, body.centerX());
        // For NONE this path stays empty, so the union below adds nothing.
        Path arrow = new Path();
        if (side == ArrowDirection.LEFT) {
            arrow.moveTo(body.left, cy - mArrowHeight / 2); arrow.lineTo(body.left - mArrowWidth, cy); arrow.lineTo(body.left, cy + mArrowHeight / 2);
        } else if (side == ArrowDirection.RIGHT) {
            arrow.moveTo(body.right, cy - mArrowHeight / 2); arrow.lineTo(body.right + mArrowWidth, cy); arrow.lineTo(body.right, cy + mArrowHeight / 2);
        } else if (side == ArrowDirection.TOP) {
            arrow.moveTo(cx - mArrowWidth / 2, body.top); arrow.lineTo(cx, body.top - mArrowHeight); arrow.lineTo(cx + mArrowWidth / 2, body.top);
        } else if (side == ArrowDirection.BOTTOM) {
            arrow.moveTo(cx - mArrowWidth / 2, body.bottom); arrow.lineTo(cx, body.bottom + mArrowHeight); arrow.lineTo(cx + mArrowWidth / 2, body.bottom);
        }
        arrow.close();
        // Merging arrow and body into one outline keeps the stroke from crossing the arrow's base.
        path.op(arrow, Path.Op.UNION);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBubbleColor);
        canvas.drawPath(path, paint);
        if (mStrokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);
            canvas.drawPath(path, paint);
        }
        // Children are drawn after onDraw, so they sit on top of the bubble.
        super.onDraw(canvas);
    }

    /**
     * Scales by screen density; the sp variant below also applies the user's font scale.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
