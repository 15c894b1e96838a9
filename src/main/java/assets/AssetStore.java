/*
 * Keeps every loaded asset in fixed-size arrays indexed by the ids the game uses, and implements
 * Assets so widgets can fetch regions, nine-patches, fonts, sounds and music by index. Loading is
 * explicit: an atlas must be loaded before regions or patches are taken from it, and a texture
 * slot before setTextureRegion uses it. Load calls skip slots that are already filled, so repeated
 * calls cost nothing. dispose releases textures, atlases, fonts, sounds and music; regions and
 * patches are not disposed separately.
 */
package assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;

import app.assets.Assets;
import app.core.FontAsset;

/**
 * Loads the game's files from the internal data/ folder: atlases data/atlas/atlasN.atlas (regions
 * "rI", nine-patches "pI"), fonts data/fonts/fontN.fnt with fontN.png, sounds data/sounds/ and
 * music data/music/.
 */
public class AssetStore implements Assets, Disposable {

	/**
	 * Only slot 0 exists; loadTexture replaces its texture when the path changes.
	 */
	private Texture[] textures = new Texture[1];
	private String[] texturePaths = new String[1];
	/**
	 * Fixed capacities; an index beyond them throws ArrayIndexOutOfBoundsException.
	 */
	private TextureAtlas[] atlases = new TextureAtlas[15];
	private TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[327];
	private NinePatch[] patches = new NinePatch[16];
	private FontAsset[] fonts = new FontAsset[2];
	private Sound[] sounds = new Sound[27];
	private Music[] music = new Music[4];

	@Override
	public void loadPatches(int atlasIndex, int count) {
		// Patch i is named "p" + i and stored at index i whichever atlas is used, and a filled
		// slot is kept, so the first atlas to supply an index wins.
		for (int i = 0; i < count; i++) {
			if (patches[i] == null) {
				patches[i] = atlases[atlasIndex].createPatch("p" + i);
			}
		}
	}

	@Override
	public void loadRegions(int start, int end, int atlasIndex) {
		// Names restart at "r0" for each atlas and land at start + i, with end exclusive; with
		// start 100, r5 goes to index 105. A name missing from the atlas leaves its slot
		// unchanged.
		for (int i = 0; i < end - start; i++) {
			// Atlas 0 has no region r0, so region 0 keeps the background.
			TextureAtlas.AtlasRegion region = atlases[atlasIndex].findRegion("r" + i);
			if (region != null) {
				regions[start + i] = region;
			}
		}
	}

	@Override
	public void setTextureRegion(int regionIndex, int textureSlot) {
		// textureSlot must already hold a texture from loadTexture; the region spans the whole
		// texture.
		Texture texture = textures[textureSlot];
		regions[regionIndex] = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		// Flipped for the y-down camera, like the atlas regions.
		regions[regionIndex].flip(false, true);
	}

	@Override
	public void loadFont(int fontIndex) {
		// A font is loaded once per index, and later calls keep the first.
		if (fonts[fontIndex] == null) {
			fonts[fontIndex] = new FontAsset("data/fonts/font" + fontIndex + ".png", "data/fonts/font" + fontIndex + ".fnt", null);
			// The scale of 3 is set on the font's data, so it applies to every label drawn with
			// this FontAsset.
			fonts[fontIndex].getFont().getData().setScale(3);
		}
	}

	@Override
	public FontAsset getFontAsset(int fontIndex) {
		// Returns null for an index not yet passed to loadFont; the other getters likewise return
		// null until their slot is loaded.
		return fonts[fontIndex];
	}

	@Override
	public Sound getSound(int index) {
		return sounds[index];
	}

	@Override
	public Music getMusic(int index) {
		return music[index];
	}

	@Override
	public void loadAtlas(int atlasIndex) {
		if (atlases[atlasIndex] == null) {
			TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/atlas/atlas" + atlasIndex + ".atlas"));
			for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
				// Regions are flipped for the y-down camera. Nine-patches stay as packed, since
				// NinePatch cuts its pieces from the unflipped region.
				if (region.findValue("split") == null) {
					region.flip(false, true);
				}
			}
			atlases[atlasIndex] = atlas;
		}
	}

	@Override
	public void disposeMusic(int index) {
		// Stops the music before disposing it and clears the slot, so loadMusic can load the index
		// again and a repeated call does nothing.
		if (music[index] != null) {
			music[index].stop();
			music[index].dispose();
			music[index] = null;
		}
	}

	@Override
	public void loadTexture(int slot, String path) {
		// Reloading the same path does nothing; a new path disposes the old texture first so its
		// memory is released.
		if (!path.equals(texturePaths[slot])) {
			if (textures[slot] != null) {
				textures[slot].dispose();
			}
			textures[slot] = new Texture(Gdx.files.internal(path));
			// Linear filtering smooths the texture when it is drawn at a size other than its own.
			textures[slot].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			texturePaths[slot] = path;
		}
	}

	@Override
	public TextureAtlas.AtlasRegion getRegion(int index) {
		return regions[index];
	}

	@Override
	public void loadSound(int index, String fileName) {
		// A sound is loaded once per index; a later call with another file name is ignored.
		if (sounds[index] == null) {
			sounds[index] = Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + fileName));
		}
	}

	@Override
	public NinePatch getPatch(int index) {
		return patches[index];
	}

	@Override
	public TextureAtlas getAtlas(int index) {
		return atlases[index];
	}

	@Override
	public void playMusic(int index) {
		// Does nothing for an index whose music is not loaded.
		if (music[index] != null) {
			music[index].play();
		}
	}

	@Override
	public void loadMusic(int index, String fileName, boolean looping) {
		if (music[index] == null) {
			// The looping flag applies only on the first load; later calls keep the existing music
			// and its setting.
			music[index] = Gdx.audio.newMusic(Gdx.files.internal("data/music/" + fileName));
			music[index].setLooping(looping);
		}
	}

	@Override
	public void dispose() {
		for (Texture texture : textures) {
			if (texture != null) {
				texture.dispose();
			}
		}
		for (TextureAtlas atlas : atlases) {
			if (atlas != null) {
				atlas.dispose();
			}
		}
		for (FontAsset font : fonts) {
			if (font != null) {
				font.dispose();
			}
		}
		for (Sound sound : sounds) {
			if (sound != null) {
				sound.dispose();
			}
		}
		// Music goes through disposeMusic, which also stops each track and clears its slot.
		for (int i = 0; i < music.length; i++) {
			disposeMusic(i);
		}
	}
}
