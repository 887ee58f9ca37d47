/*
 * Command-line entry that loads the cmis.xsd schema through the cache and writes its definition
 * files, printing any error.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.xsd;

public class XSDtooling {

    public static void main(String[] args) {
        SchemaContext context = null;
        try {
            context = SchemaContext.getContext("cmis.xsd");
            context.generate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
