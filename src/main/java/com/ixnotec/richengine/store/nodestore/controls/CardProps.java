package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one card's content and layout: header, title, subtitle, text, an image, a list of buttons,
 * optional list-group and column-set children, a size and a selected flag. The inner CardImage
 * reads the card's size, so an image without its own size takes it from the card, with height
 * derived at a 1.33 width-to-height ratio. CardImage also keeps every raw attribute it is given in
 * a map, so callers can ask whether an attribute was set. Context lists the style keys a card
 * reads from its base context.
 */
public class CardProps extends PropsBase
{
    private String header;
    private String style;
    private Size cardSize;
    private String cardTitle;
    private String cardSubTitle;
    private String cardText;
    private CardImage cardImage;
    /**
     * Buttons appended in order by setButtonProperty.
     */
    private List<ButtonProps> cardButtons = new ArrayList<>();
    private ListGroupProps listGroupProperty;
    private ColumnSetProps columnSetProperty;
    private boolean selected;

    public void setCardTitle(String text)
    {
        cardTitle = text;
    }

    public String getCardTitle()
    {
        return cardTitle;
    }

    public void setCardSubTitle(String text)
    {
        cardSubTitle = text;
    }

    public String getCardSubTitle()
    {
        return cardSubTitle;
    }

    public void setCardText(String text)
    {
        cardText = text;
    }

    public String getCardText()
    {
        return cardText;
    }

    public void setCardImage(CardImage image)
    {
        cardImage = image;
    }

    public CardImage getCardImage()
    {
        return cardImage;
    }

    /**
     * Adds one button per call; earlier ones are kept.
     */
    public void setButtonProperty(ButtonProps props)
    {
        cardButtons.add(props);
    }

    public List<ButtonProps> getCardButtons()
    {
        return cardButtons;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public String getHeader()
    {
        return header;
    }

    public void setListGroupProperty(ListGroupProps listGroupProperty)
    {
        this.listGroupProperty = listGroupProperty;
    }

    public ListGroupProps getListGroupProperty()
    {
        return listGroupProperty;
    }


    @Override
    public void setStyle(String style)
    {
        this.style = style;
    }
    @Override
    public String getStyle()
    {
        return style;
    }

    /**
     * Nothing to clear; the selected flag is kept across reset.
     */
    @Override
    public void reset()
    {

    }

    public Size getCardSize()
    {
        return cardSize;
    }

    public void setCardSize(Size cardSize)
    {
        this.cardSize = cardSize;
    }

    public void setColumnSetProperty(ColumnSetProps columnSetProperty)
    {
        this.columnSetProperty = columnSetProperty;
    }

    public ColumnSetProps getColumnSetProperty()
    {
        return columnSetProperty;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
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

    /**
     * Inner (non-static) so it can read the enclosing card's cardSize.
     */
    public class CardImage
    {
        private Size size;
        private String source;
        private String position;
        private String alignment;
        private boolean spaceAround;
        private Map<String, String> imageProperties = new HashMap<>();

        /**
         * Derives a size on first call when the image has none and the card has one: width copies
         * the card's, height is width divided by 1.33, truncated. For a card 400 wide this gives
         * 400 by 300 (400/1.33 is 300.75). The result is cached, so later changes to the card size
         * are not seen; with neither its own size nor a card size it returns null.
         */
        public Size getSize()
        {
            if (size == null && cardSize != null)
            {
                size = new Size();
                size.setWidth(cardSize.getWidth());
                size.setHeight((int)(size.getWidth()/1.33));
            }
            return size;
        }

        public void setSource(String source)
        {
            this.source = source;
        }

        public String getSource()
        {
            return source;
        }

        public void setPosition(String position)
        {
            this.position = position;
        }

        public String getPosition()
        {
            return position;
        }

        public String getCardProperty(String name)
        {
            return imageProperties.get(name);
        }

        /**
         * Known names also update typed fields: width and height are parsed as ints, align sets
         * the alignment; every name, known or not, is then stored raw in the map. A non-numeric
         * width or height throws NumberFormatException before the map is updated.
         */
        public void setCardProperty(String name, String value)
        {
            switch (name)
            {
                case "width":
                    int width = Integer.parseInt(value);
                    // Only a new size gets a derived height, so width after height keeps the
                    // explicit height, while height after width replaces the derived one. Width
                    // 400 on an image with no size gives height 300.
                    if (size == null)
                    {
                        size = new Size();
                        size.setHeight((int) (width/1.33));
                    }
                    size.setWidth(width);
                    break;
                case "height":
                    int height = Integer.parseInt(value);
                    // A size created here has only its height set; its width is whatever Size
                    // starts with.
                    if (size == null)
                    {
                        size = new Size();
                    }
                    size.setHeight(height);
                    break;
                case "align":
                    alignment = value;
                    break;
            }
            imageProperties.put(name, value);
        }

        public String getAlignment()
        {
            return alignment;
        }

        public boolean hasCardProperty(String name)
        {
            return imageProperties.containsKey(name);
        }

        public boolean isSpaceAround()
        {
            return spaceAround;
        }

        public void setSpaceAround(boolean spaceAround)
        {
            this.spaceAround = spaceAround;
        }

        /**
         * Accepted values for the image position.
         */
        public final class Position
        {
            public static final String LEFT = "left";
            public static final String RIGHT = "right";
            public static final String CENTER = "center";
            public static final String TOP = "top";
            public static final String BOTTOM = "bottom";
            public static final String OVERLAY = "overlay";
        }
    }

    /**
     * Key names for card styling values read from the base context.
     */
    public static final class Context extends BaseContext
    {
        public static final String TITLE_COLOR = "title";
        public static final String SUBTITLE_COLOR = "subTitle";
        public static final String BODY_TEXT_COLOR = "text";
        public static final String HEADER_TEXT_COLOR = "header";
        public static final String HEADER_BACKGROUND_COLOR = "headerBackground";
        public static final String CARD_BORDER_COLOR = "cardBorder";
        public static final String CARD_SELECTED_BORDER = "cardSelectedBorder";
        public static final String CARD_BACKGROUND_COLOR = "color";
        public static final String CARD_BORDER_RADIUS = "cardBorderRadius";
        public static final String CARD_PADDING = "cardPadding";
        public static final String CARD_TITLE_PADDING = "cardTitlePadding";
        public static final String CARD_SUBTITLE_PADDING = "cardSubTitlePadding";
        public static final String CARD_TEXT_PADDING = "cardTextPadding";
        public static final String TEXT_MAX_LINE = "textMaxLine";
        public static final String TITLE_MAX_LINE = "titleMaxLine";
        public static final String TEXT_STYLE = "textStyle";
        public static final String TITLE_STYLE = "titleStyle";
        public static final String SUB_TITLE_STYLE = "subTitleStyle";
        public static final String TEXT_SIZE = "textSize";
        public static final String TITLE_SIZE = "titleSize";
        public static final String SUB_TITLE_SIZE = "subTitleSize";
        public static final String TITLE_ALIGNMENT = "cardTitleAlignment";
        public static final String TEXT_ALIGNMENT = "cardTextAlignment";
        public static final String SUB_TITLE_ALIGNMENT = "cardSubTitleAlignment";
        public static final String BOTTOM_SEPARATOR = "bottomSeparator";
    }
}
