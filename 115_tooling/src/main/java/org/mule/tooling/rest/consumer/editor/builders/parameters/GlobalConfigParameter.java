/*
 * A parameter row that holds a reference to a global element of the required type given at
 * construction, edited through a GlobalRefEditor. createControls has to run before the other
 * methods, because it creates the editor they read and write. When the controls are built, it
 * fires an ON_REFRESH_REQUESTED event on the bus. The reference travels as the "ref" property in
 * both directions, and validate turns the editor's error message into an error status.
 */
package org.mule.tooling.rest.consumer.editor.builders.parameters;

import org.mule.tooling.core.validation.Message;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConnectorEventTypes;
import org.mule.tooling.rest.consumer.editor.builders.Parameter;
import org.mule.tooling.rest.consumer.events.IRefreshRequest;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class GlobalConfigParameter implements Parameter
{

    private static final String TEMPLATE_QUERY_REF_ATTR_NAME = "ref";
    private GlobalRefEditor globalRefEditor;
    /**
     * Set as the helper's required type, so it decides which kind of global element the reference
     * editor is tied to.
     */
    private String refType;

    public GlobalConfigParameter(String requestBuilderNamespace)
    {
        refType = requestBuilderNamespace;
    }

    @Override
    public void createControls(Composite parent, IMessageFlowNode node, AttributeContext context, EventBus eventBus)
    {
        // Composite holding the reference editor
        final Composite refComposite = new Composite(parent, SWT.NONE);
        // The composite uses four columns of unequal width, fills the width, and is centred
        // vertically.
        GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).applyTo(refComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(refComposite);

        GlobalRefAttributeHelper globalRefAttribute =
                new GlobalRefAttributeHelper(TEMPLATE_QUERY_REF_ATTR_NAME, String.class, true);
        globalRefAttribute.setCaption("Reference");
        globalRefAttribute.setRequiredType(refType);
        globalRefEditor = new GlobalRefEditor(context, globalRefAttribute, refComposite);
        // The event is fired only after the editor exists. dispatch calls refreshRequested on each
        // handler registered for ON_REFRESH_REQUESTED.
        eventBus.fireEvent(new IEvent<IRefreshRequest>()
        {
            @Override
            public EventType<IRefreshRequest> getAssociatedType()
            {
                return HttpConnectorEventTypes.ON_REFRESH_REQUESTED;
            }

            @Override
            public void dispatch(IRefreshRequest handler)
            {
                handler.refreshRequested();
            }
        });
    }

    @Override
    public PropertyCollectionMap getPropertiesCollection()
    {
        final PropertyCollectionMap templateProperties = new PropertyCollectionMap();
        // Each call fills a new map. The editor writes its value into it under "ref" without a
        // node being passed.
        globalRefEditor.saveTo(null, templateProperties);
        return templateProperties;
    }

    @Override
    public void loadFrom(PropertyCollectionMap propertyCollectionMap)
    {
        // A map without "ref" loads as an empty reference.
        globalRefEditor.setValue(propertyCollectionMap.getProperty(TEMPLATE_QUERY_REF_ATTR_NAME, ""));
    }

    @Override
    public IStatus validate()
    {
        final Message error = globalRefEditor.getError();
        // Only an error with a non-blank message becomes an ERROR status. A null error or an empty
        // message gives OK_STATUS.
        if(error != null && StringUtils.isNotBlank(error.getMessage()))
        {
            return new Status(IStatus.ERROR, "builder ref", error.getMessage());
        }
        return Status.OK_STATUS;
    }

}
