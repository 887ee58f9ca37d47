/*
 * Classifies a metadata type as a flat-file structure or segment from its schema construct
 * annotation. The enum gives each kind a lowercase name.
 */
package org.mule.tooling.mule.json.schemas;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.SchemaConstructAnnotation;

public class FlatFileSchemaUtils {

  public enum FlatFileIdent {
    STRUCTURE("structure"), SEGMENT("segment");

    private String name;

    FlatFileIdent(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

  }

  /**
   * Empty when the type has no SchemaConstructAnnotation; a STRUCTURE value gives STRUCTURE, and
   * any other value gives SEGMENT.
   */
  public static Optional<FlatFileIdent> getStructureComponent(MetadataType metadataType) {
    Optional<SchemaConstructAnnotation> maybeSchemaConstruct = metadataType.getAnnotation(SchemaConstructAnnotation.class);
    return maybeSchemaConstruct.map(schemaConstructAnnotation -> SchemaConstructAnnotation.SchemaConstruct.STRUCTURE.equals(schemaConstructAnnotation.getValue())
        ? FlatFileIdent.STRUCTURE : FlatFileIdent.SEGMENT);
  }
}
