/*
 * Supplies the fixed set of scalar column types for CSV metadata (String, Number, Boolean, Date
 * and DateTime), each built once with a CSV-format builder when the class loads. Callers get the
 * whole list, or look a type up by id or by matching a parameter type; both lookups throw
 * IllegalArgumentException when nothing matches.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

public class CSVTypesManager implements TypesManager<MetadataType> {

    /**
     * Static list shared by every instance and returned directly by getTypes; its order decides
     * which entry getTypeFromParameterType picks first.
     */
    private static final List<ContentType<MetadataType>> metadataTypes = new ArrayList<>();

    static {
        final BaseTypeBuilder baseTypeBuilder = MetadataFactory.newBuilder(MetadataFormats.CSV);
        metadataTypes.add(new ContentType<>("String", "string", baseTypeBuilder.stringType().build()));
        metadataTypes.add(new ContentType<>("Number", "number", baseTypeBuilder.numberType().build()));
        metadataTypes.add(new ContentType<>("Boolean", "boolean", baseTypeBuilder.booleanType().build()));
        metadataTypes.add(new ContentType<>("Date", "date", baseTypeBuilder.dateType().build()));
        metadataTypes.add(new ContentType<>("DateTime", "datetime", baseTypeBuilder.dateTimeType().build()));
    }

    @Override
    public List<ContentType<MetadataType>> getTypes() {
        return metadataTypes;
    }

    @Override
    public ContentType<MetadataType> getType(String id) {
        // A null or blank id skips the search and throws; ids are compared exactly, so "datetime"
        // matches and "DateTime" does not.
        if (StringUtils.isNotBlank(id)) {
            for (ContentType<MetadataType> contentType : metadataTypes) {
                if (contentType.getId().equals(id)) {
                    return contentType;
                }
            }
        }
        throw new IllegalArgumentException("Id: " + id + " is not a valid id");
    }

    @Override
    public ContentType<MetadataType> getTypeFromParameterType(MetadataType parameterType) {
        if (parameterType != null) {
            for (ContentType<MetadataType> contentType : metadataTypes) {
                // The first entry, in list order, for which MetadataTypeHelper.isAssignable(model,
                // parameterType) holds is returned.
                if (MetadataTypeHelper.isAssignable(contentType.getModel(), parameterType)) {
                    return contentType;
                }
            }
        }
        // A null parameter type also ends here, as does one that no entry accepts.
        throw new IllegalArgumentException("ContentType: " + parameterType + " is not a valid dataType for an Excel cell.");
    }
}
