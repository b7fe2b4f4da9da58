/*
 * Renders a card deck as a vertical LinearLayout holding a horizontally scrolling row of cards
 * and, for the dot navigation style, a row of dots below it. The constructor builds the row, the
 * scroll view and the dot container, then for each card adds a wrapped GuideCardView, a left
 * margin and a matching dot, so card i and dot i share an index. Scroll changes become a window of
 * card indices, and each dot in that window turns black or gray depending on whether its card is
 * fully on screen. Clicks move the selection between cards, the deck's guard expression drives
 * visibility, and force-disable clears each card's click listener.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.containers.LinearContainerView;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.CardDeckProps;
import com.ixnotec.richengine.store.nodestore.controls.CardProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

import java.util.List;

/**
 * The engine's visibility and enable-state handlers call back onVisibilityChange and
 * onForceDisable on the instance registered with them.
 */
public class GuideCardDeckView2 extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener {
  private final CardDeckProps cardDeckProps;
  /**
   * Row of LinearContainerViews in deck order; a child index here is a card index, which
   * setCurrentSelectedCard and highlightDots rely on.
   */
  private LinearLayout horizontalContainer;
  private GuideHorizontalScrollView horizontalScrollView;
  /**
   * Holds one dot TextView per card, in card order, filled only for the dot navigation style.
   */
  private LinearLayout cardVisibilityIndicatorContainer;
  /**
   * Card chosen by the last click; null until then, which resetLastSelectedCard treats as nothing
   * to unselect.
   */
  private GuideCardView currentSelectedCard;

  public GuideCardDeckView2(Context context, PropsBase props) {
    super(context);
    this.cardDeckProps = (CardDeckProps) props;
    setContainerLayoutParams();
    if (cardDeckProps != null) {
      // One params instance is handed to the row and to every dot.
      LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      initHorizontalCardContainer(context, wrapContentParams);
      // Has to follow initHorizontalCardContainer: the scroll view keeps the row reference to work
      // out the per-card width and would otherwise be given null.
      initHorizontalScrollView();
      initCardVisibilityIndicatorContainer(context);
      List<CardProps> listOfCards = cardDeckProps.getCardProperties();
      LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      for (int i = 0; i < listOfCards.size(); i++) {
        final LinearContainerView container = getCard(context, listOfCards, cardLayoutParams, i);
        horizontalContainer.addView(container);
        setCardLeftMargin(i, container);
        // Adds the dot in the same loop as the card, so when dots are shown, dot i pairs with card
        // i.
        addCardIndicator(wrapContentParams);
      }
      // The row becomes the scroll view's only child; onForceDisable reads it back with
      // getChildAt(0).
      horizontalScrollView.addView(horizontalContainer);
      addView(horizontalScrollView);
      // Added after the scroll view, so the dots sit below the cards in this vertical layout.
      addCardIndicatorToParent();
    }
    // Waits one second, then scrolls by getScrollX() + 1, so onScrollChanged fires and the dots
    // get their first colours without user input.
    hardHorizontalScrollForDefaultIndicatorMarkup();
    setTag(R.id.STYLE_LOADED, true);

    // Registers for the trigger only; the guard is not evaluated here, so the deck starts in the
    // default VISIBLE state.
    if (cardDeckProps.getVisible() != null)
      cardDeckProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(cardDeckProps.getVisible().getTrigger(), this);

    // A deck that is already force-disabled skips registration and gets no onForceDisable call.
    if (!cardDeckProps.isForceDisable())
      props.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
  }

  private void addCardIndicatorToParent() {
    if (shouldShowCardFullVisibleIndicator())
      addView(cardVisibilityIndicatorContainer);
  }

  private void hardHorizontalScrollForDefaultIndicatorMarkup() {
    if (shouldShowCardFullVisibleIndicator())
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          horizontalScrollView.scrollBy(horizontalScrollView.getScrollX() + 1, horizontalScrollView.getScrollY());
        }
      }, 1000);
  }

  private void addCardIndicator(LinearLayout.LayoutParams wrapContentParams) {
    if (shouldShowCardFullVisibleIndicator()) {
      TextView child = new TextView(getContext());
      child.setLayoutParams(wrapContentParams);
      child.setTextSize(WidgetUtil.convertDpToPixel(getContext(), 25));
      child.setText(".");
      child.setTextColor(Color.GRAY);
      child.setTypeface(child.getTypeface(), Typeface.BOLD);
      child.setPadding(5, 5, 5, 5);
      cardVisibilityIndicatorContainer.addView(child);
    }
  }

  // Navigation style that shows the card visibility dots
  private boolean shouldShowCardFullVisibleIndicator() {
    return cardDeckProps.getNavigationStyle() == 1988;
  }

  private void setCardLeftMargin(int index, LinearContainerView card) {
    // Only cards after the first get a left margin of 20, so the gap sits between cards and not
    // before card 0.
    if (index != 0)
      card.setLeftMargin(20);
  }

  /**
   * The GuideCardView becomes child 0 of the container's parent container; setCurrentSelectedCard
   * and onForceDisable walk that same nesting.
   */
  private LinearContainerView getCard(Context context, List<CardProps> listOfCards, LinearLayout.LayoutParams cardLayoutParams, int currentCardIndex) {
    CardProps cardProps = listOfCards.get(currentCardIndex);
    LinearContainerView container = new LinearContainerView(context, cardProps);
    container.setLayoutParams(cardLayoutParams);
    GuideCardView card = new GuideCardView(context, cardProps);
    container.getParentContainer().addView(card);
    card.setPositionInCardDeck(currentCardIndex);
    handleCardClickListener(card);
    return container;
  }

  private void handleCardClickListener(GuideCardView card) {
    card.setCardClickListener(new GuideCardView.CardOnClickListener() {
      @Override
      public void onCardClick(int index) {
        // The previous card is unselected before the clicked one is selected. The index is used as
        // a child index of horizontalContainer, so it has to match the card's position in the row.
        resetLastSelectedCard();
        updateSelectedCard(index);
      }
    });
  }

  private void updateSelectedCard(int selectedIndex) {
    setCurrentSelectedCard(selectedIndex);
    getCurrentSelectedCard().select();
  }

  private void setCurrentSelectedCard(int selectedIndex) {
    LinearContainerView linearContainerView = (LinearContainerView) horizontalContainer.getChildAt(selectedIndex);
    currentSelectedCard = (GuideCardView) linearContainerView.getParentContainer().getChildAt(0);
  }

  private void resetLastSelectedCard() {
    if (getCurrentSelectedCard() == null)
      return;
    getCurrentSelectedCard().unSelect();
  }

  private GuideCardView getCurrentSelectedCard() {
    return currentSelectedCard;
  }

  private void initHorizontalScrollView() {
    horizontalScrollView = new GuideHorizontalScrollView(getContext(), horizontalContainer);
    horizontalScrollView.setHorizontalScrollBarEnabled(false);
    // Dots only exist for the dot navigation style, so other styles get no scroll listener.
    if (shouldShowCardFullVisibleIndicator()) {
      horizontalScrollView.setOnScrollChangedListener(new GuideHorizontalScrollView.OnScrollChangedListener() {
        @Override
        public void onScroll(int visibleChildFrom, int visibleChildTo) {
          resetDotsToDefault(visibleChildFrom, visibleChildTo);
          highlightDots(visibleChildFrom, visibleChildTo);
        }
      });
    }
  }

  private void highlightDots(int visibleChildFrom, int visibleChildTo) {
    for (int currentChild = visibleChildFrom; currentChild <= visibleChildTo; currentChild++) {
      Rect scrollBounds = new Rect();
      View child = horizontalContainer.getChildAt(currentChild);
      // visibleChildTo can reach the child count at the row's end. Example: a 900 row of 3 cards
      // with a 400 viewport scrolled to 500 gives 900/300 = 3; getChildAt(3) returns null, so that
      // index is skipped.
      if (child == null)
        continue;
      // Fully visible means the on-screen rect is as wide as the measured width; a 300-wide card
      // with 120 clipped off yields 180, so its dot stays gray.
      boolean isFullyVisibleCard = child.getGlobalVisibleRect(scrollBounds) && child.getMeasuredWidth() == scrollBounds.width();
      if (isFullyVisibleCard)
        setFaceForDots(currentChild, Typeface.BOLD, Color.BLACK);
      else
        setFaceForDots(currentChild, Typeface.BOLD, Color.GRAY);
    }
  }

  /**
   * Grays the dots outside the window, including dot visibleChildTo, which highlightDots recolours
   * straight after.
   */
  private void resetDotsToDefault(int visibleChildFrom, int visibleChildTo) {
    for (int i = 0; i < visibleChildFrom; i++)
      setFaceForDots(i, Typeface.BOLD, Color.GRAY);
    for (int i = visibleChildTo; i < cardVisibilityIndicatorContainer.getChildCount(); i++)
      setFaceForDots(i, Typeface.BOLD, Color.GRAY);
  }

  /**
   * position is a card index; the cast holds because addCardIndicator adds only TextViews to this
   * container.
   */
  private void setFaceForDots(int position, int style, int color) {
    TextView textView = (TextView) cardVisibilityIndicatorContainer.getChildAt(position);
    textView.setTypeface(textView.getTypeface(), style);
    textView.setTextColor(color);
  }

  private void initHorizontalCardContainer(Context context, ViewGroup.LayoutParams horizontalContainerLayoutParams) {
    horizontalContainer = new LinearLayout(context);
    horizontalContainer.setOrientation(HORIZONTAL);
    horizontalContainer.setLayoutParams(horizontalContainerLayoutParams);
  }

  private void initCardVisibilityIndicatorContainer(Context context) {
    cardVisibilityIndicatorContainer = new LinearLayout(context);
    cardVisibilityIndicatorContainer.setOrientation(HORIZONTAL);
    cardVisibilityIndicatorContainer.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    containerLayoutParams.gravity = Gravity.CENTER;
    cardVisibilityIndicatorContainer.setLayoutParams(containerLayoutParams);

  }

  protected void setContainerLayoutParams() {
    setOrientation(VERTICAL);
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * Applies the guard's current value immediately, then registers for later trigger changes; with
   * no props or no Visible the view is left as it is.
   */
  void handleVisibility() {
    Visible visible = cardDeckProps != null ? cardDeckProps.getVisible() : null;
    if (visible != null) {
      setVisibilityState(checkCondition(visible.getGuard()));
      cardDeckProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(visible.getTrigger(), this);
    }
  }

  public void setVisibilityState(boolean state) {
    // GONE rather than INVISIBLE, so a hidden deck takes no space in its parent.
    setVisibility(state ? VISIBLE : GONE);
  }

  /**
   * The guard is re-evaluated on each trigger, and the selected card is unselected whether the
   * deck ends up shown or hidden.
   */
  @Override
  public void onVisibilityChange() {
    setVisibilityState(checkCondition(cardDeckProps.getVisible().getGuard()));
    resetLastSelectedCard();
  }

  private boolean checkCondition(String guard) {
    // Evaluated by the EngineManager singleton against this deck's own engine.
    return EngineManager.getEngineManager().evaluateLogicalExpression(guard, cardDeckProps.getEngine());
  }

  /**
   * Flags the deck, then walks the row (the scroll view's child 0) and clears the View click
   * listener on the GuideCardView at child 0 of each card's parent container; the card props
   * themselves are not flagged.
   */
  @Override
  public void onForceDisable() {
    cardDeckProps.setForceDisable(true);
    ViewGroup card = (ViewGroup) horizontalScrollView.getChildAt(0);
    for (int kk = 0; kk < card.getChildCount(); kk++) {
      final LinearContainerView lcv = (LinearContainerView) card.getChildAt(kk);
      final View view = lcv.getParentContainer().getChildAt(0);
      view.setOnClickListener(null);
    }
  }

  /**
   * Nothing happens on re-enable; the deck's force-disable flag and the cleared listeners stay as
   * they are.
   */
  @Override
  public void onEnabledState() {
  }


  /**
   * Wraps its context with the card-container style and keeps the card row so that scroll offsets
   * can be turned into card indices.
   */
  private static class GuideHorizontalScrollView extends HorizontalScrollView {
    private final ViewGroup container;
    private OnScrollChangedListener onScrollChanged;

    public GuideHorizontalScrollView(Context context, ViewGroup container) {
      super(new ContextThemeWrapper(context, R.style.GuideCardContainerDefault_GuideCardContainer));
      this.container = container;
    }

    @Override
    protected void onScrollChanged(int currentHorizontalScroll, int currentVerticalScroll, int oldHorizontalScroll, int oldVerticalScroll) {
      super.onScrollChanged(currentHorizontalScroll, currentVerticalScroll, oldHorizontalScroll, oldVerticalScroll);
      int totalWidth = container.getWidth();
      int scrolledViewWidth = getWidth();
      // Assumes equal-width cards: the row's width is divided by its child count, and integer
      // division drops any remainder.
      int singleSquareWidth = totalWidth / container.getChildCount();

      // Window starts at the current scroll position and spans the whole viewport. Example:
      // container 900 with 3 cards gives 300 each; with viewport 400 and scroll 300, from =
      // 300/300 = 1 and to = (300+400)/300 = 2.
      int scrollOffsetFromLeft = currentHorizontalScroll;
      int scrollOffsetFromRight = currentHorizontalScroll + scrolledViewWidth;

      int visibleChildFrom = scrollOffsetFromLeft / singleSquareWidth;
      int visibleChildTo = scrollOffsetFromRight / singleSquareWidth;
      // Without a listener, scrolling only does the base class work; initHorizontalScrollView sets
      // one only for the dot navigation style.
      if (onScrollChanged != null)
        onScrollChanged.onScroll(visibleChildFrom, visibleChildTo);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
      this.onScrollChanged = listener;
    }

    private interface OnScrollChangedListener {
      void onScroll(int visibleChildFrom, int visibleChildTo);
    }
  }
}
