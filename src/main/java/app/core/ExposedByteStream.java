/*
 * A ByteArrayOutputStream that hands out its internal array and byte count directly. reset keeps
 * the array for reuse.
 */
package app.core;

import java.io.ByteArrayOutputStream;

public class ExposedByteStream extends ByteArrayOutputStream {

	public byte[] getBuffer() {
		return buf;
	}

	public int getSize() {
		return count;
	}

	@Override
	public void reset() {
		count = 0;
	}

}
