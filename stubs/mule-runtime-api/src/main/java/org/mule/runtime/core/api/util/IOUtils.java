// Stand-in for outside code: the runtime core's stream helpers.
package org.mule.runtime.core.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

  public static long copyLarge(InputStream input, OutputStream output) throws IOException {
    return input.transferTo(output);
  }

  public static String toString(InputStream input, java.nio.charset.Charset charset) {
    return new String(toByteArray(input), charset);
  }

  public static String toString(InputStream input) {
    return new String(toByteArray(input), java.nio.charset.StandardCharsets.UTF_8);
  }

  public static byte[] toByteArray(InputStream input) {
    try {
      return input.readAllBytes();
    } catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }
}
