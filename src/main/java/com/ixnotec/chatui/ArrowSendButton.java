/*
 * A clickable ImageView that shows the arrow_button layer drawable, recolored and bordered from
 * layout attributes, and sends the text of a linked EditText when a press on it is released. Each
 * constructor calls initArrowSendButton, which reads the attributes once and sets the border paint
 * and input id that onDraw and onTouchEvent later use. On each send, the error and message
 * listeners set through the setters are handed to UIElementUtil.sendCustomerMessage; clear drops
 * only the message listener.
 */
package com.ixnotec.chatui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chatui.bubble.OnCustomerMessage;

/**
 * A custom ImageView for a send button
 */

public class ArrowSendButton extends ImageView {
	private OnErrorListener errorListener;
	private Paint mBorderPaint;
	/**
	 * Holds the view id of the EditText to read, not its text; it is looked up in the root view on
	 * every release.
	 */
	private int customerInputText;
	private OnCustomerMessage customerMessage;
	
	
    public ArrowSendButton(Context context) {
        super(context);
        initArrowSendButton(null);
    }
    
    public ArrowSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initArrowSendButton(attrs); 
    }

    public ArrowSendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initArrowSendButton(attrs);
    }
    
    /**
     * Parses the Attribute Set, and sets the custom attributes
     * 
     * @param attrs
     *            the attribute set from the layout
     */
    private void initArrowSendButton(AttributeSet attrs) {
        TypedArray simpleButtonAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ArrowSendButton);
        // mutate gives this button its own drawable state, so recoloring the layers does not
        // change other users of arrow_button.
        LayerDrawable layerDrawable = (LayerDrawable)getResources().getDrawable(R.drawable.arrow_button).mutate();
        int aColor = simpleButtonAttrs.getColor(R.styleable.ArrowSendButton_arrowColor, -1);
        // hasValue is needed because the -1 default is itself a valid color (opaque white), so it
        // cannot mark a missing attribute.
        if (simpleButtonAttrs.hasValue(R.styleable.ArrowSendButton_arrowColor)) {
        	((GradientDrawable)((RotateDrawable)layerDrawable.findDrawableByLayerId(R.id.arrow_button_bg1)).getDrawable()).setColor(aColor);
        	((GradientDrawable)((RotateDrawable)layerDrawable.findDrawableByLayerId(R.id.arrow_button_bg2)).getDrawable()).setColor(aColor);
        }
        int bgColor = simpleButtonAttrs.getColor(R.styleable.ArrowSendButton_backgroundColor, -1);
        if (simpleButtonAttrs.hasValue(R.styleable.ArrowSendButton_backgroundColor)) {
        	setBackgroundColor(bgColor);
        }

        int borderColor = simpleButtonAttrs.getColor(R.styleable.ArrowSendButton_borderColor, -1);
        float borderWidth = simpleButtonAttrs.getDimension(R.styleable.ArrowSendButton_borderWidth, -1.0f);
        // A border is set up only when both a color and a width are given; without them
        // mBorderPaint stays null and onDraw skips it.
        if (simpleButtonAttrs.hasValue(R.styleable.ArrowSendButton_borderColor) && borderWidth != -1.0f) {
        	//the border is drawn in onDraw with this paint
        	mBorderPaint = new Paint();
        	mBorderPaint.setAntiAlias(true);
        	mBorderPaint.setStyle(Paint.Style.STROKE);
        	mBorderPaint.setColor(borderColor);
        	mBorderPaint.setStrokeWidth(borderWidth);
        }

        // Without the attribute the button falls back to R.id.customer_input_editText.
        int chatInputId = simpleButtonAttrs.getResourceId(R.styleable.ArrowSendButton_chatInputTextId, R.id.customer_input_editText);
        if (chatInputId != -1) {
          customerInputText = chatInputId;            
        }        
        
        setImageDrawable(layerDrawable);
        setClickable(true);
        // Recycled only after every attribute has been read.
        simpleButtonAttrs.recycle();
    }
    
	public void setOnErrorListener(OnErrorListener mListener) {
		this.errorListener = mListener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBorderPaint != null) {
	        // The stroke is centered on the view's edges, so half its width falls outside the
	        // view.
	        canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		NuanMessaging.getInstance();
		// The message is sent when a press is released on the button, before super handles the
		// release; a cancelled or dragged-off touch, or a disabled button, leaves it unpressed.
		if (event.getAction() == MotionEvent.ACTION_UP && isPressed()) {
			if (customerInputText != -1) {
				// Searching from the root view lets the input sit anywhere in the same hierarchy;
				// if no view has the id, nothing is sent.
				EditText editText = (EditText)getRootView().findViewById(customerInputText);
				if (editText != null) {
					UIElementUtil.sendCustomerMessage(editText, errorListener, customerMessage);
				}
			}
		}
    	// Always passes the event on, so pressed state and click handling keep working.
    	return super.onTouchEvent(event);
	}
	
	public void setOnCustomerMessage(OnCustomerMessage messageListener){
		customerMessage = messageListener;
	}
	
	/**
	 * Only the message listener is released; the error listener stays set.
	 */
	public void clear() {
		customerMessage = null;
	}
}
