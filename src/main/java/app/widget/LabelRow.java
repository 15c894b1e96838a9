/*
 * A composite row that shows a portrait, a background panel, an optional badge and two text
 * labels, all laid out from one icon size. The constructor builds every child with fixed anchors
 * and asset ids and adds them in drawing order: panel, title, portrait, badge, value. The row's
 * own size is the computed panel size. Afterwards setTexts changes both label texts and shows or
 * hides the badge.
 */
package app.widget;

import app.assets.Assets;
import app.core.Colors;
import app.drawable.PatchOrRegionDrawable;

public class LabelRow extends Group {

    private TextLabel valueLabel;
    private TextLabel titleLabel;
    private ImageActor badge;
    /**
     * Fixed at construction; when false no badge is created and setTexts never touches one.
     */
    private boolean showBadge;

    public LabelRow(Assets context, int iconId, float iconSize, float padding, boolean showBadge) {
        this.showBadge = showBadge;
        ImageActor badge = null;
        // For example, iconSize 100 and padding 10 give a width of 200 - 20 + 150 = 330 and a
        // height of 100.
        float panelWidth = iconSize * 2.0f - (padding * 2.0f) + getPadding();
        float panelHeight = iconSize;
        ImageActor panel = ImageActor.create(new PatchOrRegionDrawable(context.getPatch(3)),
                iconSize / 3.0f, iconSize / 2.0f,
                17, 0.0f);
        // With the same numbers the panel becomes 330 - 50 = 280 wide and 100 - 20 = 80 high.
        panel.setDimensions(panelWidth - (iconSize / 2.0f), panelHeight - (padding * 2.0f));

        ImageActor portrait = ImageActor.createImage(context.getRegion(iconId),
                0.0f,
                iconSize / 2.0f,
                17, 0.0f);
        portrait.setDimensions(iconSize, iconSize);
        if (showBadge) {
            // The badge sits at the panel's full width, so with the numbers above it is at x 330
            // and is 80 by 80.
            badge = ImageActor.createImage(context.getRegion(102),
                    panelWidth,
                    iconSize / 2.0f,
                    20, 0.0f);
            badge.setDimensions(panelHeight - (padding * 2.0f),
                    panelHeight - (padding * 2.0f));
        }

        TextLabel titleLabel = TextLabel.create(context,
                "",
                0,
                Colors.white,
                iconSize + getPadding() / 2.0f,
                iconSize / 2.0f,
                18,
                1.0f, 1.0f, 0.0f,
                null
        );
        // Both labels are moved down by 7 units from the offset given to create.
        titleLabel.setOffset(titleLabel.getOffsetX(), titleLabel.getOffsetY() - 7.0f);
        TextLabel label = TextLabel.create(context,
                "",
                0,
                Colors.white,
                iconSize / 2.0f,
                iconSize / 2.0f,
                18,
                1.0f, 1.0f, 0.0f,
                null
        );
        label.setOffset(label.getOffsetX(), label.getOffsetY() - 7.0f);
        this.titleLabel = titleLabel;
        this.valueLabel = label;
        this.badge = badge;
        // Children draw in the order they are added, so the portrait is drawn over the panel and
        // the title.
        addChild(panel);
        addChild(this.titleLabel);
        addChild(portrait);
        if (showBadge) {
            addChild(badge);
        }
        addChild(label);
        setDimensions(panelWidth, panelHeight);
    }

    /**
     * Fixed spacing used both in the panel width and in the title label's x offset.
     */
    private float getPadding() {
        return 150.0f;
    }

    public void setTexts(String title, String value, boolean showBadge) {
        // Disables the badge rather than removing it, so it can be shown again by a later call.
        if (this.showBadge && this.badge != null) {
            this.badge.disabled = !showBadge;
        }
        if (this.titleLabel != null) {
            this.titleLabel.setText(title);
        }
        if (this.valueLabel != null) {
            this.valueLabel.setText(value);
        }
    }

}
