/*
 * Supplies the value loaded into the "use trust store" and "not use trust store" option fields
 * from whether a TLS trust-store configuration is present. Any other field keeps its original
 * value.
 */
package org.mule.tooling.rest.consumer.editor.global.booleanloaders;

import java.util.Set;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;

public class TrustStoreLoadedValueModifier implements ILoadedValueModifier {

    @Override
    public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode currentNode, PropertyCollectionMap props, String originalValue) {

        if ("notUseTrustStore".equals(currentFieldEditor.getHelper().getId())) {
            // The negation keeps the two option fields opposite, so exactly one of them is "true".
            return Boolean.toString(!haveTrustStoreConfiguration(props));
        }
        if ("useTrustStore".equals(currentFieldEditor.getHelper().getId())) {
            return Boolean.toString(haveTrustStoreConfiguration(props));
        }
        return originalValue;
    }

    /**
     * Scans the collection keys for the trust-store element prefix and stops at the first match.
     * No key or no match gives false.
     */
    private boolean haveTrustStoreConfiguration(PropertyCollectionMap props) {
        Set<String> keySet = props.getPropertyCollections().keySet();
        for (String string : keySet) {
            if (string.startsWith("@http://www.garletia.org/schema/mule/tls/trust-store-config;")) {
                return true;
            }
        }
        return false;
    }

}
