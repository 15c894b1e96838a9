/*
 * Static helpers: random tokens, int arrays written and read in one length-prefixed format, a
 * rotated region draw, and lenient int parsing.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public abstract class GameUtil {
  private static Random random = new Random(System.currentTimeMillis());

  /**
   * Each character comes from 35 tokens, the digits 1 to 9 and lowercase letters, so '0' never
   * appears.
   */
  public static String randomString(final int length) {
    final String tokens = "123456789abcdefghijklmnopqrstuvwxyz";
    final StringBuilder sb = new StringBuilder(length);

    for (int i = 0; i < length; i++) {
      sb.append(tokens.charAt(random.nextInt(tokens.length())));
    }
    return sb.toString();
  }

  public static void log(final String msg) {
  }

  /**
   * Every stored value is read so the stream stays aligned, but only the first a.length are kept:
   * 5 stored into a 3-slot array keeps 3 and drops 2. Slots past the stored count keep their old
   * values, and a count of zero or less reads nothing more.
   */
  public static void readIntArray(final int[] a, final DataInputStream in) throws IOException {
    final int count = in.readInt();

    if (count > 0) {
      for (int i = 0; i < count; i++) {
        final int n = in.readInt();
        if (i < a.length) {
          a[i] = n;
        }
      }
    }
  }

  public static void writeIntArray(final int[] a, final DataOutputStream out) throws IOException {
    final int max = a.length;

    out.writeInt(max);
    if (max > 0) {
      for (int i = 0; i < max; i++) {
        out.writeInt(a[i]);
      }
    }
  }

  public static void drawRegion(final SpriteBatch batch, final TextureRegion r, float x, float y, float angle, float w, float h) {
    // Origin 0,0 rotates the region about its corner at x,y, with scale 1.
    batch.draw(r, x, y, 0, 0, w, h, 1, 1, angle);
  }

  /**
   * Returns -1 on null or non-numeric input, so a literal "-1" cannot be told apart from failure.
   */
  public static int parseIntOrDefault(final String s) {
    try {
      return Integer.parseInt(s);
    } catch (final Exception e) {
      return -1;
    }
  }
}
