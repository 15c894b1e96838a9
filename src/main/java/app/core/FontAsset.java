/*
 * Loads a bitmap font for drawing text, either over its own mipmapped texture or from the font
 * file alone, and keeps that texture, the font and a given shader together so one dispose call
 * releases all three.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

public class FontAsset implements Disposable {

  private BitmapFont font;

  private Texture texture;

  private ShaderProgram shader;

  /**
   * The shader passed in becomes owned here and is disposed with the font; a null imgFileName
   * makes the font load its page image from the font file.
   */
  public FontAsset(String imgFileName, String fontName, ShaderProgram shader) {
    this.shader = shader;
    if (imgFileName != null) {
      // The true flag builds mipmaps, which the MipMapLinearNearest minification filter on the
      // next line needs.
      texture=new Texture(Gdx.files.internal(imgFileName),true);
      texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
    }
    if (texture!=null) {
      // Glyphs are cut from the whole loaded texture instead of the image named by the font file;
      // true flips glyphs for a y-down camera.
      font = new BitmapFont(Gdx.files.internal(fontName), new TextureRegion(texture), true);

    } else {
      font =new BitmapFont(Gdx.files.internal(fontName), true);
    }

  }

  @Override
  public void dispose() {
    if (texture != null) {
      texture.dispose();
    }
    // Nulling each field makes a second dispose call skip every release.
    texture = null;

    if (shader != null) {
      shader.dispose();
    }
    shader = null;

    if (font != null) {
      font.dispose();
    }
    font = null;
  }

  public BitmapFont getFont() {
    return font;
  }
}
