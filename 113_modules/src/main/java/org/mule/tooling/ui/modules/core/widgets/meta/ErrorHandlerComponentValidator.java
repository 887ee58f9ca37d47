/*
 * Validates an error-handler element from its XML model: every child element except the final one
 * must carry a non-blank 'type' or 'when' attribute. validateComponent walks the children in
 * document order, passes each to validate with a flag marking the last one, and returns the first
 * error it gets. The GUI-side check accepts any input.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class ErrorHandlerComponentValidator implements IComponentValidator {

    private final static String EVERY_HANDLER_ERROR = "Every handler (except for the last one) within an 'error-handler' must specify a 'when' or 'type' attribute";

    @Override
    public Message validateComponent(DomainEditingModelObject pNode) {

        List<IDocumentElementNode> childNodes = pNode.getChildNodesList();
        int childCount = childNodes.size();
        for (int i = 0; i < childNodes.size(); i++) {
            // The flag is true only for the last index, so with a single child that child is never
            // checked; with no children the loop does not run and the result is MESSAGE_OK.
            Message valid = validate(childNodes.get(i), i >= childCount - 1);
            // Compares by reference, so any message other than the shared MESSAGE_OK instance
            // stops the scan and is returned.
            if (valid != ValidationConstants.MESSAGE_OK) {
                return valid;
            }
        }
        return ValidationConstants.MESSAGE_OK;
    }

    private Message validate(IDocumentElementNode node, boolean lastNode) {
        // every handler but the last one needs a type or when attribute
        if (!lastNode) {
            // Null attributes are mapped to "" so that the concatenation below never contains the
            // text "null".
            String typeValue = (node.getXMLAttributeValue("type") == null) ? "" : node.getXMLAttributeValue("type");
            String whenValue = (node.getXMLAttributeValue("when") == null) ? "" : node.getXMLAttributeValue("when");
            // Blank only when both values are empty or whitespace, e.g. type=" " and when="" gives
            // an error, while type="" and when="x" passes.
            if (StringUtils.isBlank(typeValue + whenValue)) {
                return MessageBuilder.newErrorMessage(EVERY_HANDLER_ERROR).build();
            }
        }
        return ValidationConstants.MESSAGE_OK;
    }

    @Override
    public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
        // Always accepts, since the check above runs on the XML model instead.
        return ValidationConstants.MESSAGE_OK;
    }
}
