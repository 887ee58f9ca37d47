/*
 * Declares the single callback that supplies an element model tree for a given attribute context,
 * definition and parent editing object.
 */
package org.mule.tooling.ui.modules.core.dstructure;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public interface IStructureProvider {

	/**
	 * Implementations decide the returned tree; the test provider here ignores all three
	 * arguments.
	 */
	public ElementModel getModel(AttributeContext ctx, ElementModel definition, DomainEditingModelObject parent);
}
