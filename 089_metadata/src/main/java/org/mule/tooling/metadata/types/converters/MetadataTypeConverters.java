package org.mule.tooling.metadata.types.converters;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;

/**
 * The converter of each format and origin of custom type definitions.
 */
public class MetadataTypeConverters {

    private static final Map<String, IMetadataTypeConverter> CONVERTERS = new HashMap<>();

    static {
        register(MetadataTypeFormat.APPLICATION_CSV, MetadataTypeOrigin.WEAVE, new CsvWeaveMetadataTypeConverter());
        register(MetadataTypeFormat.APPLICATION_CSV, MetadataTypeOrigin.RAML, new CsvRAMLMetadataTypeConverter());
        register(MetadataTypeFormat.APPLICATION_EXCEL, MetadataTypeOrigin.SCHEMA, new ExcelSchemaMetadataTypeConverter());
        // flat-file and fixed-width schemas are read by the same flat file loader, from their location and element
        IMetadataTypeConverter schemaFile = new CopybookMetadataTypeConverter();
        register(MetadataTypeFormat.APPLICATION_COPYBOOK, MetadataTypeOrigin.SCHEMA, schemaFile);
        register(MetadataTypeFormat.APPLICATION_FLAT_FILE, MetadataTypeOrigin.SCHEMA, schemaFile);
        register(MetadataTypeFormat.APPLICATION_FIXED_WIDTH, MetadataTypeOrigin.SCHEMA, schemaFile);
        IMetadataTypeConverter cobol = new CobolWeaveMetadataTypeConverter();
        // the DataWeave converter writes its definitions as JSON: they are read back through it
        register(MetadataTypeFormat.APPLICATION_JSON, MetadataTypeOrigin.WEAVE, cobol);
        register(MetadataTypeFormat.APPLICATION_COPYBOOK, MetadataTypeOrigin.WEAVE, cobol);
        register(MetadataTypeFormat.APPLICATION_FLAT_FILE, MetadataTypeOrigin.WEAVE, cobol);
        register(MetadataTypeFormat.APPLICATION_FIXED_WIDTH, MetadataTypeOrigin.WEAVE, cobol);
    }

    private static void register(MetadataTypeFormat format, MetadataTypeOrigin origin, IMetadataTypeConverter converter) {
        CONVERTERS.put(format + "/" + origin, converter);
    }

    public static Optional<IMetadataTypeConverter> getConverter(MetadataTypeFormat format, MetadataTypeOrigin origin) {
        return Optional.ofNullable(CONVERTERS.get(format + "/" + origin));
    }
}
