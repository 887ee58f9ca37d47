/*
 * Rejects HTTP path values that begin with '/'. The field editor, XML type and attribute validator
 * entry points all funnel into doValidate, which returns the message for a bad path or null when
 * the path is acceptable.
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

public class FirstSlashInPathValidator implements IValidator, ITypeValidator, IEntityAwareValidator {

	@Override
	public String validate(Object value,
			AttributeContext attributeContext, IMessageFlowNode messageFlowNode, IFieldEditor fieldEditor) {
		return doValidate(value);
	}

	@Override
	public String validate(IProject project, String value,
			DomainEditingModelObject element, String typeSpecialization,
			String atrName) {
		return doValidate(value);
	}

	public int getSeverity() {
		return 4;
	}

	private String doValidate(Object value) {
		// The value is cast directly, so a non-String value throws ClassCastException.
		String path = (String) value;
		// Null and empty paths pass; "/api" fails while "api/orders" passes.
		if(path != null && path.length() > 0 && path.charAt(0) == '/') {
			return "http path should not start with slash symbol";
		}
		return null;
	}

	@Override
	public String validate(Object value, AttributeContext object,
			AttributeHelper attributeHelper) {
		return doValidate(value);
	}

}
