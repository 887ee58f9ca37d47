/*
 * Reports a duplicate when a bean element's name or id equals that of another child of the same
 * parent element. The name check runs first, and its error is returned before the id check starts.
 * Each check counts matching siblings including the node itself, so any count above one means a
 * clash. The GUI entry point performs no check, and any exception from the document model yields
 * an OK result.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class SpringBeanComponentValidator implements IComponentValidator {
    
    @Override
    public Message validateComponent(DomainEditingModelObject pNode) {
        try {
            String nameAttributeValue;
            int countOfBeansWithTheSameName;
            IDocumentAttributeNode nameAttributeNode = pNode.getDocumentAttribute("name");
            if (nameAttributeNode != null) {
                nameAttributeValue = nameAttributeNode.getAttributeValue();
                if (nameAttributeValue != null) {
                    IDocumentElementNode beansNode;
                    beansNode = pNode.getParentNode();
                    IDocumentElementNode beanNode;
                    countOfBeansWithTheSameName = 0;
                    IDocumentElementNode[] childNodes;
                    // pNode is one of its parent's children, so it is counted too; for example,
                    // two beans named "a" each give a count of 2.
                    int length = (childNodes = beansNode.getChildNodes()).length;
                    for (int i = 0; i < length; i++) {
                        beanNode = childNodes[i];
                        IDocumentAttributeNode beanNameAttributeNode = beanNode.getDocumentAttribute("name");
                        // Siblings lacking the attribute are skipped, and the comparison is
                        // case-sensitive.
                        if (beanNameAttributeNode != null) {
                            String beanNameAttributeValue = beanNameAttributeNode.getAttributeValue();
                            if (beanNameAttributeValue.equals(nameAttributeValue)) {
                                countOfBeansWithTheSameName++;
                            }
                        }
                    }
                    if (countOfBeansWithTheSameName > 1) {
                        return new ComponentValidationResult("bean name shoud be unique.", 4);
                    }
                }
            }
            // Reuses the same variables for the id attribute; this check is reached only when the
            // name check found no clash.
            nameAttributeNode = pNode.getDocumentAttribute("id");
            if (nameAttributeNode != null) {
                nameAttributeValue = nameAttributeNode.getAttributeValue();
                if (nameAttributeValue != null) {
                    IDocumentElementNode beansNode;
                    beansNode = pNode.getParentNode();
                    IDocumentElementNode beanNode;
                    countOfBeansWithTheSameName = 0;
                    IDocumentElementNode[] childNodes;
                    int length = (childNodes = beansNode.getChildNodes()).length;
                    for (int i = 0; i < length; i++) {
                        beanNode = childNodes[i];
                        IDocumentAttributeNode beanNameAttributeNode = beanNode.getDocumentAttribute("id");
                        if (beanNameAttributeNode != null) {
                            String beanNameAttributeValue = beanNameAttributeNode.getAttributeValue();
                            if (beanNameAttributeValue.equals(nameAttributeValue)) {
                                countOfBeansWithTheSameName++;
                            }
                        }
                    }
                    if (countOfBeansWithTheSameName > 1) {
                        return new ComponentValidationResult("bean id shoud be unique.", 4);
                    }
                    return ValidationConstants.MESSAGE_OK;
                }
            }
        } catch (Throwable th) {
            // Any exception while walking the tree, such as from a missing parent, results in an
            // OK result rather than an error.
            return ValidationConstants.MESSAGE_OK;
        }
        return ValidationConstants.MESSAGE_OK;
    }

    @Override
    public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
        // The GUI path never reports a problem; uniqueness is checked only against the document
        // model.
        return ValidationConstants.MESSAGE_OK;
    }

}
