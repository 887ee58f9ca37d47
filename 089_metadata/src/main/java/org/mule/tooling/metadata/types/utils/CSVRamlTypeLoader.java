package org.mule.tooling.metadata.types.utils;

import java.util.Optional;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Loads the CSV type of a RAML data type that declares one row (written as {@link MapObjectTypeLoader} reads it):
 * a CSV document is an array of such rows.
 */
public class CSVRamlTypeLoader extends MapObjectTypeLoader {

    public CSVRamlTypeLoader(String content) {
        super(content, MetadataFormat.CSV);
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        return super.load(typeIdentifier).map(row -> BaseTypeBuilder.create(MetadataFormat.CSV).arrayType().of(row).build());
    }
}
