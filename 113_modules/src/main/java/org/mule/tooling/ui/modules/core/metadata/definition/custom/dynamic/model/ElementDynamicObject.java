/*
 * Model for a single nested element: an object type whose id is the java.util.Map class name,
 * labelled "Element" and allowing child fields in the editor.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model;

import java.util.Map;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

public class ElementDynamicObject extends ComplexDynamicObject
{
	public ElementDynamicObject() {
		super(new BaseTypeBuilder(MetadataFormat.JAVA).objectType().id(Map.class.getName()).build());
	}

	@Override
	public String getLabel()
	{
		return "Element";
	}
	@Override
	public boolean allowChildren()
	{
		return true;
	}
}
