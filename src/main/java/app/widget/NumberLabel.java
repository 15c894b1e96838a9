/*
 * A widget that draws a non-negative integer as a row of digit images taken from an asset set.
 * setup stores the first glyph's region index, the digit height and the asset source, then splits
 * the value into digits. setValue repeats the split while keeping those settings, so setup has to
 * be called first. Each digit's width is scaled from its region to keep its aspect ratio, and the
 * widget's size becomes the summed width by the digit height. drawContent draws the digits left to
 * right, optionally tinted.
 */
package app.widget;

import app.assets.Assets;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class NumberLabel extends AlignedWidget {

    private Assets atlas;
    /**
     * One width per digit, parallel to digitIndices and filled in the same loop.
     */
    private float[] digitWidths;
    /**
     * Digit values 0 to 9 in display order, most significant first; each is added to offsetIndex
     * to find its region.
     */
    private int[] digitIndices;
    private float digitHeight;
    public Color tint;
    private int offsetIndex;
    /**
     * Starts at -1 so that the first setValue with any other value does its work.
     */
    private int value = -1;

    @Override
    protected void drawContent(Camera c, SpriteBatch batch, float delta, Rectangle parentBounds, float x, float y) {
        super.drawContent(c, batch, delta, parentBounds, x, y);
        if (digitIndices != null && atlas != null) {
            // Saves the batch color so the tint affects only these digits; it is restored only
            // when a tint was applied.
            float prev = batch.getPackedColor();
            if (tint != null) {
                batch.setColor(tint);
            }
            float fromX = x + getMarginLeft();
            float fromY = y + getMarginBottom();
            for (int i = 0; i < digitIndices.length; i++) {
                batch.draw(atlas.getRegion(offsetIndex + digitIndices[i]),
                        fromX,
                        fromY,
                        digitWidths[i], digitHeight);
                fromX += digitWidths[i];
            }
            if (tint != null) {
                batch.setPackedColor(prev);
            }
        }
    }

    public void setup(Assets context, int value, float digitHeight, int offsetIndex) {
        this.value = value;
        // The digit count comes from the decimal string, for example 407 gives 3.
        int numDigits = Integer.toString(value).length();
        this.offsetIndex = offsetIndex;
        this.digitHeight = digitHeight;
        atlas = context;
        digitIndices = new int[numDigits];
        digitWidths = new float[numDigits];
        float sumX = 0.0f;
        // Digits are filled from the least significant one; widths keep each glyph's aspect ratio.
        for (int i = numDigits - 1; i >= 0; i--) {
            // For 407 the loop fills index 2 with 7, index 1 with 0 and index 0 with 4, leaving
            // [4, 0, 7].
            digitIndices[i] = value % 10;

            TextureRegion region = context.getRegion(offsetIndex + digitIndices[i]);
            // For example, a 20 by 40 region at digitHeight 30 gets width 20 * 30 / 40 = 15.
            digitWidths[i] = region.getRegionWidth() *
                    digitHeight / region.getRegionHeight();
            sumX += digitWidths[i];
            value /= 10;
        }
        setDimensions(sumX, digitHeight);
    }

    public void setValue(Assets context, int value) {
        // An unchanged value does nothing, so calling this each frame costs little.
        if (this.value == value) return;
        this.value = value;
        int numDigits = Integer.toString(value).length();
        atlas = context;
        // The arrays are reused while the digit count stays the same and are reallocated only when
        // it changes.
        if (digitIndices == null || digitIndices.length != numDigits) {
            digitIndices = new int[numDigits];
        }
        if (digitWidths == null || digitWidths.length != numDigits) {
            digitWidths = new float[numDigits];
        }
        float sumX = 0.0f;
        for (int i = numDigits - 1; i >= 0; i--) {
            digitIndices[i] = value % 10;

            // Uses the offsetIndex and digitHeight stored by setup; before setup both are zero.
            TextureRegion region = context.getRegion(offsetIndex + digitIndices[i]);
            digitWidths[i] = region.getRegionWidth() *
                    digitHeight / region.getRegionHeight();
            sumX += digitWidths[i];
            value /= 10;
        }
        setDimensions(sumX, digitHeight);
    }

}
