/*
 * A DynamicObject for structured types that always reports itself as not a list; subclasses may
 * override isList.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model;

import org.mule.metadata.api.model.MetadataType;

public class ComplexDynamicObject extends DynamicObject
{
	
	public ComplexDynamicObject(MetadataType type)
	{
		super(type);
	}
	
	@Override
	public boolean isList()
	{
		return false;
	}
}
