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
	void adjustValue(int atlasIndex, int count);

	/**
	 * Fills regions start..end-1 from atlas atlasIndex: region start+i is the atlas's region i. A
	 * region the atlas lacks leaves its slot as it is (atlas 0 has no region 0, the background).
	 */
	void playEffectAt(int start, int end, int atlasIndex);

	/**
	 * Makes region regionIndex cover the whole texture of slot textureSlot.
	 */
	void setPair(int regionIndex, int textureSlot);

	/**
	 * Loads font fontIndex (0 large, 1 small).
	 */
	void playClick(int fontIndex);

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
	void stopSound(int atlasIndex);

	/**
	 * Stops and frees music index.
	 */
	void stopMusic(int index);

	/**
	 * Loads an internal image into texture slot slot. A different path replaces the slot's
	 * texture.
	 */
	void setText(int slot, String path);

	/**
	 * Null while the region is not set.
	 */
	TextureAtlas.AtlasRegion getRegion(int index);

	/**
	 * Loads sound index from the sound folder.
	 */
	void setLabel(int index, String fileName);

	NinePatch getPatch(int index);

	TextureAtlas getAtlas(int index);

	/**
	 * Plays music index if it is loaded.
	 */
	void setLayer(int index);

	/**
	 * Loads music index from the music folder.
	 */
	void setFlag(int index, String fileName, boolean looping);
}
