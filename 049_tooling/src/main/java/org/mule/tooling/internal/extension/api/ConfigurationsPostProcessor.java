/*
 * Runs once over the whole generation Context and adds up to two abstract parent components to the
 * namespace: one for operations and one for message sources. Each is added only when the extension
 * declares at least one operation or source, either at extension level or inside any
 * configuration.
 */
package org.mule.tooling.internal.extension.api;

import java.util.function.Consumer;

import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.editor.model.contribution.CloudConnector;
import org.mule.tooling.editor.model.contribution.CloudConnectorMessageSource;
import org.mule.tooling.extension.api.generation.Context;

public class ConfigurationsPostProcessor implements Consumer<Context> {

    @Override
    public void accept(Context context) {
        if (hasOperations(context)) {
            addConnectorAbstractBaseOperation(context);
        }
        if (hasSources(context)) {
            addConnectorAbstractSourceBaseOperation(context);
        }
    }

    /**
     * Checks extension-level sources first and scans configurations only when there are none,
     * stopping at the first configuration that has any.
     */
    private boolean hasSources(Context context) {
        ExtensionModel model = context.getModel();
        boolean hasSources = !model.getSourceModels().isEmpty();
        if (!hasSources) {
            for (ConfigurationModel config : model.getConfigurationModels()) {
                if (!config.getSourceModels().isEmpty()) {
                    hasSources = true;
                    break;
                }
            }
        }
        return hasSources;
    }

    /**
     * Same scan as hasSources, applied to operation models.
     */
    private boolean hasOperations(Context context) {
        ExtensionModel model = context.getModel();
        boolean hasOperations = !model.getOperationModels().isEmpty();
        if (!hasOperations) {
            for (ConfigurationModel config : model.getConfigurationModels()) {
                if (!config.getOperationModels().isEmpty()) {
                    hasOperations = true;
                    break;
                }
            }
        }
        return hasOperations;
    }

    /**
     * Caption and local id share the value from getAbstractOperationParentValue. The element is
     * marked abstract and appended to the namespace's component list.
     */
    private void addConnectorAbstractBaseOperation(Context context) {
        CloudConnector cloudConnector = new CloudConnector();
        cloudConnector.setCaption(EditorGeneratorUtils.getAbstractOperationParentValue(context.getNamespace()));
        cloudConnector.setLocalId(EditorGeneratorUtils.getAbstractOperationParentValue(context.getNamespace()));
        EditorGeneratorUtils.setIcons(context.getModuleId(), cloudConnector, context.getNamespace());
        cloudConnector.setIsAbstract(true);
        cloudConnector.setVersions("[4.0,10.0]");
        context.getNamespace().getComponents().add(cloudConnector);
    }

    /**
     * Mirrors the operation parent but builds a CloudConnectorMessageSource from the source parent
     * value.
     */
    private void addConnectorAbstractSourceBaseOperation(Context context) {
        CloudConnectorMessageSource cloudConnector = new CloudConnectorMessageSource();
        cloudConnector.setCaption(EditorGeneratorUtils.getAbstractSourceParentValue(context.getNamespace()));
        cloudConnector.setLocalId(EditorGeneratorUtils.getAbstractSourceParentValue(context.getNamespace()));
        EditorGeneratorUtils.setIcons(context.getModuleId(), cloudConnector, context.getNamespace());
        cloudConnector.setIsAbstract(true);
        cloudConnector.setVersions("[4.0,10.0]");
        context.getNamespace().getComponents().add(cloudConnector);
    }

}
