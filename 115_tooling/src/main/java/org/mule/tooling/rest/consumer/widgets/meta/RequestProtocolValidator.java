/*
 * Validates an HTTP request's protocol and TLS settings, either from the edited XML element or
 * from a node rebuilt from the dialog. Both paths run validateProtocolAndTls first and return its
 * error. Next they demand that a custom TLS context hold a key store or a trust store, and they
 * end with the revocation check in RevocationCheckValidationHelper. Unlike the listener, this
 * validator accepts HTTPS with no TLS configuration. The dialog path also fills unset values from
 * the live field editors before validating.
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
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ComponentValidationResult;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;

public class RequestProtocolValidator implements IComponentValidator {

    @Override
    public ComponentValidationResult validateComponent(DomainEditingModelObject pNode) {
        String protocolValue = pNode.getXMLAttributeValue("protocol");
        String tlsContextRefValue = pNode.getXMLAttributeValue("tlsContext-ref");
        // As in the listener, this flag comes from the ref attribute itself.
        boolean hasReferenceTlsContext = StringUtils.isNotEmpty(tlsContextRefValue);

        boolean hasNestedTlsContext = false;
        // The tag match ignores case and looks only at direct children, so a tls:context nested
        // deeper is not seen.
        for(IDocumentElementNode child : pNode.getChildNodes()){
            if("tls:context".equalsIgnoreCase(child.getXMLTagName())){
                hasNestedTlsContext=true;
            }
        }

        ComponentValidationResult validateProtocolAndTls = validateProtocolAndTls(protocolValue, tlsContextRefValue, hasNestedTlsContext, hasReferenceTlsContext);
        if(validateProtocolAndTls != null){
            return validateProtocolAndTls;
        }

        // Either store is enough: a context with only a trust store passes, and one with neither
        // fails.
        IDocumentElementNode contextConfig = ValidatorPropertyHelper.getConfig("tls:context", pNode.getChildNodes());
        if(contextConfig != null){
            IDocumentElementNode keyStore = ValidatorPropertyHelper.getConfig("tls:key-store", contextConfig.getChildNodes());
            IDocumentElementNode trustStore = ValidatorPropertyHelper.getConfig("tls:trust-store", contextConfig.getChildNodes());
            if (keyStore == null && trustStore == null){
                return new ComponentValidationResult("Custom TLS must not be empty, key store or trust store configuration is mandatory", 4);
            }
        }
        return RevocationCheckValidationHelper.validateHttpRevocationCheckComponent(pNode);
    }

    /**
     * Null when the node, its properties or the named property is absent.
     */
    private String getPropertyValue(MessageFlowNode node, String propertyName) {
        if (node != null && node.getProperties() != null && node.getProperties().getProperty(propertyName) != null) {
            return node.getProperties().getProperty(propertyName).getValue();
        }
        return null;
    }

    @Override
	public ComponentValidationResult validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
		// Uses the first dialog host, falling back to the first editor's page host when that entry
		// is null; the fallback needs a non-empty editor list.
		ISimpleHost simpleHost = DialogStack.getAllHosts()[0];
		MessageFlowNode updatedNode = MessageFlowUtils.generateNodeToTest(node, simpleHost != null ? simpleHost : (ISimpleHost) editors.get(0).getParentPage().getHost());

        // The request keeps its protocol under protocol-request, not under protocol.
        String protocolValue = getPropertyValue(updatedNode, "protocol-request");
        String tlsContextRefValue = getPropertyValue(updatedNode, "tlsContext-ref");
        boolean hasNestedTlsContext = "true".equalsIgnoreCase(getPropertyValue(updatedNode, "nested"));
        boolean hasReferenceTlsContext = "true".equalsIgnoreCase(getPropertyValue(updatedNode, "reference"));


        // Fall back to the editors' current values for anything not yet set on the node
        for(IFieldEditor anEditor : editors){
            // Only AbstractFieldEditor instances expose a helper id and a value; other editors are
            // skipped. A value already taken from the node is kept: a flag is read from an editor
            // only while it is still false, and a string only while it is empty. The else-if chain
            // means each editor feeds at most one value.
            if(anEditor instanceof AbstractFieldEditor){
                AbstractFieldEditor editor = (AbstractFieldEditor)anEditor;
                if("nested".equalsIgnoreCase(editor.getHelper().getId()) && !hasNestedTlsContext){
                    hasNestedTlsContext = "true".equalsIgnoreCase(editor.getValue());
                }else if("reference".equalsIgnoreCase(editor.getHelper().getId()) && !hasReferenceTlsContext){
                    hasReferenceTlsContext = "true".equalsIgnoreCase(editor.getValue());
                }else if("protocol-request".equalsIgnoreCase(editor.getHelper().getId()) && StringUtils.isEmpty(protocolValue)){
                    protocolValue = editor.getValue();
                }else if("tlsContext-ref".equalsIgnoreCase(editor.getHelper().getId()) && StringUtils.isEmpty(tlsContextRefValue)){
                    tlsContextRefValue = editor.getValue();
                }
            }
        }

        // Runs on the merged values, so TLS set only in an unsaved editor still counts.
        ComponentValidationResult validateProtocolAndTls = validateProtocolAndTls(protocolValue, tlsContextRefValue, hasNestedTlsContext, hasReferenceTlsContext);
        if(validateProtocolAndTls != null){
            return validateProtocolAndTls;
        }

        // Collections are matched by name prefix, and the key store and trust store are searched
        // over the whole node rather than inside the context collection.
        IReadOnlyPropertyCollection context = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/context;");
        if(context != null && context.getPropertyCollections() != null){
            IReadOnlyPropertyCollection keyStore = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/key-store-config;");
            IReadOnlyPropertyCollection trustStore = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/trust-store-config;");
            if(keyStore == null && trustStore == null){
                return new ComponentValidationResult("Custom TLS must not be empty, key store or trust store configuration is mandatory", 4);
            }
        }

        return RevocationCheckValidationHelper.validateHttpRevocationCheckGUI(updatedNode);
	}

    /**
     * Only the HTTP-side rule applies here. A protocol that is empty or HTTP in any case fails
     * when nested is set, the ref is non-empty or reference is set: "HTTP" with reference true
     * fails, while "HTTPS" with no TLS at all returns null.
     */
    private ComponentValidationResult validateProtocolAndTls(String protocol, String tlsContextRefValue, boolean hasNestedTlsContext, boolean hasReferenceTlsContext) {
        if ((StringUtils.isEmpty(protocol) || "HTTP".equalsIgnoreCase(protocol)) && (hasNestedTlsContext || StringUtils.isNotEmpty(tlsContextRefValue) || hasReferenceTlsContext)) {
            return new ComponentValidationResult("TLS configuration is only valid when protocol is HTTPS. Change protocol to HTTPS or remove TLS configuration.", 4);
        }
        return null;
    }
}
