/*
 * State that writes itself to a binary data stream and reads itself back from one.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Saveable {

	public void writeState(DataOutputStream out) throws IOException;

	public void readState(DataInputStream in) throws IOException;

}
