// Stand-in for outside code: org.mule.runtime.extension.api.runtime.streaming.StreamingHelper, with the members its callers use.
package org.mule.runtime.extension.api.runtime.streaming;

public interface StreamingHelper {

  /** Turns a stream into a value that can be read more than once; other values pass unchanged. */
  Object resolveCursorProvider(Object value);
}
