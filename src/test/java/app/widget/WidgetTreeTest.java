/*
 * Builds widgets directly, outside any screen, on a headless game created once so that Gdx.gl and
 * Gdx.graphics are set before any font texture or SpriteBatch is made. The Assets proxy answers
 * getFontAsset with the shared font and every other call with null. The tests measure and wrap a
 * TextLabel and check where its glyphs land, send press and release through a Group to a button,
 * and lay out an IconLabel before removing finished children from nested groups.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.assets.Assets;
import app.core.FontAsset;
import app.testing.HeadlessGame;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetTreeTest {

    private static final String TEXT = "Hello world again and again";
    private static FontAsset font;
    /** Asset store with only the font: regions and patches are not loaded. */
    private static Assets assets;

    @BeforeClass
    public static void loadFont() {
        // Only the Gdx globals this sets up are needed, so the instance is not kept.
        new HeadlessGame(new ApplicationAdapter() {
        }, 1920, 1080);
        // The font the libGDX jar ships; its page texture goes to the GL stand-in.
        font = new FontAsset(null, "com/badlogic/gdx/utils/arial-15.fnt", null);
        assets = (Assets) Proxy.newProxyInstance(Assets.class.getClassLoader(), new Class[] {Assets.class},
                (proxy, method, args) -> method.getName().equals("getFontAsset") ? font : null);
    }

    @Test
    public void textLabelMeasuresItsTextAndWrapsItToAWidth() {
        TextLabel label = DrawableFactory.createTextLabel(TEXT, font, Color.WHITE, 0, 0, 9, 10, 1, null, null, null);
        float lineWidth = label.getBaseWidth(), lineHeight = label.getBaseHeight();
        assertTrue(lineWidth > 100);
        // The extra 20 is a margin of 10 on each side, the same 10 used for the left edge further
        // down.
        assertEquals(lineWidth + 20, label.getScaledWidth(), 0.5f);

        label.setWrappedText(TEXT, 80, true);
        assertTrue(label.getBaseWidth() <= 80);
        float lineStep = font.getFont().getLineHeight();
        // Wrapping to 80 puts this text on three lines, so the height grows by two line steps over
        // the single line measured before.
        assertEquals(lineHeight + 2 * lineStep, label.getBaseHeight(), 0.01f);
        label.setLineSpacing(-6);
        // A spacing of -6 shortens each of the two extra line steps: height = single line + 2 *
        // (lineStep - 6).
        assertEquals(lineHeight + 2 * (lineStep - 6), label.getBaseHeight(), 0.01f);
        label.setText("Hello");
        // Hello fits on one line, so the height returns to the single-line value. The spacing acts
        // only between lines.
        assertEquals(lineHeight, label.getBaseHeight(), 0.01f);

        // Centred lines stay inside the box between the margins (glyphs may overhang by a pixel).
        label.setText(TEXT);
        SpriteBatch batch = new SpriteBatch();
        batch.begin();
        label.drawWidget(null, batch, 0, null, 0, 0);
        batch.end();
        // After drawing, the font's cache holds the laid-out glyphs as SpriteBatch vertices of 5
        // floats each (x, y, colour, u, v). Stepping by 5 therefore visits the x of every vertex.
        float[] vertices = font.getFont().getCache().getVertices();
        // left is the label's layout x plus the margin of 10; right adds the wrapped text width to
        // it.
        float left = label.getLayoutX() + 10, right = left + label.getBaseWidth();
        for (int i = 0; i < font.getFont().getCache().getVertexCount(0); i += 5) {
            assertTrue(vertices[i] >= left - 1.5f && vertices[i] <= right + 1.5f);
        }
    }

    @Test
    public void buttonClicksOnAPressAndReleaseInsideItOnly() {
        final int[] clicks = {0};
        TextLabel button = TextLabel.createLabel(assets, "OK", 200, 50, 10, 1, 112, widget -> clicks[0]++);
        Group root = new Group();
        // With an offset of 100, the click lands only if Group converts touches from parent
        // coordinates into its own before passing them on.
        root.setOffset(100, 100);
        root.addChild(button);
        // Touches reach the button through the group, in the group's parent coordinates.
        float x = root.getLayoutX() + button.getLayoutX() + button.getScaledWidth() / 2;
        float y = root.getLayoutY() + button.getLayoutY() + button.getScaledHeight() / 2;

        root.handleTouch(x, y, true, false);
        // A click needs both the press and the release inside the button, and this pair gives
        // exactly one.
        root.handleTouch(x, y, false, false);
        assertEquals(1, clicks[0]);

        // One button width to the right of the centre is outside the button, so neither the press
        // nor the release counts.
        float outsideX = x + button.getScaledWidth();
        root.handleTouch(outsideX, y, true, false);
        root.handleTouch(outsideX, y, false, false);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void groupLaysOutItsChildrenAndRemovesTheFinishedOnes() {
        IconLabel coins = new IconLabel(assets, "+100", 1, Color.WHITE, 91, 64, 10, 0);
        TextLabel text = (TextLabel) coins.getLastChild();
        // A 64-pixel icon, a gap of 10, then the text, so the width is their sum within one pixel
        // and the height is the icon's.
        assertEquals(64 + 10 + text.getScaledWidth(), coins.getScaledWidth(), 1);
        assertEquals(64, coins.getScaledHeight(), 0);

        Group root = new Group(), nested = new Group();
        Panel open = new Panel(), closed = new Panel();
        root.addChild(open);
        root.addChild(nested);
        nested.addChild(coins);
        nested.addChild(closed);
        // A panel is finished when its closing animation completes.
        closed.onEvent(8, null);
        // removeDone reaches into nested groups: closed is removed from nested, leaving coins as
        // its last child, while open and nested stay.
        root.removeDone();
        assertSame(root, root.findParent(open));
        assertSame(coins, nested.getLastChild());
        assertNull(root.findParent(closed));
    }
}
