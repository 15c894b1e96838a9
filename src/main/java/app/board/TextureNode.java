/*
 * Effect layer whose effects are TextureActors, created fresh and passed to an empty applyTexture
 * hook.
 */
package app.board;

import app.core.Effect;

/**
 * Effect layer whose effects are {@link TextureActor}s.
 */
public class TextureNode extends OffsetActor {
    @Override
    public TextureActor newEffect() {
        return new TextureActor();
    }

    @Override
    public void initEffect(Effect effect) {
        applyTexture((TextureActor) effect);
    }

    public void applyTexture(TextureActor actor) {
    }
}
