/*
 * Shows card props as a horizontal RecyclerView whose adapter builds a fresh container and
 * GuideCardView for a position on each bind. The selected index is the shared state: a card click
 * stores the index the card reports and rebinds the whole list. Binding then marks the card at
 * that index, so at most one card shows as selected. The disabled flag is read at click time, so
 * changing it takes effect without a redraw.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.richengine.render.containers.LinearContainerView;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.CardProps;

import java.util.List;

/**
 * A card deck's cards in a horizontal list; a click selects one card (and unselects the one before)
 * until the list is disabled.
 */
public class CardList extends RecyclerView {
    private final List<CardProps> cards;
    private final boolean showCardFullVisibleIndicator;
    private boolean disabled;
    /**
     * -1 means no card is selected, since no position is -1.
     */
    private int selectedIndex = -1;

    public CardList(Context context, List<CardProps> cards, boolean showCardFullVisibleIndicator, int navigationStyle) {
        super(context);
        this.cards = cards;
        this.showCardFullVisibleIndicator = showCardFullVisibleIndicator;
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setHorizontalScrollBarEnabled(showCardFullVisibleIndicator);
        // Shares the pool held by WidgetUtil when one exists; otherwise the list keeps its own.
        if (WidgetUtil.getRecycledViewPool() != null) {
            setRecycledViewPool(WidgetUtil.getRecycledViewPool());
        }
        // The adapter reads the cards list passed in, so later changes the caller makes to that
        // list show after refreshList.
        setAdapter(new CardAdapter());
    }

    /**
     * Builds the cards again from their props.
     */
    public void refreshList() {
        getAdapter().notifyDataSetChanged();
    }

    public void isDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    private class CardAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout holder = new LinearLayout(parent.getContext());
            holder.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(holder) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LinearLayout frame = (LinearLayout) holder.itemView;
            // Views from an earlier bind are removed, since a recycled holder still holds the card
            // it showed before.
            frame.removeAllViews();
            LinearContainerView container = new LinearContainerView(frame.getContext(), cards.get(position));
            if (position > 0) {
                // Each card but the first is given a left margin of 20 to space it from the one
                // before.
                container.setLeftMargin(20);
            }
            GuideCardView card = new GuideCardView(frame.getContext(), cards.get(position));
            container.getParentContainer().addView(card);
            card.setPositionInCardDeck(position);
            if (position == selectedIndex) {
                card.select();
            }
            card.setCardClickListener(new GuideCardView.CardOnClickListener() {
                @Override
                public void onCardClick(int index) {
                    if (disabled) {
                        return;
                    }
                    selectedIndex = index;
                    // Rebinds every card, so the one selected before loses its mark and the new
                    // one gains it; for example, clicking card 2 while card 0 is selected redraws
                    // both.
                    notifyDataSetChanged();
                }
            });
            frame.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
