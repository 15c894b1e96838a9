package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core.Effect;
import app.assets.Assets;
import app.match3.Sprite;

/**
 * Actor that adds its own X/Y offset to its position and draws only in its render pass.
 */
public abstract class BaseActor extends Sprite implements Effect, Positionable {
    /**
     * The three render pass numbers that actors select with getPass.
     */
    public static final int[] PASSES = new int[]{0, 1, 2};
    private float offsetX;
    private float offsetY;

    protected abstract int getPass();

    protected abstract void drawContent(Assets atlas, SpriteBatch spritebatch, float x, float y, float zIndex,
                                        float width, float height, Color color, float rotation, float originY,
                                        float scaleY, float delta);

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void draw(Assets atlas, SpriteBatch spritebatch, float delta, int renderPass) {
        if (renderPass == getPass()) {
            float w = getWidth();
            float h = getHeight();
            // The actor's own offset is added to its position; e.g. x 10 with offsetX 5 draws at
            // 15.
            float x = getX() + getOffsetX();
            float y = getY() + getOffsetY();
            drawContent(atlas, spritebatch, x, y, getZIndex(), w, h, getColor(), getRotation(), getOriginY(), getScaleY(),
                    delta);
        }
    }

    @Override
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
}
