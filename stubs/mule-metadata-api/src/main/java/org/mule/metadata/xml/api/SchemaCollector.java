// Stand-in for outside code: org.mule.metadata.xml.api.SchemaCollector, with the members its callers use.
package org.mule.metadata.xml.api;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The schemas, files or URLs, from which an XmlTypeLoader reads its types. */
public class SchemaCollector {

  private final List<URL> schemas = new ArrayList<>();

  public static SchemaCollector getInstance() {
    return new SchemaCollector();
  }

  public SchemaCollector addSchema(File schema) {
    try {
      return addSchema(schema.toURI().toURL());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Cannot locate schema " + schema, e);
    }
  }

  public SchemaCollector addSchema(URL schema) {
    schemas.add(schema);
    return this;
  }

  List<URL> getSchemas() {
    return schemas;
  }
}
