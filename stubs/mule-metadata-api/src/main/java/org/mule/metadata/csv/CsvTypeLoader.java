// Stand-in for outside code: org.mule.metadata.csv.CsvTypeLoader, with the members its callers use.
package org.mule.metadata.csv;

import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/** Loads the type of the records of a CSV document from its header line: one string field a column. */
public class CsvTypeLoader implements TypeLoader {

  private final String content;

  public CsvTypeLoader(String content) {
    this.content = content;
  }

  @Override
  public Optional<MetadataType> load(String typeIdentifier) {
    if (content == null || content.trim().isEmpty()) {
      return Optional.empty();
    }
    String header = content.trim().split("\\r?\\n", 2)[0];
    ObjectTypeBuilder record = BaseTypeBuilder.create(MetadataFormat.CSV).objectType().id(typeIdentifier);
    for (String column : header.split(",")) {
      record.addField().key(column.trim().replaceAll("^\"|\"$", "")).value().stringType();
    }
    return Optional.of(BaseTypeBuilder.create(MetadataFormat.CSV).arrayType().of(record).build());
  }
}
