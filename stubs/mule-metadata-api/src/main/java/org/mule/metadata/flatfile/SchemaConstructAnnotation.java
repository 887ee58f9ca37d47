// Stand-in for outside code: org.mule.metadata.flatfile.SchemaConstructAnnotation, with the members its callers use.
package org.mule.metadata.flatfile;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Says which flat-file schema construct a type was read from. */
public class SchemaConstructAnnotation implements TypeAnnotation {

  public enum SchemaConstruct {
    STRUCTURE, SEGMENT
  }

  private final SchemaConstruct value;

  public SchemaConstructAnnotation(SchemaConstruct value) {
    this.value = value;
  }

  public SchemaConstruct getValue() {
    return value;
  }
}
