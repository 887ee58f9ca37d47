/*
 * Checks that an until-successful element has at most one child, not counting a threading-profile
 * child. validateComponent works on the XML model node and returns an error result with code 4
 * when more than one child remains. The form-side check always returns OK.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class UntilSuccessfulComponentValidator implements IComponentValidator {
	private String ERROR_MESSAGE = "Until Successful element should not have more then a single child";

	public Message validateComponent(DomainEditingModelObject pNode) {
		
		// A threading-profile child does not count towards the single allowed child
		int childsCount = (hasThreadingProfileChild(pNode)) ? pNode.getChildNodesList().size() - 1 : pNode.getChildNodesList().size(); 
		
		if (pNode.getChildNodesList() != null && childsCount > 1) {
			return new ComponentValidationResult(ERROR_MESSAGE, 4);
		} 
		return ValidationConstants.MESSAGE_OK;	
	}

	private boolean hasThreadingProfileChild(DomainEditingModelObject pNode)
	{
		if ((pNode == null) || (pNode.getChildNodesList() == null))
			return false ;
		
		int count = pNode.getChildCount() ;
		for (int i = 0; i < count; i++)
		{
			IDocumentElementNode child = (IDocumentElementNode) pNode.getChildAt(i) ;
			if ((child != null) && (child.getXMLTagName() != null))
			{
				// The tag is matched by lower-cased substring, so any tag containing
				// threading-profile counts, with or without a prefix. Only one child is
				// subtracted, however many match.
				if (child.getXMLTagName().toLowerCase().contains("threading-profile"))
					return true ;
			}
		}
		return false ;
	}
	
	@Override
	public Message validateComponentGUI(IMessageFlowNode node,
			List<IFieldEditor> editors) {
		return ValidationConstants.MESSAGE_OK;
	}

}
