/*
 * Holds a fixed catalogue of twenty content types for dynamic fields. Each type pairs a display
 * label, an id and a DynamicObject model built with a Java-format BaseTypeBuilder. Lookups go
 * either by id or by model, scanning in registration order and returning the first match. A lookup
 * that finds nothing throws IllegalArgumentException instead of returning null. The presenter uses
 * the model lookup to turn loaded metadata back into rows, and the list order to pick the default
 * type for new rows.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementListDynamicObject;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

public class DynamicTypesManager implements TypesManager<DynamicObject>
{

	/**
	 * Filled once by the constructor and not changed here; getTypes hands out this same list, so
	 * its order is the one callers see.
	 */
	private final List<ContentType<DynamicObject>> types = new ArrayList<ContentType<DynamicObject>>();

	public static DynamicTypesManager newInstance()
	{
		return new DynamicTypesManager();
	}

	/**
	 * Private, so instances come only from newInstance, and each instance builds its own models.
	 */
	private DynamicTypesManager()
	{
		init(new BaseTypeBuilder(MetadataFormat.JAVA));
	}

	/**
	 * Order matters: index 0 (String) is the presenter's default for new rows. Double, Float and
	 * Long are number types told apart only by their id, while Integer uses integer().
	 */
	private void init(BaseTypeBuilder typeBuilder)
	{
		types.add(new ContentType<DynamicObject>("String", "string", new DynamicObject(typeBuilder.stringType().build())));
		types.add(new ContentType<DynamicObject>("Integer", "integer", new DynamicObject(typeBuilder.numberType().integer().build())));
		types.add(new ContentType<DynamicObject>("Boolean", "boolean", new DynamicObject(typeBuilder.booleanType().build())));

		types.add(new ContentType<DynamicObject>("Element", "element", new ElementDynamicObject()));
		types.add(new ContentType<DynamicObject>("List<Element>", "lostofelement", new ElementListDynamicObject()));

		types.add(new ContentType<DynamicObject>("Byte", "byte", new DynamicObject(typeBuilder.binaryType().build())));
		types.add(new ContentType<DynamicObject>("Date", "date", new DynamicObject(typeBuilder.dateType().build())));
		types.add(new ContentType<DynamicObject>("DateTime", "datetime", new DynamicObject(typeBuilder.dateTimeType().build())));
		types.add(new ContentType<DynamicObject>("Double", "double", new DynamicObject(typeBuilder.numberType().id("double").build())));
		types.add(new ContentType<DynamicObject>("Float", "float", new DynamicObject(typeBuilder.numberType().id("float").build())));
		types.add(new ContentType<DynamicObject>("Long", "long", new DynamicObject(typeBuilder.numberType().id("long").build())));

		// Each list type is an array whose item is the matching simple type; for example,
		// List<Long> is an array of a number with id "long".
		types.add(new ContentType<DynamicObject>("List<String>", "listofstring", new DynamicObject(typeBuilder.arrayType().of().stringType().build())));
		types.add(new ContentType<DynamicObject>("List<Integer>", "listofinteger",
				new DynamicObject(typeBuilder.arrayType().of().numberType().integer().build())));
		types.add(new ContentType<DynamicObject>("List<Boolean>", "listofboolean", new DynamicObject(typeBuilder.arrayType().of().booleanType().build())));
		types.add(new ContentType<DynamicObject>("List<Byte>", "listofbyte", new DynamicObject(typeBuilder.arrayType().of().binaryType().build())));
		types.add(new ContentType<DynamicObject>("List<Date>", "listofdate", new DynamicObject(typeBuilder.arrayType().of().dateType().build())));
		types.add(new ContentType<DynamicObject>("List<DateTime>", "listofdatetime", new DynamicObject(typeBuilder.arrayType().of().dateTimeType()
				.build())));
		types.add(new ContentType<DynamicObject>("List<Double>", "listofdouble", new DynamicObject(typeBuilder.arrayType().of().numberType()
				.id("double").build())));
		types.add(new ContentType<DynamicObject>("List<Float>", "listoffloat", new DynamicObject(typeBuilder.arrayType().of().numberType()
				.id("float").build())));
		types.add(new ContentType<DynamicObject>("List<Long>", "listoflong", new DynamicObject(typeBuilder.arrayType().of().numberType()
				.id("long").build())));
	}

	@Override
	public List<ContentType<DynamicObject>> getTypes()
	{
		return types;
	}

	@Override
	public ContentType<DynamicObject> getType(String id)
	{
		// A null or blank id skips the search and falls through to the exception, as does an id
		// that matches nothing.
		if (StringUtils.isNotBlank(id))
		{
			for (ContentType<DynamicObject> type : types)
			{
				if (type.getId().equals(id))
				{
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Id: " + id + " is not a valid id");
	}

	@Override
	public ContentType<DynamicObject> getTypeFromParameterType(DynamicObject dataType)
	{
		if (dataType != null)
		{
			for (ContentType<DynamicObject> type : types)
			{
				// Matching uses the model's equals; the presenter passes freshly built objects, so
				// they are found only when equals accepts them.
				if (type.getModel().equals(dataType))
				{
					return type;
				}
			}
		}

		throw new IllegalArgumentException("ContentType: " + dataType + " is not a valid dataType for CSV.");
	}

}
