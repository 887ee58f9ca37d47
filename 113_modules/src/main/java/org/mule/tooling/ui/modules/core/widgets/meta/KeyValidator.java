/*
 * Reports duplicate key values among sibling entries in two settings. The first is the UI list
 * being edited, found through ChildElementEditStack or the cell editor's parent info. The second
 * is the XML document, where sibling elements with the same local name are compared by the named
 * attribute. The node-and-editor overload accepts every value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;
import java.util.List;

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

public class KeyValidator implements IValidator, ITypeValidator, IEntityAwareValidator {
    @Override
    public String validate(final Object value, final AttributeContext context, final AttributeHelper helper) {
        // Prefers the active edit stack's list and falls back to the cell editor's parent info;
        // with neither, the value is accepted.
        ChildElementEditStack.ListInfo current = ChildElementEditStack.current();
        if (current==null){
        	current = AttributeHelperCellEditor.getParentInfo();
        }
        if (current != null) {
            // With no selection and no new entry, the whole list is scanned for any repeated key,
            // whatever the value argument is.
            if (current.selectedElement == null && !current.isNew()) {
                HashSet<String> keys = new HashSet<String>();
                for (PropertyCollection m : current.currentElements) {
                    final List<? extends IReadOnlyProperty> properties = m.getProperties();
                    for (IReadOnlyProperty p : properties) {
                        // The compared property name is the helper's id, or "key" when no helper
                        // is given.
                        if (p.getName().equals(helper!=null?helper.getId():"key")){
                            // HashSet.add returns false on a second occurrence, so entries with
                            // keys a, b, a fail at the third. Null values are also stored, so two
                            // null keys collide.
                            if (!keys.add(p.getValue())){
                                return "Keys should be unique";
                            }
                        }
                    }
                }
            }
            else{
                // Editing or adding one entry: value is compared with every entry's key, and a
                // match counts only when it comes from an entry other than selectedElement,
                // compared by reference.
                for (PropertyCollection m : current.currentElements) {
                    final List<? extends IReadOnlyProperty> properties = m.getProperties();
                    for (IReadOnlyProperty p : properties) {
                        if (p.getName().equals(helper!=null?helper.getId():"key")){
                            if(p.getValue()!=null&&p.getValue().equals(value)){
                                if (m!=current.selectedElement){
                                    return "Key should be unique";
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

        @Override
    public String validate(IProject project, String value, final DomainEditingModelObject element, String typeSpecialization, final String atrName) {
        // Scans every element under the same parent, including element itself, which the reference
        // check below excludes.
        IDocumentElementNode parentNode = element.getParentNode();
        IDocumentElementNode[] childNodes = parentNode.getChildNodes();
        for (IDocumentElementNode e : childNodes) {
            if (e instanceof DomainEditingModelObject) {
                final DomainEditingModelObject ms = (DomainEditingModelObject) e;
                final IDocumentAttributeNode documentAttribute = ms.getDocumentAttribute(atrName);
                if (documentAttribute!=null){
                    final String attributeValue = documentAttribute.getAttributeValue();
                    // Siblings without the attribute are skipped. A duplicate needs both the same
                    // attribute value and the same local name, so equal keys on differently named
                    // siblings are allowed.
                    if (attributeValue.equals(value)) {
                        if (element!=ms){
                            if (element.getLocalName().equals(ms.getLocalName())) {
                                return "Key should be unique";
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public int getSeverity() {
        return 4;
    }

    /**
     * This overload accepts every value.
     */
    @Override
    public String validate(final Object value, final AttributeContext context, final IMessageFlowNode node, final IFieldEditor editor) {
        return null;
    }



}
