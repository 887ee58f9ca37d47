// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.streaming.bytes;

import java.io.InputStream;

public abstract class CursorStream extends InputStream {

  public abstract long getPosition();
}
