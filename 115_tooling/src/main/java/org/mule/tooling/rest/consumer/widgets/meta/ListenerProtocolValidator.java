/*
 * Validates an HTTP listener's protocol and TLS settings in two forms: validateComponent reads the
 * XML element being edited, and validateComponentGUI reads a node rebuilt from the open dialog.
 * Both pass what they find to validateProtocolAndTls and return its first error. They then require
 * a key store whenever a TLS context is present, and finish with the revocation check in
 * RevocationCheckValidationHelper. A null result means no step found a problem.
 */
package org.mule.tooling.rest.consumer.widgets.meta;

import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.messageflow.dialog.DialogStack;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ComponentValidationResult;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;

public class ListenerProtocolValidator implements IComponentValidator {

    @Override
    public ComponentValidationResult validateComponent(DomainEditingModelObject pNode) {
        String protocolValue = pNode.getXMLAttributeValue("protocol");
        String tlsContextRefValue = pNode.getXMLAttributeValue("tlsContext-ref");
        // In the XML path the reference flag is simply whether the tlsContext-ref attribute is
        // non-empty, so it repeats what tlsContextRefValue already says.
        boolean hasReferenceTlsContext = StringUtils.isNotEmpty(tlsContextRefValue);

        boolean hasNestedTlsContext = false;
        // Any direct child whose tag equals tls:context, ignoring case, sets the flag; the loop
        // keeps going after a match, which changes nothing.
        for(IDocumentElementNode child : pNode.getChildNodes()){
            if("tls:context".equalsIgnoreCase(child.getXMLTagName())){
                hasNestedTlsContext=true;
            }
        }

        ComponentValidationResult validateProtocolAndTls = validateProtocolAndTls(protocolValue, tlsContextRefValue, hasNestedTlsContext, hasReferenceTlsContext);
        if(validateProtocolAndTls != null){
            return validateProtocolAndTls;
        }

        // Reached only when the protocol and TLS pairing passed; the first tls:context child, if
        // there is one, must contain a tls:key-store child.
        IDocumentElementNode contextConfig = ValidatorPropertyHelper.getConfig("tls:context", pNode.getChildNodes());
        if(contextConfig != null){
            IDocumentElementNode keystore = ValidatorPropertyHelper.getConfig("tls:key-store", contextConfig.getChildNodes());
            if (keystore == null){
                return new ComponentValidationResult("An HTTPS Listener requieres a key store configuration", 4);
            }
        }
        return RevocationCheckValidationHelper.validateHttpRevocationCheckComponent(pNode);
    }


	@Override
	public ComponentValidationResult validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
		// The node under test is built against the first host on the dialog stack, or, when that
		// entry is null, against the host of the first editor's page, which then needs a non-empty
		// editor list.
		ISimpleHost simpleHost = DialogStack.getAllHosts()[0];
		MessageFlowNode updatedNode = MessageFlowUtils.generateNodeToTest(node, simpleHost != null ? simpleHost : (ISimpleHost) editors.get(0).getParentPage().getHost());

        String protocolValue = getPropertyValue(updatedNode, "protocol");
        String tlsContextRefValue = getPropertyValue(updatedNode, "tlsContext-ref");
        // In the dialog, nested and reference are separate properties holding the text "true"; any
        // other text or a missing property counts as false.
        boolean hasNestedTlsContext = "true".equalsIgnoreCase(getPropertyValue(updatedNode, "nested"));
        boolean hasReferenceTlsContext = "true".equalsIgnoreCase(getPropertyValue(updatedNode, "reference"));

        ComponentValidationResult validateProtocolAndTls = validateProtocolAndTls(protocolValue, tlsContextRefValue, hasNestedTlsContext, hasReferenceTlsContext);
        if(validateProtocolAndTls != null){
            return validateProtocolAndTls;
        }

        // The key ends at the semicolon, so the plain context key cannot match this
        // listener-specific one. The key store collection is then searched across the whole node,
        // not inside the context collection.
        IReadOnlyPropertyCollection context = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/context-for-http-listener;");
        if(context != null && context.getPropertyCollections() != null){
            IReadOnlyPropertyCollection keyStore = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/key-store-config-for-http-listener;");
            if(keyStore == null){
                return new ComponentValidationResult("An HTTPS Listener requieres a key store configuration", 4);
            }
        }
        return RevocationCheckValidationHelper.validateHttpRevocationCheckGUI(updatedNode);
	}

    /**
     * Returns null when the node, its properties or the named property is missing, and callers
     * treat that as an unset value.
     */
    private String getPropertyValue(MessageFlowNode node, String propertyName) {
        if (node != null && node.getProperties() != null && node.getProperties().getProperty(propertyName) != null) {
            return node.getProperties().getProperty(propertyName).getValue();
        }
        return null;
    }

    /**
     * Two rules, checked in order. With the protocol empty or HTTP in any case, any sign of TLS
     * fails: protocol null with tlsContext-ref "tls1" fails here. With HTTPS, at least one of the
     * three signs must be present: protocol "https", no nested child, an empty ref and reference
     * false fails the second rule. Any other protocol text passes both rules.
     */
    private ComponentValidationResult validateProtocolAndTls(String protocol, String tlsContextRefValue, boolean hasNestedTlsContext, boolean hasReferenceTlsContext) {
        if ((StringUtils.isEmpty(protocol) || "HTTP".equalsIgnoreCase(protocol)) && (hasNestedTlsContext || StringUtils.isNotEmpty(tlsContextRefValue) || hasReferenceTlsContext)) {
            return new ComponentValidationResult("TLS configuration is only valid when protocol is HTTPS. Change protocol to HTTPS or remove TLS configuration.", 4);
        }
        if("HTTPS".equalsIgnoreCase(protocol) && (!hasNestedTlsContext && !StringUtils.isNotEmpty(tlsContextRefValue)) && !hasReferenceTlsContext){
            return new ComponentValidationResult("An HTTPS listener requires a TLS configuration.", 4);
        }
        return null;
    }

}
