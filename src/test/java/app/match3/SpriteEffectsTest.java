/*
 * Drives SpriteEffects tweens by stepping a TweenManager by hand, so each test can read positions
 * and callback types at chosen times. The class setup registers ActorAccessor for Sprite once,
 * with the combined attributes limit at 4, before any tween on a Sprite is built. The second test
 * tweens a LabelActor taken from a ScoreActor layer and checks that the layer's vertical offset is
 * kept apart from the tweened y.
 */
package app.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.LabelActor;
import app.board.ScoreActor;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteEffectsTest {

    private final TweenManager manager = new TweenManager();

    @BeforeClass
    public static void registerAccessor() {
        // As GameApp.create does.
        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(Sprite.class, new ActorAccessor());
    }

    @Test
    public void slideMovesOverItsDurationAndReportsItsEndOnce() {
        Sprite panel = new Sprite();
        final List<Integer> events = new ArrayList<>();
        // The callback records only the event type. The panel starts at 100 and slides to 0, so
        // after 0.25 s it sits strictly between them and 8 has not yet been reported.
        SpriteEffects.showRightFade(manager, panel, 100, (type, event) -> events.add(type));

        manager.update(0.25f);
        assertTrue(panel.getX() > 0 && panel.getX() < 100);
        assertFalse(events.contains(8));

        // The three steps add up to 1.55 s, which is past the effect's end. The final update of 1
        // s shows that extra time after completion adds no further events.
        manager.update(0.3f);
        manager.update(1);
        assertEquals(0, panel.getX(), 0.001f);
        // Start, end and completion, each once.
        assertEquals(Arrays.asList(2, 4, 8), events);
    }

    @Test
    public void boardEffectMovesUnderItsLayerOffsetUntilCancelled() {
        ScoreActor layer = new ScoreActor(null, 1);
        LabelActor label = (LabelActor) layer.obtainEffect();
        layer.addEffect(label);
        layer.setOffsetY(30);
        SpriteEffects.showSpike(manager, label, 200, 1);

        manager.update(0.5f);
        // Pass 0 draws nothing here, but the layer still applies its offset to the label.
        layer.render(null, null, 0, 0);
        // After render, y reads -100 while the offset reads 30. The layer's offset is therefore
        // held on the label and not added into the tweened y.
        assertEquals(-100, label.getY(), 0.01f);
        assertEquals(30, label.getOffsetY(), 0);

        // killTarget stops the label's tweens, so a further 0.6 s leaves y at -100. The label is
        // also not marked finished.
        manager.killTarget(label);
        manager.update(0.6f);
        assertEquals(-100, label.getY(), 0.01f);
        assertFalse(label.isFinished());
    }
}
