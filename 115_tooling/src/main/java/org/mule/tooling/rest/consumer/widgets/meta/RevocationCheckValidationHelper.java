/*
 * Checks that a TLS revocation check, when one is configured, comes with a trust store whose
 * algorithm is set. There are two routes. The XML route finds the tls:context child and inspects
 * its children, while the GUI route finds the context property collection and inspects the node's
 * collections. Both routes return the same message on failure and null otherwise, so callers can
 * return the result directly as their last step.
 */
package org.mule.tooling.rest.consumer.widgets.meta;

import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.ComponentValidationResult;

public class RevocationCheckValidationHelper {

    /**
     * A revocation check counts as configured only if one of its three child collections exists
     * (CRL file, standard check or custom OCSP responder); an empty revocation-check collection
     * passes. After that, a missing trust store gives a null algorithm and fails just like an
     * empty algorithm.
     */
    public static ComponentValidationResult validateRevocationComponentGUI(MessageFlowNode updatedNode) {
        IReadOnlyPropertyCollection trustStore = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/trust-store-config;");
        IReadOnlyPropertyCollection revocationProperties = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/revocation-check;");
        if(revocationProperties != null && (revocationProperties.getPropertyCollection("@http://www.garletia.org/schema/mule/tls/crl-file;1") != null
                || revocationProperties.getPropertyCollection("@http://www.garletia.org/schema/mule/tls/standard-revocation-check;1") != null
                || revocationProperties.getPropertyCollection("@http://www.garletia.org/schema/mule/tls/custom-ocsp-responder;1") != null)){
            String algorithm = trustStore != null ? PropertiesUtils.getPropertyValue(trustStore.getProperties(), "algorithm") : null;
            if (StringUtils.isEmpty(algorithm)) {
                return new ComponentValidationResult(getRevocationCheckValidationMessage(), 4);
            }
        }
        return null;
    }

    public static ComponentValidationResult validateRevocationCheckComponent(IDocumentElementNode pNode) {
        // Both lookups scan only the direct children of the given node, which the HTTP path passes
        // in as the tls:context element.
        IDocumentElementNode revocationConfig = ValidatorPropertyHelper.getConfig("tls:revocation-check", pNode.getChildNodes());
        if(revocationConfig !=null){
            IDocumentElementNode trustStore = ValidatorPropertyHelper.getConfig("tls:trust-store", pNode.getChildNodes());
            if (trustStore != null) {
                IDocumentAttributeNode algorithm = trustStore.getDocumentAttribute("algorithm");
                // A missing attribute and one with a zero-length value both fail; any non-empty
                // text passes.
                if(algorithm == null || algorithm.getValueLength() == 0){
                    return new ComponentValidationResult(getRevocationCheckValidationMessage(), 4);
                }
            }else{
                return new ComponentValidationResult(getRevocationCheckValidationMessage(), 4);
            }
        }
        return null;
    }

    /**
     * Without a tls:context child there is nothing to check, so the result is null.
     */
    public static ComponentValidationResult validateHttpRevocationCheckComponent(DomainEditingModelObject pNode) {
        IDocumentElementNode contextConfig = ValidatorPropertyHelper.getConfig("tls:context", pNode.getChildNodes());
        if(contextConfig != null) {
            return validateRevocationCheckComponent(contextConfig);
        }
        return null;
    }

    /**
     * The revocation check runs only when the context collection exists and its list of
     * sub-collections is non-null.
     */
    public static ComponentValidationResult validateHttpRevocationCheckGUI(MessageFlowNode updatedNode) {
        IReadOnlyPropertyCollection context = ValidatorPropertyHelper.getPropertyCollectionValue(updatedNode, "@http://www.garletia.org/schema/mule/tls/context;");
        if(context != null && context.getPropertyCollections() != null){
            return validateRevocationComponentGUI(updatedNode);
        }
        return null;
    }

    private static String getRevocationCheckValidationMessage() {
        return "Algorithm field in Trust Store Configuration must be set to use Revocation Check";
    }
}
