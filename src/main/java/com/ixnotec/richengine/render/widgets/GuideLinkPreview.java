/*
 * Renders a link preview as a card: the link's meta title, description and image are copied into a
 * new CardProps, sized by the "small" option, and passed to a GuideCardView that becomes this
 * view's only child. Tapping the card opens the meta URL in whatever app handles it. The
 * visibility guard is evaluated through the engine manager to show or hide the whole preview.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.store.nodestore.controls.CardProps;
import com.ixnotec.richengine.store.nodestore.controls.LinkPreviewProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideLinkPreview extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener {

    private LinkPreviewProps props;

   public GuideLinkPreview(Context context, final PropsBase props) {
        super(context);
        this.props = (LinkPreviewProps) props;

        setContainerLayoutParams();

        CardProps cardProps = new CardProps();

        cardProps.setCardTitle(this.props.getMetaTitle());
        cardProps.setCardText(this.props.getMetaDescription());

        cardProps.setEngine(this.props.getEngine());
        // The card's title colour is taken from the preview's title-colour property and stored
        // under the card context key "title".
        cardProps.getContext().setProperty("title", (String) this.props.getContext().getProperty(LinkPreviewProps.Context.TITLE_COLOR));
        cardProps.getContext().setProperty("titleSize", 14);
        cardProps.getContext().setProperty("textSize", 12);
        cardProps.getContext().setProperty("titleMaxLine", 2);
        cardProps.getContext().setProperty("textMaxLine", 3);

        CardProps.CardImage image = cardProps.new CardImage();
        image.setPosition("left");
        image.setSource(this.props.getMetaImageSource());
        image.setSpaceAround(true);

        // Default sizes are title 14, text 12, at most 2 title and 3 text lines, image height
        // "120", and a 0.3 image column beside a 0.7 text column.
        image.setCardProperty("height", "120");

        float leftContainerWeight = 0.3f;
        float rightContainerWeight = 0.7f;

        // Only the exact size "small" shrinks the card, to title 12, text 10, 1 and 2 lines, image
        // height "60" and a 0.2 to 0.8 split; null or any other size keeps the defaults.
        if(this.props.getSize()!= null && this.props.getSize().equals("small")) {
            cardProps.getContext().setProperty("titleSize", 12);
            cardProps.getContext().setProperty("textSize", 10);
            cardProps.getContext().setProperty("titleMaxLine", 1);
            cardProps.getContext().setProperty("textMaxLine", 2);
            image.setCardProperty("height", "60");
            leftContainerWeight = 0.2f;
            rightContainerWeight = 0.8f;
        }
        cardProps.setCardImage(image);

        GuideCardView cardView = new GuideCardView(context, cardProps);

        // The card layout must hold image_container and right_container inside a LinearLayout, or
        // the lookup or cast fails; the two weights divide the row between them.
        LinearLayout.LayoutParams leftLayout = (LinearLayout.LayoutParams) cardView.findViewById(R.id.image_container).getLayoutParams();
        leftLayout.weight = leftContainerWeight;

        LinearLayout.LayoutParams rightLayout = (LinearLayout.LayoutParams) cardView.findViewById(R.id.right_container).getLayoutParams();
        rightLayout.weight = rightContainerWeight;

        addView(cardView);

        InstrumentationCallbacks.setOnClickListenerCalled(cardView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null URL makes the tap do nothing; any other URL is opened with ACTION_VIEW.
                String metaUrl = GuideLinkPreview.this.props.getMetaUrl();
                if (metaUrl == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(metaUrl));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open this URL; the tap does nothing.
                }
            }
        });

        this.setTag(R.id.STYLE_LOADED, true);
    }


    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkCondition(props.getVisible().getGuard()));
    }

    public void setVisibilityState(boolean state) {
        // Only the view's visibility changes here; the visible flag in the props is not updated.
        setVisibility(state ? VISIBLE : GONE);
    }

    private boolean checkCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, props.getEngine());
    }

    protected void setContainerLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
