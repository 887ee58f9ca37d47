// Stand-in for outside code: org.mule.metadata.flatfile.FlatfileTypeLoader, with the members its callers use.
package org.mule.metadata.flatfile;

import org.mule.metadata.api.model.MetadataFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;

/**
 * Loads the type of a segment of a flat-file schema (YAML): the segment whose id is the identifier, one string field
 * a value name listed under it.
 */
public class FlatfileTypeLoader implements TypeLoader {

  /** The formats of the types this loader makes. */
  public static final MetadataFormat FLAT_FILE = org.mule.metadata.MetadataFormats.FLAT_FILE;
  public static final MetadataFormat FIXED_WIDTH = org.mule.metadata.MetadataFormats.FIXED_WIDTH;
  public static final MetadataFormat COPYBOOK = org.mule.metadata.MetadataFormats.COPYBOOK;

  private final String schemaPath;

  public FlatfileTypeLoader(String schemaPath) {
    this.schemaPath = schemaPath;
  }

  @Override
  public Optional<MetadataType> load(String typeIdentifier) {
    List<String> lines;
    try {
      lines = Files.readAllLines(Paths.get(schemaPath));
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read flat file schema " + schemaPath, e);
    }
    ObjectTypeBuilder segment = null;
    for (String line : lines) {
      String entry = line.trim().replaceFirst("^- ", "");
      if (entry.startsWith("id:")) {
        if (segment != null) {
          break;
        }
        if (unquote(entry.substring(3)).equals(typeIdentifier)) {
          segment = BaseTypeBuilder.create(MetadataFormats.FLAT_FILE).objectType().id(typeIdentifier);
        }
      } else if (segment != null && entry.startsWith("name:")) {
        segment.addField().key(unquote(entry.substring(5))).value().stringType();
      }
    }
    return segment == null ? Optional.empty() : Optional.of(segment.build());
  }

  private static String unquote(String value) {
    return value.trim().replaceAll("^['\"]|['\"]$", "");
  }
}
