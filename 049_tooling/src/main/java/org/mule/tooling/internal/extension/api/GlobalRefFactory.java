/*
 * Builds the config-ref editor that lets an operation point at one of its configurations. It is
 * required unless the Context reports all associated configs as optional, and it is labelled by
 * whether a connection provider exists.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.extension.api.generation.Context;

public class GlobalRefFactory {

    private GlobalRefFactory() {
    }

    public static GlobalRef createGlobalRefEditor(Context context, List<String> associatedConfigs, boolean hasConnectionProvider) {
        GlobalRef globalRef = new GlobalRef();
        globalRef.setRequired(!context.areAllConfigsOptionals(associatedConfigs));
        globalRef.setName("config-ref");
        globalRef.setCaption(hasConnectionProvider ? "Connector configuration" : "Module configuration");
        globalRef.setDescription("Specify which configuration to use for this invocation.");
        if (associatedConfigs.size() == 1) {
            globalRef.setRequiredType(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), associatedConfigs.iterator().next()));
        } else {
            // With several configs the required type is a '$'-prefixed, comma-separated list of
            // QNames sorted by config name; configs b and a give $QName(a), QName(b). An empty
            // list makes values.get() throw NoSuchElementException.
            String url = context.getNamespace().getUrl();
            java.util.Optional<String> values = associatedConfigs.stream().sorted().map(x -> EditorGeneratorUtils.getQName(url, x)).reduce((x, y) -> x + ", " + y);
            globalRef.setRequiredType(String.format("$%s", values.get()));
        }
        if (context.getTotalOperations() == 1) {
            globalRef.setTopAnchor("$");
        }
        return globalRef;
    }

}
