/*
 * Groups three effect layers (textures, board sprites, score labels) and routes each render pass
 * to them. Before drawing, the caller's offset is pushed into each layer that will draw, so they
 * all shift together. Passes 0 and 1 draw only the sprite layer; any other pass draws score,
 * sprite and back layers in that order. All three layers must be set through the setters before
 * drawLayers, updateLayers or dispose is called.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import app.assets.Assets;

/**
 * Holds three effect layers and draws them for a render pass.
 */
public class LayerSet implements Disposable {
    private TextureNode backLayer;
    private GameBoard spriteLayer;
    private ScoreActor scoreLayer;

    public void drawLayers(Assets atlas, SpriteBatch spritebatch, float offsetX, float offsetY, float delta, int renderPass) {
        // Only the sprite layer takes part in passes 0 and 1, so the other two layers keep their
        // old offsets on these passes.
        if (renderPass == 1 || renderPass == 0) {
            spriteLayer.setOffsetX(offsetX);
            spriteLayer.setOffsetY(offsetY);
            spriteLayer.render(atlas, spritebatch, delta, renderPass);
            return;
        }
        scoreLayer.setOffsetX(offsetX);
        scoreLayer.setOffsetY(offsetY);
        spriteLayer.setOffsetX(offsetX);
        spriteLayer.setOffsetY(offsetY);
        backLayer.setOffsetX(offsetX);
        backLayer.setOffsetY(offsetY);
        // Draw order within this pass is score, then sprite, then back.
        scoreLayer.render(atlas, spritebatch, delta, renderPass);
        spriteLayer.render(atlas, spritebatch, delta, renderPass);
        backLayer.render(atlas, spritebatch, delta, renderPass);
    }

    @Override
    public void dispose() {
        // Each layer is disposed and then dropped, so this set cannot draw or update afterwards
        // without new layers.
        backLayer.dispose();
        backLayer = null;
        scoreLayer.dispose();
        scoreLayer = null;
        spriteLayer.dispose();
        spriteLayer = null;
    }

    public void updateLayers() {
        // Removes finished effects from each layer, in the same score, sprite, back order used for
        // drawing.
        scoreLayer.removeFinished();
        spriteLayer.removeFinished();
        backLayer.removeFinished();
    }

    public ScoreActor getScoreLayer() {
        return scoreLayer;
    }

    public GameBoard getSpriteLayer() {
        return spriteLayer;
    }

    public void setBackLayer(TextureNode layer) {
        backLayer = layer;
    }

    public void setScoreLayer(ScoreActor layer) {
        scoreLayer = layer;
    }

    public void setSpriteLayer(GameBoard layer) {
        spriteLayer = layer;
    }
}
