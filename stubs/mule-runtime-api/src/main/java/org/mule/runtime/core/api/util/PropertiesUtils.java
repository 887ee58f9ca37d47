// Stand-in for outside code: org.mule.runtime.core.api.util.PropertiesUtils, with the members its callers use.
package org.mule.runtime.core.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Helpers over property files. */
public class PropertiesUtils {

  /** The properties read from the stream, which is closed afterwards. */
  public static Properties loadProperties(InputStream stream) throws IOException {
    try (InputStream input = stream) {
      Properties properties = new Properties();
      properties.load(input);
      return properties;
    }
  }
}
