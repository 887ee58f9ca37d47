package org.mule.tooling.client.api;

import java.io.InputStream;
import java.net.URL;

/** Loads resources the way the application's class loader does. */
public interface ResourceLoader {

  URL getResource(String resource);

  InputStream getResourceAsStream(String resource);
}
