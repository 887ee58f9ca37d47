/*
 * Copies the prefix and namespace URL from the extension's XML DSL model into the Context's
 * namespace. Code such as GlobalRefFactory reads that URL, so this step has to run before it.
 */
package org.mule.tooling.internal.extension.api;

import java.util.function.Consumer;

import org.mule.tooling.client.api.extension.model.XmlDslModel;
import org.mule.tooling.extension.api.generation.Context;

public class NamespaceInitializer implements Consumer<Context> {

    @Override
    public void accept(Context context) {
        XmlDslModel xmlProperty = context.getModel().getXmlDslModel();
        context.getNamespace().setPrefix(xmlProperty.getPrefix());
        context.getNamespace().setUrl(xmlProperty.getNamespace());
    }

}
