// Stand-in for outside code: a repeatable stream that opens a new cursor on each call.
package org.mule.runtime.api.streaming.bytes;

import java.io.InputStream;

public interface CursorStreamProvider {

  CursorStream openCursor();

  default void close() {}
}
