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
    private float fontScale;

    public ScoreActor(FontAsset fontData, float scale) {
        this.font = fontData;
        this.fontScale = scale;
    }

    public void addScoreText(TweenManager assetMan, String txt, float x, float y, Color c, float factor) {
        // Cells outside 0..8 are only logged; the label is still added.
        if (x < 0.0f || y < 0.0f || x > 8.0f || y > 8.0f) {
            GameUtil.log("SCORE OUT OF RANGE " + x + " " + y);
        }
        // newEffect creates LabelActors, so this cast holds for this layer.
        LabelActor s = (LabelActor) obtainEffect();
        s.setColor(c);
        // Adds half a cell to reach the cell center, then scales; e.g. x 2 with factor 40 gives
        // 100.
        s.setText(txt, (0.5f + x) * factor, (0.5f + y) * factor, false);
        SpriteEffects.showSpike(assetMan, s, 200.0f, this.fontScale);
        addEffect(s);
    }

    @Override
    public LabelActor newEffect() {
        return new LabelActor(this.font);
    }

    @Override
    public void initEffect(Effect dteff) {
        applyLabel((LabelActor) dteff);
    }

    public void applyLabel(LabelActor actor) {
    }
}
