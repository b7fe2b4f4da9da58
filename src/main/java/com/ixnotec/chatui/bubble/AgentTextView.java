/*
 * Text view for agent chat bubbles. At inflation it reads the BubbleChatLine attributes once,
 * optionally places an agent icon on the left, and sets uniform padding.
 */
package com.ixnotec.chatui.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixnotec.chat.R;

public class AgentTextView extends AppCompatTextView {

	public AgentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The typed array is recycled right after setIcon, so no attribute can be read from it
		// later.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleChatLine);
		setIcon(typedArray);
		typedArray.recycle();
	}

	/**
	 * Checks if config item is set to allow icon on the bubble
     */
	private void setIcon(TypedArray typedArray) {
		if(shouldEnableIcon()) {
			// -1 is the default when the agentIcon attribute is absent, and hasIconResourceIdSet
			// treats it as no icon.
			int agentResId = typedArray.getResourceId(R.styleable.BubbleChatLine_agentIcon, -1);

			if(hasIconResourceIdSet(agentResId)) {
				setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(agentResId), null, null, null);
				setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.agent_bubble_compound_padding));
			}
		}

		// Padding is applied whether or not an icon was set, with the same dimension on all four
		// sides, truncated to whole pixels.
		setPadding((int)getResources().getDimension(R.dimen.agentBubblePadding),(int)getResources().getDimension(R.dimen.agentBubblePadding),(int)getResources().getDimension(R.dimen.agentBubblePadding),(int)getResources().getDimension(R.dimen.agentBubblePadding));
	}

	private boolean hasIconResourceIdSet(int agentResId) {
		return agentResId != -1;
	}

	private void setTypeFace(TypedArray typedArray) {
		setTypeface(null , typedArray.getInt(R.styleable.BubbleChatLine_agentTextStyle, 0));
	}

	private boolean shouldEnableIcon() {
		return getResources().getBoolean(R.bool.useIconInBubbles);
	}
}
