/*
 * Chat line that inflates conversational_chatline into itself and shows one BubbleChatLine with an
 * optional round agent or customer icon. The constructor reads the icons, icon borders and four
 * sets of margins for agent, customer, typing and system lines from XML attributes. It hands the
 * same TypedArray to the bubble before recycling it. setSpeachTypeText then picks the icon,
 * margins and arrow side from the bubble type and passes the text on to the bubble. Margins go on
 * this view's own layout params, so the line needs MarginLayoutParams before that call.
 */
package com.ixnotec.chatui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnotec.chat.R;
import com.ixnotec.chatui.bubble.ArrowDirection;
import com.ixnotec.chatui.bubble.BubbleType;

/**
 * Class of SpeechChatLine
 */
public class SpeechChatLine extends FrameLayout {
    /**
     * Agent and customer icons; at most one of them is visible after setSpeachTypeText.
     */
    private CircularImageView imageViewA, imageViewC;
    private BubbleChatLine bubbleChatLine;
    /**
     * Margin sets read in pixels from the agent, customer, typing and system attributes, each
     * defaulting to 0.
     */
    private float aMarginLeft, aMarginRight, aMarginTop, aMarginBottom;
    private float cMarginLeft, cMarginRight, cMarginTop, cMarginBottom;
    private float tMarginLeft, tMarginRight, tMarginTop, tMarginBottom;
    private float sMarginLeft, sMarginRight, sMarginTop, sMarginBottom;
    /**
     * Icon border colors default to white, and border widths default to 4 px when the size
     * attribute is absent.
     */
    private int aStrokeColor, cStrokeColor, aIStrokeWidth, cIStrokeWidth;
    /**
     * Drawable resource IDs for the two icons, falling back to the library's agent and customer
     * speech icons.
     */
    private int agentIcon, custIcon;


    public SpeechChatLine(Context context) {
        this(context, null);
    }

    public SpeechChatLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeechChatLine(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpeechChatLine);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before findViewById, since the icon and bubble views come from this
        // layout attached to this frame.
        inflater.inflate(R.layout.conversational_chatline, this, true);
        this.agentIcon = a.getResourceId(R.styleable.SpeechChatLine_agentSpeechIcon, R.drawable.agentspeechicon);
        this.custIcon = a.getResourceId(R.styleable.SpeechChatLine_customerSpeechIcon, R.drawable.customerspeechicon);
        this.imageViewA = (CircularImageView) findViewById(R.id.converstation_agent_Icon);
        this.imageViewC = (CircularImageView) findViewById(R.id.converstation_cust_Icon);
        this.bubbleChatLine = (BubbleChatLine) findViewById(R.id.speechBubbleitem);
        // Must run before a.recycle, because the bubble reads its own attributes from this
        // TypedArray.
        bubbleChatLine.initAttributesForSpeach(a, context);
        aMarginLeft = a.getDimension(R.styleable.SpeechChatLine_agentSpeechMarginLeft, 0);
        aMarginRight = a.getDimension(R.styleable.SpeechChatLine_agentSpeechMarginRight, 0);
        aMarginTop = a.getDimension(R.styleable.SpeechChatLine_agentSpeechMarginTop, 0);
        aMarginBottom = a.getDimension(R.styleable.SpeechChatLine_agentSpeechMarginBottom, 0);
        cMarginLeft = a.getDimension(R.styleable.SpeechChatLine_customerSpeechMarginLeft, 0);
        cMarginRight = a.getDimension(R.styleable.SpeechChatLine_customerSpeechMarginRight, 0);
        cMarginTop = a.getDimension(R.styleable.SpeechChatLine_customerSpeechMarginTop, 0);
        cMarginBottom = a.getDimension(R.styleable.SpeechChatLine_customerSpeechMarginBottom, 0);
        tMarginLeft = a.getDimension(R.styleable.SpeechChatLine_typingSpeechMarginLeft, 0);
        tMarginRight = a.getDimension(R.styleable.SpeechChatLine_typingSpeechMarginRight, 0);
        tMarginTop = a.getDimension(R.styleable.SpeechChatLine_typingSpeechMarginTop, 0);
        tMarginBottom = a.getDimension(R.styleable.SpeechChatLine_typingSpeechMarginBottom, 0);
        sMarginLeft = a.getDimension(R.styleable.SpeechChatLine_systemSpeechMarginLeft, 0);
        sMarginRight = a.getDimension(R.styleable.SpeechChatLine_systemSpeechMarginRight, 0);
        sMarginTop = a.getDimension(R.styleable.SpeechChatLine_systemSpeechMarginTop, 0);
        sMarginBottom = a.getDimension(R.styleable.SpeechChatLine_systemSpeechMarginBottom, 0);

        //attributes for border color and size for agent and customer icon
        this.aStrokeColor = a.getColor(R.styleable.SpeechChatLine_agentIconStrokeColor, Color.WHITE);
        this.aIStrokeWidth = (int) a.getDimension(R.styleable.SpeechChatLine_agentIconStrokeSize, 4);
        this.cStrokeColor = a.getColor(R.styleable.SpeechChatLine_customerIconStrokeColor, Color.WHITE);
        this.cIStrokeWidth = (int) a.getDimension(R.styleable.SpeechChatLine_customerIconStrokeSize, 4);
        a.recycle();
    }

    /**
     * <p>
     * Returns the BubbleChatLine  {@see BubbleChatLine}
     *
     * @return :Return the BubbleChatLine
     */
    public BubbleChatLine getBubbleChatLine() {
        return bubbleChatLine;
    }

    /**
     * <p>
     * Use to initialize bubble text with a specific bubble type and text
     * </p>
     *
     * @param type bubble type {@see BubbleType}
     * @param text bubble text to be display
     */
    public void setSpeachTypeText(BubbleType type, String text) {
        // Agent, agent URL and virtual agent messages all use the agent icon with a left arrow.
        if (type == BubbleType.AGENT_MESSAGE || type == BubbleType.AGENT_URL_MESSAGE || type == BubbleType.VIRTUAL_AGENT_MESSAGE) {
            imageViewA.setImageResource(this.agentIcon);
            this.imageViewC.setVisibility(View.GONE);
            this.imageViewA.setVisibility(View.VISIBLE);
            this.imageViewA.setBorderColor(this.aStrokeColor);
            this.imageViewA.setBorderWidth(this.aIStrokeWidth);
            // Float margins are truncated, so 12.7 px becomes 12.
            setMargins(this, (int) aMarginLeft, (int) aMarginTop, (int) aMarginRight, (int) aMarginBottom);
            bubbleChatLine.setBubbleTypeTextDirection(type, text, null, ArrowDirection.LEFT);
        } else if (type == BubbleType.CUSTOMER_MESSAGE) {
            imageViewC.setImageResource(this.custIcon);
            this.imageViewA.setVisibility(View.GONE);
            this.imageViewC.setVisibility(View.VISIBLE);
            this.imageViewC.setBorderColor(this.cStrokeColor);
            this.imageViewC.setBorderWidth(this.cIStrokeWidth);
            setMargins(this, (int) cMarginLeft, (int) cMarginTop, (int) cMarginRight, (int) cMarginBottom);
            // Customer messages get the customer icon and a right arrow.
            bubbleChatLine.setBubbleTypeTextDirection(type, text, null, ArrowDirection.RIGHT);
        } else {
            this.imageViewC.setVisibility(View.GONE);
            this.imageViewA.setVisibility(View.GONE);
            // Typing messages use the typing margins. Every other type falls back to the system
            // margins, with no icon and no arrow.
            if (type == BubbleType.TYPING_MESSAGE) {
                setMargins(this, (int) tMarginLeft, (int) tMarginTop, (int) tMarginRight, (int) tMarginBottom);
            } else {
                setMargins(this, (int) sMarginLeft, (int) sMarginTop, (int) sMarginRight, (int) sMarginBottom);
            }
            bubbleChatLine.setBubbleTypeTextDirection(type, text, null, ArrowDirection.NONE);
        }
    }

    /**
     * <p>
     * Use to set Margins (top, right, left, bottom)
     * </p>
     *
     * @param view   view (item) {@see View}
     * @param left   left margin value
     * @param top    top margin value
     * @param right  right margin value
     * @param bottom bottom margin value
     */
    public void setMargins(View view, int left, int top, int right, int bottom) {

        // The view must already have layout params, and they must be MarginLayoutParams; other
        // param types fail this cast.
        ViewGroup.MarginLayoutParams
                lpt = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lpt.setMargins(left, top, right, bottom);
        // Setting the params again makes the view lay out with the new margins.
        view.setLayoutParams(lpt);

    }

    /**
     * <p>
     * Use to set LinkMovementMethod on bubbleChatLine
     * </p>
     *
     * @param linkMovementMethod LinkMovementMethod to pass to the bubbleChatLine
     */
    public void setLinkMovementMethod(LinkMovementMethod linkMovementMethod) {
        bubbleChatLine.setLinkMovementMethod(linkMovementMethod);
    }

    /**
     * <p>
     * Passes the automaton flag to the bubbleChatLine
     * </p>
     *
     * @param isAutomaton whether the message comes from an automaton
     */
    public void isAutomatonMessage(Boolean isAutomaton) {
        bubbleChatLine.isAutomatonMessage(isAutomaton);
    }

}
