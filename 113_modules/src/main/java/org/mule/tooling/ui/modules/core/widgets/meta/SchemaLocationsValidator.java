/*
 * Checks that schemaLocation keys are unique, in two settings. The first validate reads the list
 * being edited from the current edit stack, or from the cell editor's parent when the stack has
 * none. It then checks either the whole list or one candidate value against the other entries. The
 * second validate does the same check on the XML document model by scanning the sibling nodes of
 * the edited element. The third validate accepts every value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.AttributeHelperCellEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementEditStack;

/**
 * Validates that all elements in schemaLocations have a different key
 * 
 */
public class SchemaLocationsValidator implements IValidator, ITypeValidator, IEntityAwareValidator {

    @Override
    public String validate(Object value, final AttributeContext info, AttributeHelper helper) {
        // The edit stack is read first; the cell editor's parent info is only a fallback when no
        // list is being edited through the stack.
        ChildElementEditStack.ListInfo childInfo = ChildElementEditStack.current();
        if (childInfo == null) {
            childInfo = AttributeHelperCellEditor.getParentInfo();
        }
        if (childInfo != null) {
            // With no selected element and no new element, the whole list is validated at once.
            // Each schemaLocation value goes into a set, and the first failed add reports a clash.
            // For example, "a", "b", "a" fails on the third value. A null value is also added, so
            // two nulls count as a duplicate.
            if (childInfo.selectedElement == null && !childInfo.isNew()) {
                HashSet<String> keys = new HashSet<String>();
                for (final PropertyCollection col : childInfo.currentElements) {
                    for (final IReadOnlyProperty p : col.getProperties()) {
                        if (p.getName().equals("schemaLocation")) {
                            if (!keys.add(p.getValue())) {
                                return "Keys should be unique";
                            }
                        }
                    }
                }
                return null;
            } else {
                // Otherwise only the candidate value is checked. Each schemaLocation equal to it
                // is a clash, except the one on the collection that is selected. Null property
                // values are never matched.
                for (final PropertyCollection col : childInfo.currentElements) {
                    for (final IReadOnlyProperty p : col.getProperties()) {
                        if (p.getName().equals("schemaLocation")) {
                            if (p.getValue() != null && p.getValue().equals(value)) {
                                // Do not consider the element that is being
                                // edited as a duplicate of itself
                                if (col == childInfo.selectedElement) {
                                    continue;
                                }
                                return "Key should be unique";
                            }
                        }
                    }
                }
            }

        }

        // Also reached when no list info is found at all, so the value is accepted.
        return null;
    }

    public int getSeverity() {
        return 4;
    }

    /**
     * attributeTypeValidator is used as the value to compare. Each sibling under modelObj's parent
     * that is a DomainEditingModelObject and has attributeName set to that value is a candidate
     * clash. modelObj itself is skipped by identity.
     */
    @Override
    public String validate(IProject project, String attributeTypeValidator, DomainEditingModelObject modelObj,
            String typeName, String attributeName) {

        // The parent is required; a top-level element with no parent node cannot be checked this
        // way.
        IDocumentElementNode parentNode = modelObj.getParentNode();
        IDocumentElementNode[] childNodes = parentNode.getChildNodes();

        for (IDocumentElementNode childNode : childNodes) {
            if (childNode instanceof DomainEditingModelObject) {
                DomainEditingModelObject doe = (DomainEditingModelObject) childNode;
                IDocumentAttributeNode attribute = doe.getDocumentAttribute(attributeName);
                if (attribute != null && attribute.getAttributeValue().equals(attributeTypeValidator)) {
                    if (modelObj != doe) {
                        if (doe.getLocalName().equals(doe.getLocalName())) {
                            return "Key should be unique";
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The entity-aware check accepts every value, so uniqueness is enforced only by the two
     * methods above.
     */
    @Override
    public String validate(Object value, AttributeContext info, IMessageFlowNode flowNode, IFieldEditor fieldEditor) {
        return null;
    }

}
