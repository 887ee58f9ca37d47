/*
 * Rejects host-name values that begin with "http:" or "https:", and returns the same error text
 * from each of its three validate entry points: the form field with node and editor, the XML
 * attribute in a project, and the attribute helper. StringUtils.isNotBlank filters first, so null,
 * empty or whitespace-only values pass. The prefix match is case-sensitive.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class HostNameValidator implements IValidator, ITypeValidator, IEntityAwareValidator {

	@Override
	public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
		String hostName = (String) value;
		if (StringUtils.isNotBlank(hostName) && startsWithAnyHttpProtocol(hostName)) {
			return "host name should not be a URL";
		}
		return null;
	}
	
	@Override
	public String validate(IProject project, String value, DomainEditingModelObject element, String typeSpecialization, String atrName) {
		String hostName = value;
		if (StringUtils.isNotBlank(hostName) && startsWithAnyHttpProtocol(hostName)) {
			return "host name should not be a URL";
		}
		return null;
	}

	/**
	 * Fixed severity reported to callers, the same value KeyValidator returns.
	 */
	public int getSeverity() {
		return 4;
	}

	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper helper) {
		String hostName = (String) value;
		if (StringUtils.isNotBlank(hostName) && startsWithAnyHttpProtocol(hostName)) {
			return "host name should not be a URL";
		}
		return null;
	}
	
	/**
	 * Used by every validate overload, and only after the blank check, so value is never null
	 * here.
	 */
	private boolean startsWithAnyHttpProtocol(String value) {
		if (value.startsWith("http:") || value.startsWith("https:")) {
			return true;
		}
		return false;
	}

}
