/*
 * Lays out an icon and a text label side by side in a Group. The label is built first because its
 * scaled height decides the row height. Both children are then placed at margin plus half that
 * height: the icon at the left margin, and the text after the icon and the gap.
 */
package app.widget;

import app.assets.Assets;
import com.badlogic.gdx.graphics.Color;

/**
 * An icon of iconSize by iconSize, then gap, then a text; both are centred on the row, which is as
 * tall as the taller of the two.
 */
public class IconLabel extends Group {

    public IconLabel(Assets assets, String text, int fontIndex, Color color, int iconId, float iconSize, float gap,
                     float margin) {
        TextLabel label = TextLabel.create(assets, text, fontIndex, color, 0, 0, 17, 0, null);
        // For an iconSize of 40 and a label 30 high, height is 40, and both children sit at margin
        // + 20.
        float height = Math.max(iconSize, label.getScaledHeight());
        ImageActor icon = ImageActor.createImage(assets.getRegion(iconId), margin, margin + height / 2, 17, 0);
        icon.setDimensions(iconSize, iconSize);
        label.setOffset(margin + iconSize + gap, margin + height / 2);
        addChild(icon);
        addChild(label);
        setMargins(margin);
        // The width counts the icon, the gap and the scaled text; the margins are set separately
        // and are not added here.
        setDimensions(iconSize + gap + label.getScaledWidth(), height);
    }

    /**
     * The caption goes before the value, as in "Score +100".
     */
    public IconLabel(Assets assets, String value, String caption, int fontIndex, Color color, int iconId,
                     float iconSize, float gap, float margin) {
        this(assets, caption + " " + value, fontIndex, color, iconId, iconSize, gap, margin);
    }
}
