/*
 * Builds a fixed sample model tree for the structure-provider callback, without reading the
 * context, definition or parent.
 */
package org.mule.tooling.ui.modules.core.dstructure;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicElementModel;

public class TestStructureProvider implements IStructureProvider{

	@Override
	public ElementModel getModel(AttributeContext ctx, ElementModel definition, DomainEditingModelObject parent) {
		  // The root holds two children. The first is "core". The second is "income", which has
		  // one child "income-inner" with prefix "core". Every node carries the same namespace
		  // URL.
		  DynamicElementModel zz=new DynamicElementModel();
		  DynamicElementModel e=new DynamicElementModel("core", "zz", "http://www.garletia.org/schema/mule/core");
		  zz.add(e);
		  // Reassigning e after the first add is harmless, since the first node is already
		  // attached to zz.
		  e=new DynamicElementModel("income", "zz", "http://www.garletia.org/schema/mule/core");
		  DynamicElementModel e1=new DynamicElementModel();
		  e1.setShortName("income-inner");
		  e1.setUrl("http://www.garletia.org/schema/mule/core");
		  e1.setPrefix("core");
		  e.add(e1);
		  zz.add(e);
		  return zz;
	}

}
