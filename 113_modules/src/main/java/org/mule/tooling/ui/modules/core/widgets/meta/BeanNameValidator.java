package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

/**
 * Both validate overloads report no error. The protected helpers give subclasses a node's name and
 * a uniqueness test.
 */
public class BeanNameValidator implements IEntityAwareValidator                   
{                                                                                


    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper attrHelper)
    {
        return null;
    }

    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode flowNode, IFieldEditor editor)
    {
        return null;
    }
    
    /**
     * Gets the name of the processor from the model graph
     */
    protected String getName(MessageFlowNode msgFNode) 
    {
    	// Gives "" when the node has no property collection or no "name" property.
    	IReadOnlyPropertyCollection collection = msgFNode.getProperties();
        if (collection != null)
        {
        	IReadOnlyProperty property = PropertiesUtils.findPropertyReadOnlyByName(collection.getProperties(), "name");
        	return property != null ? property.getValue() : "";
        }
		return "";
	}
    
    /**
     * Check if a name is used more than once
     */
    protected boolean isNotUnique(MessageFlowNode msgFNode, int cnt, MessageFlowNode flowNode) {
        // if a name is shared with more than 1 item then true, unless it is being used by the same node as the edit
        return !(cnt <= 1 && (msgFNode == null || msgFNode == flowNode));
	}
}
