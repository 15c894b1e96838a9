/*
 * Declares the indexed asset store the screens draw from: load calls fill numbered slots, and
 * getters read them back, returning null for a slot not yet filled. Regions and patches are cut
 * from atlases, so an atlas is loaded with loadAtlas before loadRegions or loadPatches reads it.
 * Likewise, a texture slot is loaded before setTextureRegion covers it.
 */
package app.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.core.FontAsset;

/**
 * The game's store of loaded files. Everything is addressed by index: texture slots, atlases,
 * regions, nine-patches, fonts, sounds and music. Each load call does nothing when its slot is
 * already loaded, so the preparation steps can run again on every screen switch.
 */
public interface Assets {

	/**
	 * Makes patches 0..count-1 from the nine-patches 0..count-1 of atlas atlasIndex.
	 */
	void loadPatches(int atlasIndex, int count);

	/**
	 * Fills regions start..end-1 from atlas atlasIndex: region start+i is the atlas's region i. A
	 * region the atlas lacks leaves its slot as it is (atlas 0 has no region 0, the background).
	 */
	void loadRegions(int start, int end, int atlasIndex);

	/**
	 * Makes region regionIndex cover the whole texture of slot textureSlot.
	 */
	void setTextureRegion(int regionIndex, int textureSlot);

	/**
	 * Loads font fontIndex (0 large, 1 small).
	 */
	void loadFont(int fontIndex);

	/**
	 * Null while the font is not loaded.
	 */
	FontAsset getFontAsset(int fontIndex);

	/**
	 * Null while the sound is not loaded.
	 */
	Sound getSound(int index);

	/**
	 * Null while the music is not loaded.
	 */
	Music getMusic(int index);

	/**
	 * Loads atlas atlasIndex.
	 */
	void loadAtlas(int atlasIndex);

	/**
	 * Stops and frees music index.
	 */
	void disposeMusic(int index);

	/**
	 * Loads an internal image into texture slot slot. A different path replaces the slot's
	 * texture.
	 */
	void loadTexture(int slot, String path);

	/**
	 * Null while the region is not set.
	 */
	TextureAtlas.AtlasRegion getRegion(int index);

	/**
	 * Loads sound index from the sound folder.
	 */
	void loadSound(int index, String fileName);

	/**
	 * Patch index i is the one loadPatches made from the atlas's nine-patch i.
	 */
	NinePatch getPatch(int index);

	/**
	 * The atlas that loadAtlas loaded into this index, the one regions and patches are cut from.
	 */
	TextureAtlas getAtlas(int index);

	/**
	 * Plays music index if it is loaded.
	 */
	void playMusic(int index);

	/**
	 * Loads music index from the music folder.
	 */
	void loadMusic(int index, String fileName, boolean looping);
}
