package app.encoding;

import java.io.OutputStream;

/**
 * Output stream that only counts the bytes written to it.
 */
final class CountingOutputStream extends OutputStream {
  /**
   * Grows by one per byte, so it can pass Integer.MAX_VALUE without wrapping.
   */
  private long count = 0;

  @Override
  public void write(final int b) {
    this.count++;
  }

  @Override
  public void write(final byte[] b) {
    this.count += b.length;
  }

  @Override
  public void write(final byte[] b, final int off, final int len) {
    // If a given subrange is out of bounds, throw
    if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
      throw new IndexOutOfBoundsException();
    }
    // Only the length is counted. The bytes in b are never read.
    this.count += len;
  }

  /**
   * Get number of written bytes.
   * @return number of bytes written to this output stream
   */
  long getCount() {
    return this.count;
  }
}
