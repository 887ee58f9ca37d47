/*
 * Model for a list of nested elements: an array of objects whose id is the java.util.Map class
 * name; it allows child fields and, unlike its parent, reports itself as a list.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model;

import java.util.Map;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

public class ElementListDynamicObject extends ComplexDynamicObject
{
	public ElementListDynamicObject() {
		super(new BaseTypeBuilder(MetadataFormat.JAVA).arrayType().of().objectType().id(Map.class.getName()).build());
	}

	@Override
	public String getLabel()
	{
		return "List<Element>";
	}
	
	@Override
	public boolean allowChildren()
	{
		return true;
	}
	
	@Override
	public boolean isList()
	{
		return true;
	}
}
