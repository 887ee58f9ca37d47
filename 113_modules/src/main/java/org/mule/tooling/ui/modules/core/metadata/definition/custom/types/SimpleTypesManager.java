/*
 * Holds a fixed catalogue of the nine primitive metadata data types, each wrapped in a ContentType
 * that pairs two strings with its DataType. Callers can read the whole catalogue, or look up one
 * entry by its id or by its DataType. Both lookups scan the same shared list in order and throw
 * IllegalArgumentException when nothing matches.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

/**
 * Simple implementation of the {@link TypesManager} that contains the basic data type that can be present on metadata.
 *
 */
public class SimpleTypesManager implements TypesManager<DataType> {

    /**
     * The list is static and filled once at class load, so every instance shares it; getTypes
     * hands out this same list.
     */
    private static final List<ContentType<DataType>> types = new ArrayList<ContentType<DataType>>();

    static {
        // The order of these adds is the order getTypes reports.
        types.add(new ContentType<DataType>("String", "string", DataType.STRING));
        types.add(new ContentType<DataType>("Integer", "integer", DataType.INTEGER));
        types.add(new ContentType<DataType>("Boolean", "boolean", DataType.BOOLEAN));
        types.add(new ContentType<DataType>("Byte", "byte", DataType.BYTE));
        types.add(new ContentType<DataType>("Date", "date", DataType.DATE));
        types.add(new ContentType<DataType>("DateTime", "datetime", DataType.DATE_TIME));
        types.add(new ContentType<DataType>("Double", "double", DataType.DOUBLE));
        types.add(new ContentType<DataType>("Float", "float", DataType.FLOAT));
        types.add(new ContentType<DataType>("Long", "long", DataType.LONG));
    }

    @Override
    public List<ContentType<DataType>> getTypes() {
        return types;
    }

    @Override
    public ContentType<DataType> getType(String id) {
        // A null, empty or whitespace-only id skips the scan and goes straight to the exception.
        if (StringUtils.isNotBlank(id)) {
            for (ContentType<DataType> type: types) {
                // The match is exact and case-sensitive through String.equals, and the first hit
                // in list order is returned.
                if (type.getId().equals(id)) return type;
            }
        }
        throw new IllegalArgumentException("Id: " + id + " is not a valid id");
    }

    @Override
    public ContentType<DataType> getTypeFromParameterType(DataType dataType) {
        // A null DataType, like any DataType missing from the list, ends in the exception below.
        if (dataType != null) {
            for (ContentType<DataType> type: types) {
                if (type.getModel().equals(dataType)) return type;
            }
        }
        throw new IllegalArgumentException("DataType: " + dataType + " is not a valid dataType for CSV.");
    }
}
