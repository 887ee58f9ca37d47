package org.mule.tooling.metadata.types.converters;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.xml.api.SchemaCollector;
import org.mule.metadata.xml.api.XmlTypeLoader;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.metadata.types.utils.MapObjectTypeLoader;

/**
 * The converter of each format and origin of custom type definitions.
 */
public class MetadataTypeConverters {

    private static final Map<String, IMetadataTypeConverter> CONVERTERS = new HashMap<>();

    static {
        register(MetadataTypeFormat.APPLICATION_CSV, MetadataTypeOrigin.WEAVE, new CsvWeaveMetadataTypeConverter());
        register(MetadataTypeFormat.APPLICATION_CSV, MetadataTypeOrigin.RAML, new CsvRAMLMetadataTypeConverter());
        // simple and object types written as RAML data types (the new type's default, the object editor's script)
        register(MetadataTypeFormat.APPLICATION_JAVA, MetadataTypeOrigin.RAML, new CsvRAMLMetadataTypeConverter() {
            @Override
            protected TypeLoader loader(String content) {
                return new MapObjectTypeLoader(content);
            }

            @Override
            protected MetadataFormat format() {
                return MetadataFormat.JAVA;
            }
        });
        register(MetadataTypeFormat.APPLICATION_EXCEL, MetadataTypeOrigin.SCHEMA, new ExcelSchemaMetadataTypeConverter());
        // flat-file and fixed-width schemas are read by the same flat file loader, from their location and element
        IMetadataTypeConverter schemaFile = new CopybookMetadataTypeConverter();
        register(MetadataTypeFormat.APPLICATION_COPYBOOK, MetadataTypeOrigin.SCHEMA, schemaFile);
        register(MetadataTypeFormat.APPLICATION_FLAT_FILE, MetadataTypeOrigin.SCHEMA, schemaFile);
        register(MetadataTypeFormat.APPLICATION_FIXED_WIDTH, MetadataTypeOrigin.SCHEMA, schemaFile);
        // an XML schema's element, read from the schema file by location and element as well
        register(MetadataTypeFormat.APPLICATION_XML, MetadataTypeOrigin.SCHEMA, new CopybookMetadataTypeConverter() {
            @Override
            protected Optional<MetadataType> load(File file, String element) {
                return new XmlTypeLoader(SchemaCollector.getInstance().addSchema(file)).load(QName.valueOf(element), null);
            }

            @Override
            protected MetadataFormat undefinedFormat() {
                return MetadataFormat.XML;
            }
        });
        IMetadataTypeConverter cobol = new CobolWeaveMetadataTypeConverter();
        // a JSON example's type, kept as its DataWeave type with the example's path
        register(MetadataTypeFormat.APPLICATION_JSON, MetadataTypeOrigin.WEAVE, new CsvWeaveMetadataTypeConverter(MetadataFormat.JSON));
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
