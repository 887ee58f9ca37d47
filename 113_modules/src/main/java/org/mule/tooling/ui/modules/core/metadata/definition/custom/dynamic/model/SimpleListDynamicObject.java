/*
 * Wraps the given type, which the presenter passes as an array of non-object items.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model;

import org.mule.metadata.api.model.MetadataType;

public class SimpleListDynamicObject extends DynamicObject
{

	public SimpleListDynamicObject(MetadataType type)
	{
		super(type);
	}
	
}
