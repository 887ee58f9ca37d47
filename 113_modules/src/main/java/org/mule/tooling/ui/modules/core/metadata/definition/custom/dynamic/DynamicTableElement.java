/*
 * A tree-table row whose content type wraps a DynamicObject; the row accepts nested rows exactly
 * when that model's allowChildren() returns true, as ElementDynamicObject and
 * ElementListDynamicObject do.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic;

import javax.xml.namespace.QName;

import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;

public class DynamicTableElement extends TypedTableElement<DynamicObject>
{

	public DynamicTableElement(QName qName, ContentType<DynamicObject> contentType)
	{
		super(qName, contentType);
	}
	
	@Override
	public boolean supportChildrens()
	{
		ContentType<DynamicObject> type = getType();
		return type.getModel().allowChildren();
	}

}
