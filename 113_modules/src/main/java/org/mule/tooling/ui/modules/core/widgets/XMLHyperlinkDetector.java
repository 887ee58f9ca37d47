/*
 * Resolves an XML element to its model through MuleConfigurationValidator, using a fresh
 * AttributeContext. It does so only while a multi-page message flow editor can be found; otherwise
 * resolveElement returns null.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.ide.ui.CustomizableHyperlinkDetector;

import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.modules.core.validation.MuleConfigurationValidator;

public class XMLHyperlinkDetector extends CustomizableHyperlinkDetector {
	public XMLHyperlinkDetector(){
	}
	
	
	protected ElementModel resolveElement(String localName, String namespaceURI,boolean isGlobal){
		if(MessageFlowUtils.getMultiPageMessageFlowEditor()!=null){
			return MuleConfigurationValidator.resolve(namespaceURI, localName, new AttributeContext(), isGlobal, null, null);
		}
		return null;
	}
}
