/*
 * Renders one chat message as a bubble. The constructor inflates an icon and a text view into the
 * inherited bubble layout and loads four style sets (agent, customer, typing, system) from XML
 * attributes; initAttributesForSpeach can later overwrite most of them for a speech look.
 * setBubbleTypeTextDirection picks the set matching the bubble type, copies its stroke, fill and
 * corner values into the inherited bubble fields, and applies text style, icon, padding, margins
 * and arrow before setting the HTML text. The automaton flag and link movement method must be set
 * before that call, because the text step reads them, and calling it again restyles the same view
 * for another message.
 */
package com.ixnotec.chatui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotec.chat.R;
import com.ixnotec.chat.span.HtmlTagHandler;
import com.ixnotec.chatui.bubble.ArrowDirection;
import com.ixnotec.chatui.bubble.BubbleLayout;
import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.util.Util;

public class BubbleChatLine extends BubbleLayout {
	/**
	 * Agent style values, read from the agent* attributes and copied into the inherited bubble
	 * fields for agent and virtual-agent messages.
	 */
	private float aMarginLeft;
	private float aMarginRight;
	private float aMarginTop;
	private float aMarginBottom;
	private int aBubbleColor;
	private int aTextColor;
	private float aCornerRadius;
	private float aStrokeWidth;
	private int aStrokeColor;
	private float aTextSize;
	private float aPadding;
	private int aTypeFace;


	/**
	 * Customer style values, used only for CUSTOMER_MESSAGE bubbles.
	 */
	private float cMarginLeft;
	private float cMarginRight;
	private float cMarginTop;
	private float cMarginBottom;
	private int cBubbleColor;
	private int cTextColor;
	private float cCornerRadius;
	private float cStrokeWidth;
	private int cStrokeColor;
	private float cTextSize;
	private float cPadding;
	private int cTypeFace;

	/**
	 * Typing-indicator style values; unlike agent and customer, these never show an icon or an
	 * arrow.
	 */
	private float tMarginLeft;
	private float tMarginRight;
	private float tMarginTop;
	private float tMarginBottom;
	private int tBubbleColor;
	private int tTextColor;
	private float tCornerRadius;
	private float tStrokeWidth;
	private int tStrokeColor;
	private float tTextSize;
	private float tPadding;
	private int tTypeFace;

	/**
	 * System-message style values; their fill defaults to transparent and their text to bold
	 * italic.
	 */
	private float sMarginLeft;
	private float sMarginRight;
	private float sMarginTop;
	private float sMarginBottom;
	private int sBubbleColor;
	private int sTextColor;
	private float sCornerRadius;
	private float sStrokeWidth;
	private int sStrokeColor;
	private float sTextSize;
	private float sPadding;
	private int sTypeFace;

	/**
	 * Fallback margins in pixels, converted from 80, 30 and 10 via convertDpToPixel: dMargin1 is
	 * the wide side margin used when arrows are off, dMargin2 the normal side margin and dMargin3
	 * the top and bottom margin.
	 */
	private int dMargin1;
	private int dMargin2;
	private int dMargin3;

	private float pArrowHeight; // original arrow size, restored when an arrow is shown
	private float pArrowWidth;

	/**
	 * Drawable resource ids for the icons, with -1 meaning the attribute was absent and no icon is
	 * shown.
	 */
	private int agentIcon;
	private int custIcon;
	TextView textView;
	/**
	 * Supplied from outside through setLinkMovementMethod and used only on the automaton text
	 * path; it stays null until that setter is called.
	 */
	private LinkMovementMethod movementMethod;
	ImageView imageView;
	/**
	 * When true, non-agent text is parsed with HtmlTagHandler instead of plain Html.fromHtml.
	 */
	boolean isAutomaton = false;
	/**
	 * Read from boolean resources at the end of initAttributes, so every instance shares the
	 * app-wide setting; showName is later forced off by the speech setup.
	 */
	boolean useArrowBubbles, useIconInBubbles, showName;
	public BubbleChatLine(Context context) {
		this(context, null);
	}

	public BubbleChatLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflation must come before findViewById, and both views must be found before initAttributes,
	 * which writes to imageView.
	 */
	public BubbleChatLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Read with the BubbleChatLine styleable; the TypedArray is recycled only after
		// initAttributes has finished reading it.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleChatLine);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bubblechatline, this, true);

		imageView = (ImageView) findViewById(R.id.bubbleline_icon);
		textView = (TextView) findViewById(R.id.bubbleline_messagge);
		initAttributes(a, context);

		a.recycle();
	}


	/**
	 * Fills all four style sets, each attribute falling back to a fixed default, then captures the
	 * inherited arrow size and sets the initial icon. The arrow size must be saved here, before
	 * any displayArrow call zeroes it.
	 */
	public void initAttributes(TypedArray a, Context context) {

		aStrokeColor = a.getColor(R.styleable.BubbleChatLine_agentStrokeColor, Color.GRAY);
		cStrokeColor =  a.getColor(R.styleable.BubbleChatLine_customerStrokeColor, Color.GRAY);
		tStrokeColor =  a.getColor(R.styleable.BubbleChatLine_typingStrokeColor, Color.GRAY);
		sStrokeColor =  a.getColor(R.styleable.BubbleChatLine_systemStrokeColor, Color.GRAY);
		aStrokeWidth = a.getDimension(R.styleable.BubbleChatLine_agentStrokeSize, DEFAULT_STROKE_WIDTH);
		cStrokeWidth = a.getDimension(R.styleable.BubbleChatLine_customerStrokeSize, DEFAULT_STROKE_WIDTH);
		tStrokeWidth = a.getDimension(R.styleable.BubbleChatLine_typingStrokeSize, DEFAULT_STROKE_WIDTH);
		sStrokeWidth = a.getDimension(R.styleable.BubbleChatLine_systemStrokeSize, DEFAULT_STROKE_WIDTH);
		aCornerRadius = a.getDimension(R.styleable.BubbleChatLine_agentCornerRadius, 0);
		cCornerRadius = a.getDimension(R.styleable.BubbleChatLine_customerCornerRadius, 0);
		tCornerRadius = a.getDimension(R.styleable.BubbleChatLine_typingCornerRadius, 0);
		sCornerRadius = a.getDimension(R.styleable.BubbleChatLine_systemCornerRadius, 0);
		aBubbleColor = a.getColor(R.styleable.BubbleChatLine_agentBubbleColor, Color.WHITE);
		cBubbleColor = a.getColor(R.styleable.BubbleChatLine_customerBubbleColor, Color.parseColor("#d4ebf2"));
		tBubbleColor = a.getColor(R.styleable.BubbleChatLine_typingBubbleColor, Color.WHITE);
		sBubbleColor = a.getColor(R.styleable.BubbleChatLine_systemBubbleColor, Color.TRANSPARENT);
		aTextColor = a.getColor(R.styleable.BubbleChatLine_agentTextColor, Color.BLACK);
		cTextColor = a.getColor(R.styleable.BubbleChatLine_customerTextColor, Color.BLACK);
		tTextColor = a.getColor(R.styleable.BubbleChatLine_typingTextColor, Color.GRAY);
		sTextColor = a.getColor(R.styleable.BubbleChatLine_systemTextColor, Color.GRAY);
		aTypeFace = a.getInt(R.styleable.BubbleChatLine_agentTextStyle, 0);
		cTypeFace = a.getInt(R.styleable.BubbleChatLine_customerTextStyle, 0);
		tTypeFace = a.getInt(R.styleable.BubbleChatLine_typingTextStyle, 0);
		sTypeFace = a.getInt(R.styleable.BubbleChatLine_systemTextStyle, Typeface.BOLD_ITALIC);
		// getResourceId returns -1 when the attribute is missing, which is the sentinel the icon
		// checks below rely on.
		agentIcon =  a.getResourceId(R.styleable.BubbleChatLine_agentIcon, -1);
		custIcon =  a.getResourceId(R.styleable.BubbleChatLine_customerIcon, -1);	

		// The dp-to-pixel conversions happen once per instance and are reused as the margin
		// defaults below and as the zero-margin fallbacks in setBubbleIconAndDefaults.
		dMargin1 = (int) convertDpToPixel(80, context);
		dMargin2 = (int) convertDpToPixel(30, context);
		dMargin3 = (int) convertDpToPixel(10, context);
		// A missing margin attribute already gives dMargin2 or dMargin3, so the later zero checks
		// only fire when an attribute explicitly sets 0; a true zero margin therefore cannot be
		// had.
		aMarginLeft = a.getDimension(R.styleable.BubbleChatLine_agentMarginLeft, dMargin2);
		aMarginRight = a.getDimension(R.styleable.BubbleChatLine_agentMarginRight, dMargin2);
		aMarginTop = a.getDimension(R.styleable.BubbleChatLine_agentMarginTop, dMargin3);
		aMarginBottom = a.getDimension(R.styleable.BubbleChatLine_agentMarginBottom, dMargin3);

		cMarginLeft = a.getDimension(R.styleable.BubbleChatLine_customerMarginLeft, dMargin2);
		cMarginRight = a.getDimension(R.styleable.BubbleChatLine_customerMarginRight, dMargin2);
		cMarginTop = a.getDimension(R.styleable.BubbleChatLine_customerMarginTop, dMargin3);
		cMarginBottom = a.getDimension(R.styleable.BubbleChatLine_customerMarginBottom, dMargin3);

		tMarginLeft = a.getDimension(R.styleable.BubbleChatLine_typingMarginLeft, dMargin2);
		tMarginRight = a.getDimension(R.styleable.BubbleChatLine_typingMarginRight, dMargin2);
		tMarginTop = a.getDimension(R.styleable.BubbleChatLine_typingMarginTop, dMargin3);
		tMarginBottom = a.getDimension(R.styleable.BubbleChatLine_typingMarginBottom, dMargin3);

		sMarginLeft = a.getDimension(R.styleable.BubbleChatLine_systemMarginLeft, dMargin2);
		sMarginRight = a.getDimension(R.styleable.BubbleChatLine_systemMarginRight, dMargin2);
		sMarginTop = a.getDimension(R.styleable.BubbleChatLine_systemMarginTop, dMargin3);
		sMarginBottom = a.getDimension(R.styleable.BubbleChatLine_systemMarginBottom, dMargin3);
		aPadding =  a.getDimension(R.styleable.BubbleChatLine_agentBubblePadding, 0);
		cPadding =  a.getDimension(R.styleable.BubbleChatLine_customerBubblePadding, 0);
		tPadding =  a.getDimension(R.styleable.BubbleChatLine_typingBubblePadding, 0);
		sPadding =  a.getDimension(R.styleable.BubbleChatLine_systemBubblePadding, 0);
		// Shared default text size for all four types, derived from 7 via convertSpToPixels and
		// applied in pixel units later.
		float defaultText = convertSpToPixels(7, context);
		aTextSize =  a.getDimension(R.styleable.BubbleChatLine_agentBubbletextSize, defaultText);		
		cTextSize =  a.getDimension(R.styleable.BubbleChatLine_customerBubbletextSize, defaultText);
		tTextSize =  a.getDimension(R.styleable.BubbleChatLine_typingBubbletextSize, defaultText);
		sTextSize =  a.getDimension(R.styleable.BubbleChatLine_systemBubbletextSize, defaultText);

		// Saved so displayArrow can restore the size after a NONE direction has zeroed
		// mArrowHeight and mArrowWidth.
		pArrowHeight = mArrowHeight;
		pArrowWidth = mArrowWidth;


		// The agent icon wins when both are set; the customer icon is used only when no agent icon
		// exists, and with neither the icon view takes no space.
		if(agentIcon != -1) {
			imageView.setImageResource(agentIcon);	
			imageView.setVisibility(View.VISIBLE);
		} else if(custIcon != -1) {
			getImageView().setImageResource(custIcon);	
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		useArrowBubbles = getResources().getBoolean(R.bool.useArrowInBubbles);
		useIconInBubbles = getResources().getBoolean(R.bool.useIconInBubbles);
		showName = getResources().getBoolean(R.bool.displayNameInBubbles);

	}

	boolean isSpeach;
	/**
	 * Overwrites colors, strokes, corners, text styles, padding and text sizes from the
	 * SpeechChatLine styleable; margins, icons and the saved arrow size keep the values from
	 * initAttributes. It must run after the constructor, or initAttributes would overwrite it.
	 */
	public void initAttributesForSpeach(TypedArray a, Context context) {
		// isSpeach forces arrows on for agent and customer bubbles, and together with showName
		// being false it keeps names out of the text.
		isSpeach = true;
		showName = false;
		// Speech defaults for agent and customer are a 2-dp stroke and a 12-dp corner radius;
		// typing and system keep the plain defaults.
		float defStrokeSize =  convertDpToPixel(2, context);
		float defCorRadiuse =  convertDpToPixel(12, context);
		aStrokeColor = a.getColor(R.styleable.SpeechChatLine_agentSpeechStrokeColor, Color.parseColor("#82817c"));
		cStrokeColor =  a.getColor(R.styleable.SpeechChatLine_customerSpeechStrokeColor, Color.parseColor("#162b4f"));
		tStrokeColor =  a.getColor(R.styleable.SpeechChatLine_typingSpeechStrokeColor, Color.GRAY);
		sStrokeColor =  a.getColor(R.styleable.SpeechChatLine_systemSpeechStrokeColor, Color.GRAY);
		aStrokeWidth = a.getDimension(R.styleable.SpeechChatLine_agentSpeechStrokeSize, defStrokeSize);
		cStrokeWidth = a.getDimension(R.styleable.SpeechChatLine_customerSpeechStrokeSize, defStrokeSize);
		tStrokeWidth = a.getDimension(R.styleable.SpeechChatLine_typingSpeechStrokeSize, DEFAULT_STROKE_WIDTH);
		sStrokeWidth = a.getDimension(R.styleable.SpeechChatLine_systemSpeechStrokeSize, DEFAULT_STROKE_WIDTH);
		aCornerRadius = a.getDimension(R.styleable.SpeechChatLine_agentSpeechCornerRadius, defCorRadiuse);
		cCornerRadius = a.getDimension(R.styleable.SpeechChatLine_customerSpeechCornerRadius, defCorRadiuse);
		tCornerRadius = a.getDimension(R.styleable.SpeechChatLine_typingSpeechCornerRadius, 0);
		sCornerRadius = a.getDimension(R.styleable.SpeechChatLine_systemSpeechCornerRadius, 0);
		aBubbleColor = a.getColor(R.styleable.SpeechChatLine_agentSpeechColor, Color.parseColor("#f2f0d7"));
		cBubbleColor = a.getColor(R.styleable.SpeechChatLine_customerSpeechColor, Color.parseColor("#d5deed"));
		tBubbleColor = a.getColor(R.styleable.SpeechChatLine_typingSpeechColor, Color.TRANSPARENT);
		sBubbleColor = a.getColor(R.styleable.SpeechChatLine_systemSpeechColor, Color.TRANSPARENT);
		aTextColor = a.getColor(R.styleable.SpeechChatLine_agentSpeechTextColor, Color.BLACK);
		cTextColor = a.getColor(R.styleable.SpeechChatLine_customerSpeechTextColor, Color.BLACK);
		tTextColor = a.getColor(R.styleable.SpeechChatLine_typingSpeechTextColor, Color.GRAY);
		sTextColor = a.getColor(R.styleable.SpeechChatLine_systemSpeechTextColor, Color.GRAY);
		aTypeFace = a.getInt(R.styleable.SpeechChatLine_agentSpeechTextStyle, Typeface.NORMAL);
		cTypeFace = a.getInt(R.styleable.SpeechChatLine_customerSpeechTextStyle, Typeface.NORMAL);
		tTypeFace = a.getInt(R.styleable.SpeechChatLine_typingSpeechTextStyle, Typeface.NORMAL);
		sTypeFace = a.getInt(R.styleable.SpeechChatLine_systemSpeechTextStyle, Typeface.BOLD_ITALIC);

		aPadding =  a.getDimension(R.styleable.SpeechChatLine_agentSpeechPadding, 0);
		cPadding =  a.getDimension(R.styleable.SpeechChatLine_customerSpeechPadding, 0);
		tPadding =  a.getDimension(R.styleable.SpeechChatLine_typingSpeechPadding, 0);
		sPadding =  a.getDimension(R.styleable.SpeechChatLine_systemSpeechPadding, 0);
		float defaultText = convertSpToPixels(7, context);
		aTextSize =  a.getDimension(R.styleable.SpeechChatLine_agentSpeechtextSize, defaultText);		
		cTextSize =  a.getDimension(R.styleable.SpeechChatLine_customerSpeechtextSize, defaultText);
		tTextSize =  a.getDimension(R.styleable.SpeechChatLine_typingSpeechtextSize, defaultText);
		sTextSize =  a.getDimension(R.styleable.SpeechChatLine_systemSpeechtextSize, defaultText);

	}



	public ImageView getImageView() {
		return imageView;
	}
	public TextView getTextView() {
		return textView;
	}


	/**
	 * Stored by setBubbleTypeTextDirection and read by setBubbleIconAndDefaults, so both must be
	 * set before that method runs.
	 */
	BubbleType bubbleType ;
	ArrowDirection direction;

	/**
	 * Public entry point per message: it records the type and arrow direction, then restyles the
	 * view and sets its text.
	 */
	public void setBubbleTypeTextDirection(BubbleType type, String text, String name, ArrowDirection direction) {
		this.bubbleType = type;
		this.direction = direction;
		setBubbleIconAndDefaults(text, name);
	}

	/**
	 * Each type branch copies its style set into the inherited m* bubble fields, sets text
	 * appearance, icon, padding, margins and arrow, then the text is built and rendered. A type
	 * matching none of the four branches keeps the previous styling, yet its text is still set.
	 */
	private void setBubbleIconAndDefaults(String text, String name) {
		int mLeft, mRight, mTop, mBottom;
		// Virtual-agent messages share the agent styling here, but later take the non-agent text
		// path.
		if(bubbleType == BubbleType.AGENT_MESSAGE || bubbleType == BubbleType.AGENT_URL_MESSAGE || bubbleType == BubbleType.VIRTUAL_AGENT_MESSAGE) {

			// An icon needs both a resource id and the useIconInBubbles resource flag; otherwise
			// it is removed from layout.
			if(agentIcon != -1 && useIconInBubbles) {
				imageView.setImageResource(agentIcon);
				imageView.setVisibility(View.VISIBLE);
			}
			else {imageView.setVisibility(View.GONE);}

			mStrokeColor = aStrokeColor;
			mStrokeWidth = aStrokeWidth;
			mBubbleColor = aBubbleColor;
			mCornersRadius = aCornerRadius;
			textView.setTextColor(aTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextSize);
			textView.setTypeface(null, aTypeFace);

			// A zero margin falls back to the computed defaults; for example aMarginLeft of 0
			// gives dMargin2, while 12 stays 12 after the int cast.
			mLeft =  (int) (aMarginLeft == 0 ? dMargin2 : aMarginLeft);
			// Without arrows the right side gets the wide fallback: aMarginRight 0 gives dMargin1
			// when useArrowBubbles is false and dMargin2 when it is true.
			mRight = !useArrowBubbles ? (int) (aMarginRight == 0 ? dMargin1 : aMarginRight) : (int) (aMarginRight == 0 ? dMargin2 : aMarginRight);
			mTop =  (int) (aMarginTop == 0 ? dMargin3 : aMarginTop);
			mBottom = (int) (aMarginBottom == 0 ? dMargin3 : aMarginBottom);

			// Speech bubbles always show the arrow in the given direction even if useArrowBubbles
			// is off.
			if(useArrowBubbles || isSpeach) displayArrow(direction); else displayArrow(ArrowDirection.NONE);

			if(aPadding != 0 ) {
			}

			// Agent and customer always apply their padding, even zero, so a recycled view never
			// keeps padding from a previous type.
			setPadding((int) aPadding, (int) aPadding, (int) aPadding, (int) aPadding);
			initPadding();
			// setMargins requires this view to already carry MarginLayoutParams from its parent.
			setMargins(this, mLeft, mTop, mRight, mBottom);

		} else if(bubbleType == BubbleType.CUSTOMER_MESSAGE) {

			// Mirrors the agent branch with the wide fallback on the left instead of the right,
			// placing customer bubbles on the other side.
			if(custIcon != -1 && useIconInBubbles) {
				imageView.setImageResource(custIcon);
				imageView.setVisibility(View.VISIBLE);
			} 
			else  {imageView.setVisibility(View.GONE);}

			mStrokeColor = cStrokeColor;
			mStrokeWidth = cStrokeWidth;
			mBubbleColor = cBubbleColor;
			mCornersRadius = cCornerRadius;
			textView.setTextColor(cTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
			textView.setTypeface(null, cTypeFace);

			// The right side always uses the normal fallback; only the left side widens when
			// arrows are off, e.g. cMarginLeft 0 with arrows off gives dMargin1.
			mRight = (int) (cMarginRight == 0 ? dMargin2 : cMarginRight);		

			if(!useArrowBubbles) mLeft =  (int) (cMarginLeft == 0 ? dMargin1 : cMarginLeft); 
			else  mLeft = (int) (cMarginLeft == 0 ? dMargin2 : cMarginLeft);		

			mTop = (int) (cMarginTop == 0 ? dMargin3 : cMarginTop);
			mBottom = (int) (cMarginBottom == 0 ? dMargin3 : cMarginBottom);

			if(useArrowBubbles || isSpeach) {
				displayArrow(direction);			
			} else {
				displayArrow(ArrowDirection.NONE);
			}

			if(cPadding != 0 ) {
			}

			setPadding((int) cPadding, (int) cPadding, (int) cPadding, (int) cPadding);
			initPadding();
			setMargins(this, mLeft, mTop, mRight, mBottom);

		} else if(bubbleType == BubbleType.TYPING_MESSAGE) {

			// Typing bubbles never show an icon and always lose their arrow, regardless of the
			// speech or arrow settings.
			mStrokeColor = tStrokeColor;
			mStrokeWidth = tStrokeWidth;
			mBubbleColor = tBubbleColor;
			mCornersRadius = tCornerRadius;
			textView.setTextColor(tTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tTextSize);
			textView.setTypeface(null, tTypeFace);
			imageView.setVisibility(View.GONE);

			mLeft = (int) (tMarginLeft == 0 ? dMargin2 : tMarginLeft);	
			if(!useArrowBubbles) {
				mRight =  (int) (tMarginRight == 0 ? dMargin1 : tMarginRight);			 
			} else {
				mRight =   (int) (tMarginRight == 0 ? dMargin2 : tMarginRight);
			}
			mTop =  (int) (tMarginTop == 0 ? dMargin3 : tMarginTop);
			mBottom =  (int) (tMarginBottom == 0 ? dMargin3 : tMarginBottom);


			// Padding is applied only when nonzero, so a zero tPadding leaves whatever padding the
			// view had before.
			if(tPadding != 0 ) {
				setPadding((int) tPadding, (int) tPadding, (int) tPadding, (int) tPadding);
				initPadding();
			}

			setMargins(this, mLeft, mTop, mRight, mBottom);
			// Runs after the margins and recomputes padding for a zero-size arrow.
			displayArrow(ArrowDirection.NONE);

		} else if(bubbleType == BubbleType.SYSTEM_MESSAGE) {
			// Same layout rules as the typing branch, with the system style set.
			mStrokeColor = sStrokeColor;
			mStrokeWidth = sStrokeWidth;
			mBubbleColor = sBubbleColor;
			mCornersRadius = sCornerRadius;
			textView.setTextColor(sTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSize);
			textView.setTypeface(null, sTypeFace);
			imageView.setVisibility(View.GONE);
			mLeft = (int) (sMarginLeft == 0 ? dMargin2 : sMarginLeft);	

			if(!useArrowBubbles) {
				mRight = (int) (sMarginRight == 0 ? dMargin1 : sMarginRight);			 
			} else {
				mRight = (int) (sMarginRight == 0 ? dMargin2 : sMarginRight);			
			}
			mTop = (int) (sMarginTop == 0 ? dMargin3 : sMarginTop);
			mBottom = (int) (sMarginBottom == 0 ? dMargin3 : sMarginBottom);

			// As with typing, a zero sPadding keeps the previous padding.
			if(sPadding != 0 ) {
				setPadding((int) sPadding, (int) sPadding, (int) sPadding, (int) sPadding);
				initPadding();
			}

			setMargins(this, mLeft, mTop, mRight, mBottom);
			displayArrow(ArrowDirection.NONE);
		}

		// Prepends the name as bold HTML, e.g. name "Bot" and text "Hi" become "<b>Bot:</b> Hi",
		// before the text is parsed below.
		if(shouldShowName(name)) {
			text = appendNameInBold(name,text).toString();
		} 

		// Agent and agent-URL text always go through Html.fromHtml with AgentLinkMovementMethod,
		// ignoring isAutomaton and the stored movement method.
		if(bubbleType == BubbleType.AGENT_URL_MESSAGE || bubbleType == BubbleType.AGENT_MESSAGE) {
			textView.setText(Html.fromHtml(text));
			textView.setMovementMethod(AgentLinkMovementMethod.getInstance());

		} else {
			// The automaton path uses the custom tag handler and the externally supplied movement
			// method; other messages get plain HTML parsing.
			if(isAutomaton) {
				updateLinkMethod(text);
			} else {
				textView.setText(Html.fromHtml(text));
			}
			
		}

	}


	/**
	 * True only when the showName resource is on, the view is not in speech mode and a name was
	 * given; an empty name still passes and yields an empty bold prefix.
	 */
	private boolean shouldShowName(String name) {
		return (showName) && !(isSpeach) && !(name == null);
	}

	private StringBuilder appendNameInBold(String name, String text) {
		StringBuilder source = new StringBuilder();
		source.append("<b>");
		source.append(name);
		source.append(":</b> ");
		source.append(text);
		return source;
	}


	/**
	 * NONE zeroes the arrow size so the bubble draws without one; any other direction restores the
	 * size saved in initAttributes before setting the direction. invalidate makes the new shape
	 * redraw.
	 */
	private void displayArrow(ArrowDirection arrowDirection) {
		if(arrowDirection == ArrowDirection.NONE) {
			// Padding is reset before the size changes and initPadding runs after, so it works
			// from the zero arrow size.
			resetPadding();
			mArrowHeight = convertDpToPixel(0, getContext());
			mArrowWidth = convertDpToPixel(0, getContext());
			initPadding();
		} else {
			mArrowHeight = pArrowHeight;
			mArrowWidth = pArrowWidth;
			setArrowDirection(arrowDirection);
		}	
		invalidate();
	}

	/**
	 * Casts the current layout params without a check, so the view must already have params of a
	 * MarginLayoutParams kind; setLayoutParams is called again so the new margins trigger a layout
	 * pass.
	 */
	public void setMargins (View v, int l, int t, int r, int b) {
		ViewGroup.MarginLayoutParams lpt = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lpt.setMargins(l, t, r, b);
		v.setLayoutParams(lpt);
	}



	public void setLinkMovementMethod(LinkMovementMethod movementMethod) {
		this.movementMethod = movementMethod;
	}

	/**
	 * Must be called before setBubbleTypeTextDirection; the flag is read only when the text is
	 * set.
	 */
	public void isAutomatonMessage(Boolean isAutomaton) {
		this.isAutomaton = isAutomaton;
	}

	/**
	 * Applies the stored movement method, lets HtmlTagHandler rewrite the markup with the text
	 * paint, parses it with the same handler and strips the trailing padding from the result
	 * through Util.removeHtmlBottomPadding.
	 */
	private void updateLinkMethod(String text) {
		textView.setMovementMethod(movementMethod);
		// The handler is created per call with the current text paint, so it follows the text size
		// and typeface just set for this type.
		HtmlTagHandler htmlTagHandler = new HtmlTagHandler(textView.getPaint());
		text = htmlTagHandler.overrideTags(text);
		textView.setText(Util.removeHtmlBottomPadding(Html.fromHtml(text, null, htmlTagHandler)));
	}


}
