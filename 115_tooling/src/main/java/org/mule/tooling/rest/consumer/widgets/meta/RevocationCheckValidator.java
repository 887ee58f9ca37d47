/*
 * Checks TLS context components for their revocation-check settings, handing the real checks to
 * RevocationCheckValidationHelper. The XML-model path passes the edited element straight to the
 * helper. The GUI path first uses MessageFlowUtils.generateNodeToTest to build a node from the
 * flow node and a dialog host, then validates that node.
 */
package org.mule.tooling.rest.consumer.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.List;

import org.mule.tooling.messageflow.dialog.DialogStack;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ComponentValidationResult;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;

public class RevocationCheckValidator implements IComponentValidator {
    @Override
    public ComponentValidationResult validateComponent(DomainEditingModelObject pNode) {
        // Only elements tagged tls:context are checked; any other tag returns null with no check
        // made.
        if ("tls:context".equals(pNode.getXMLTagName())) {
            return RevocationCheckValidationHelper.validateRevocationCheckComponent(pNode);
        }
        return null;
    }

    @Override
    public ComponentValidationResult validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
        // Use the first dialog host, or the first editor's host when there is none
        ISimpleHost[] allHosts = DialogStack.getAllHosts();
        ISimpleHost simpleHost = allHosts[0];
        // The helper validates this generated node, not the node passed in.
        MessageFlowNode updatedNode = MessageFlowUtils.generateNodeToTest(node,
                simpleHost != null ? simpleHost : (ISimpleHost) editors.get(0).getParentPage().getHost()
        );

        return RevocationCheckValidationHelper.validateRevocationComponentGUI(updatedNode);
    }
}
