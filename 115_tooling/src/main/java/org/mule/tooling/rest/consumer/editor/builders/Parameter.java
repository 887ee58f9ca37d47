/*
 * Contract for one parameter's editing body: createControls builds its widgets under root with the
 * node, context and event bus, loadFrom fills it from a property collection,
 * getPropertiesCollection reads it back and validate reports its status.
 */
package org.mule.tooling.rest.consumer.editor.builders;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.utils.eventbus.EventBus;

public interface Parameter
{

    void createControls(Composite root, IMessageFlowNode node, AttributeContext attributeContext, EventBus eventBus);

    PropertyCollectionMap getPropertiesCollection();

    void loadFrom(PropertyCollectionMap propertyCollection);

    IStatus validate();
}
