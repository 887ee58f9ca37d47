// Stand-in for outside code: org.mule.metadata.xml.api.SchemaCollector, with the members its callers use.
package org.mule.metadata.xml.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The schema files from which an XmlTypeLoader reads its types. */
public class SchemaCollector {

  private final List<File> schemas = new ArrayList<>();

  public static SchemaCollector getInstance() {
    return new SchemaCollector();
  }

  public SchemaCollector addSchema(File schema) {
    schemas.add(schema);
    return this;
  }

  List<File> getSchemas() {
    return schemas;
  }
}
