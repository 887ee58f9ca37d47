/*
 * Applies the same enrich-versus-source/target rule in two modes. validateComponent reads the XML
 * element and its children, while validateComponentGUI reads the current values of the property
 * editors. Both paths end in validateSourceAndTarget, which is reached only when at least one
 * enrich child exists. When there is none, source and target are unrestricted.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementTableFieldEditor;

/**
 * Rejects an enricher that has enrich child elements together with a non-empty source or target;
 * returns MESSAGE_OK when valid.
 */
public class EnricherValidator implements IComponentValidator {

    private static final String errorMessage = "If enrich elements are used the source and target attributes on enricher are not allowed.";

	@Override
	public Message validateComponent(DomainEditingModelObject pNode) {
		boolean hasEnrichElement = hasEnrichElement(pNode);
		if (hasEnrichElement) {
            String source = pNode.getXMLAttributeValue("source");
            String target = pNode.getXMLAttributeValue("target");
            return validateSourceAndTarget(source, target);
		}
		return ValidationConstants.MESSAGE_OK;
	}

	@Override
	public Message validateComponentGUI(IMessageFlowNode node, java.util.List<IFieldEditor> editors) {
		boolean hasEnrichElement = hasEnrichElement(editors);
		if (hasEnrichElement) {
            String source = sourceEditor(editors).getValue();
            String target = targetEditor(editors).getValue();
            return validateSourceAndTarget(source, target);
		}
		return ValidationConstants.MESSAGE_OK;
	}

	private static boolean hasEnrichElement(DomainEditingModelObject pNode) {
		for (IDocumentElementNode child : pNode.getChildNodes()) {
			// Matches the tag name exactly, so only children named "enrich" count, and the first
			// match ends the scan.
			if (child.getXMLTagName().equals("enrich")) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean hasEnrichElement(List<IFieldEditor> editors) {
		// A non-empty list of definitions in the enrich table editor counts as having enrich
		// elements.
		if (enrichEditor(editors).getDefs().size()>0) {
			return true;
		}
		return false;
	}

	private static Message validateSourceAndTarget(String source, String target) {
		// Null and empty strings both count as unset. Source is checked first, but either one
		// yields the same message at severity 4.
		if (source != null && source.length()>0) {
			return new ComponentValidationResult(errorMessage, 4);
		}
		if (target != null && target.length()>0) {
			return new ComponentValidationResult(errorMessage, 4);
		}
		return ValidationConstants.MESSAGE_OK;
	}

	private static AbstractFieldEditor sourceEditor(java.util.List<IFieldEditor> editors) {
		// The GUI path depends on editor order: index 0 is source, 1 is target and 2 is the enrich
		// table. The casts require those types at those positions.
		return (AbstractFieldEditor) editors.get(0);
	}

	private static AbstractFieldEditor targetEditor(java.util.List<IFieldEditor> editors) {
		return (AbstractFieldEditor) editors.get(1);
	}

	private static ChildElementTableFieldEditor enrichEditor(java.util.List<IFieldEditor> editors) {
		return (ChildElementTableFieldEditor) editors.get(2);
	}
	
}
