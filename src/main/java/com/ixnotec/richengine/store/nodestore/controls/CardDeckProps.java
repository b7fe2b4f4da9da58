package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a deck's card properties in insertion order and records how the deck is navigated.
 */
public class CardDeckProps extends PropsBase {

    /**
     * Code for dot navigation; navigationStyle stays -1 until a recognised style is set.
     */
    public static final int DOTS = 1988;

    private List<CardProps> cardProperties = new ArrayList<>();
    private int navigationStyle = -1;

    /**
     * Appends rather than replaces, so each call adds one card in order.
     */
    public void setCardProperty(CardProps props)
    {
        cardProperties.add(props);
    }

    public List<CardProps> getCardProperties()
    {
        return cardProperties;
    }

    public int getNavigationStyle()
    {
        return navigationStyle;
    }

    /**
     * Only "dot" is recognised; any other value leaves the style as it was, and null throws from
     * the switch.
     */
    public void setNavigationStyle(String navigationStyle)
    {
        switch (navigationStyle)
        {
            case "dot":
                this.navigationStyle = DOTS;
                break;
        }
    }

    @Override
    public ValidationResult executeValidation()
    {
        return null;
    }

    @Override
    public String getOutputText()
    {
        return null;
    }

    @Override
    public void reset()
    {

    }
}
