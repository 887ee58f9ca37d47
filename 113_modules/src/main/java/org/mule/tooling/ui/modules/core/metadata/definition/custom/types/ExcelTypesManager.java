/*
 * Supplies the fixed set of cell types an Excel column may take: String, Number, Boolean, Date and
 * DateTime, built once with the Excel format. getType finds an entry by id.
 * getTypeFromParameterType returns the first entry, in list order, that the given type is
 * assignable to. Both throw IllegalArgumentException when nothing matches, including for a blank
 * id or a null type.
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

public class ExcelTypesManager implements TypesManager<MetadataType> {

	/**
	 * Static and returned as is by getTypes, so every instance and caller shares one list.
	 */
	private static final List<ContentType<MetadataType>> metadataTypes = new ArrayList<>();

	static {
		final BaseTypeBuilder typeBuilder = MetadataFactory.newBuilder(MetadataFormats.EXCEL);
		metadataTypes.add(new ContentType<MetadataType>("String", "string", typeBuilder.stringType().build()));
		metadataTypes.add(new ContentType<MetadataType>("Number", "number", typeBuilder.numberType().build()));
		metadataTypes.add(new ContentType<MetadataType>("Boolean", "boolean", typeBuilder.booleanType().build()));
		metadataTypes.add(new ContentType<MetadataType>("Date", "date", typeBuilder.dateType().build()));
		metadataTypes.add(new ContentType<MetadataType>("DateTime", "datetime", typeBuilder.dateTimeType().build()));
	}

	@Override
	public List<ContentType<MetadataType>> getTypes() {
		return metadataTypes;
	}

	@Override
	public ContentType<MetadataType> getType(String id) {
		if (StringUtils.isNotBlank(id)) {
			for (ContentType<MetadataType> type : metadataTypes) {
				if (type.getId().equals(id)) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Id: " + id + " is not a valid id");
	}

	@Override
	public ContentType<MetadataType> getTypeFromParameterType(MetadataType metadataType) {
		if (metadataType != null) {
			for (ContentType<MetadataType> type : metadataTypes) {
				final MetadataType currentMetadataType = type.getModel();
				// The first assignable entry wins, so list order decides the result when several
				// entries accept the type.
				if (MetadataTypeHelper.isAssignable(currentMetadataType, metadataType)) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("ContentType: " + metadataType + " is not a valid dataType for an Excel cell.");
	}

}
