/*
 * Tells the dynamic-editor persistence base class which two element definitions this editor
 * handles: the plain HTTP proxy and the NTLM proxy.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.ui.modules.core.widgets.editors.dynamic.DynamicEditorPersistenceTransformer;

public class ProxyPersistenceTransformer extends DynamicEditorPersistenceTransformer {
    private static List<String> definitions ;

    @Override
    protected List<String> getDefinitions() {
        // The list is built on the first call and then shared by every later call and every
        // instance, since the field is static.
        if (definitions == null ) {
            definitions = new ArrayList<String>();
            definitions.add("http://www.garletia.org/schema/mule/http/proxy");
            definitions.add("http://www.garletia.org/schema/mule/http/ntlm-proxy");
           }

        return definitions;
    }
}
