/*
 * Requires a non-empty connector reference, but only through the node-and-editor validate
 * overload; the attribute-helper and XML-document overloads accept every value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;

public class JMSConnectorRefValidator implements IValidator, IEntityAwareValidator, ITypeValidator {
    public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        return null;
    }

    /**
     * The field is required
     */
    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
        String val = (String) value;
        // Null or empty raw text fails before the editor is inspected.
        if (val == null || val.length() == 0) {
        	return "attribute 'connector-ref' is required";
        } else {
        	// When the editor is a GlobalRefEditor, its public value is checked as well, so a
        	// non-empty raw value whose public value is empty still fails.
        	if (editor instanceof GlobalRefEditor) {
        		GlobalRefEditor grEditor = (GlobalRefEditor)editor;
        		val = grEditor.getPublicValue();
        		if (val == null || val.length() == 0) {
        			return "attribute 'connector-ref' is required";
        		}
        	}
        }
        return null;
    }

    @Override
    public String validate(IProject project, String value, DomainEditingModelObject element, String typeSpecialization, String atrName) {
        return null;
    }

    /**
     * Fixed severity reported to callers, different from the one HostNameValidator and
     * KeyValidator return.
     */
    public int getSeverity() {
        return 2;
    }
}
