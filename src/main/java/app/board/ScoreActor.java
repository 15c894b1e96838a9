/*
 * Effect layer that pops up score text at board cell positions. Each call reuses or creates a
 * LabelActor, centres its text in the given cell scaled to screen units, starts a tween on it
 * through the tween manager, and adds it to the layer. Coordinates outside 0 to 8 are logged but
 * still shown.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;

import aurelienribon.tweenengine.TweenManager;
import app.core.Effect;
import app.core.FontAsset;
import app.core.GameUtil;
import app.match3.SpriteEffects;

/**
 * Effect layer showing score labels at board cell positions.
 */
public class ScoreActor extends OffsetActor {
    private FontAsset font;
    private float duration;

    public ScoreActor(FontAsset fontData, float duration) {
        this.font = fontData;
        this.duration = duration;
    }

    public void addScoreText(TweenManager tweens, String txt, float x, float y, Color c, float factor) {
        // Out-of-range cells only produce a log line; the label is still added.
        if (x < 0.0f || y < 0.0f || x > 8.0f || y > 8.0f) {
            GameUtil.log("SCORE OUT OF RANGE " + x + " " + y);
        }
        LabelActor label = (LabelActor) obtainEffect();
        label.setColor(c);
        // Adding 0.5 puts the text in the middle of the cell: x 2 with factor 64 gives 160.
        label.setText(txt, (0.5f + x) * factor, (0.5f + y) * factor, false);
        SpriteEffects.showSpike(tweens, label, 200.0f, this.duration);
        addEffect(label);
    }

    @Override
    public LabelActor newEffect() {
        return new LabelActor(this.font);
    }

    @Override
    public void initEffect(Effect effect) {
        applyLabel((LabelActor) effect);
    }

    public void applyLabel(LabelActor actor) {
    }
}
