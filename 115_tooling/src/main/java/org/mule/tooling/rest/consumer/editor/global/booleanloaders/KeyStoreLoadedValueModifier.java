/*
 * Supplies the value loaded into the "use key store" and "not use key store" option fields from
 * whether the element already holds a TLS key-store configuration. Any other field keeps its
 * original value.
 */
package org.mule.tooling.rest.consumer.editor.global.booleanloaders;

import java.util.Set;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;

public class KeyStoreLoadedValueModifier implements ILoadedValueModifier {

    @Override
    public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode currentNode, PropertyCollectionMap props, String originalValue) {
        if ("notUseKeyStore".equals(currentFieldEditor.getHelper().getId())) {
            // The two option ids get opposite answers from the same check, so exactly one of the
            // pair reads "true".
            return Boolean.toString(!haveKeyStoreConfiguration(props));
        }
        if ("useKeyStore".equals(currentFieldEditor.getHelper().getId())) {
            return Boolean.toString(haveKeyStoreConfiguration(props));
        }
        return originalValue;
    }

    /**
     * Returns true as soon as any property collection key starts with one of the two key-store
     * element prefixes. An empty map gives false.
     */
    private boolean haveKeyStoreConfiguration(PropertyCollectionMap props) {
        Set<String> keySet = props.getPropertyCollections().keySet();
        for (String string : keySet) {
            if (string.startsWith("@http://www.garletia.org/schema/mule/tls/key-store-config;") || string.startsWith("@http://www.garletia.org/schema/mule/tls/key-store-config-for-http-listener;")) {
                return true;
            }
        }
        return false;
    }

}
