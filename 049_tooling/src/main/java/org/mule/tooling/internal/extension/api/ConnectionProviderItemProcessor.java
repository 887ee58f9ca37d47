/*
 * Turns each connection provider of an extension into a Nested editor element that extends the
 * namespace's abstract-connection-provider element. Providers come both from the extension level,
 * processed in name order, and from each configuration. After it is built, each element is linked
 * in the shared Context to configuration DSL element names, which ConfigurationItemProcessor reads
 * through getProviders to build its connection choice. addToContext also registers every element
 * as a provider.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.extension.api.generation.Context;

public class ConnectionProviderItemProcessor extends AbstractBaseProcessorTemplate<ConnectionProviderModel, Nested> {

    public ConnectionProviderItemProcessor() {
    }

    @Override
    protected List<ConnectionProviderModel> getModelRootElements(ExtensionModel extensionModel) {
        // Sorted with String.compareTo, so the order is case-sensitive (for example "Basic" comes
        // before "apiKey") and independent of declaration order.
        return extensionModel.getConnectionProviders().stream().sorted((x, y) -> x.getName().compareTo(y.getName()))
                .collect(Collectors.toList());
    }

    @Override
    protected List<ConnectionProviderModel> getModelConfigurationElements(ConfigurationModel config) {
        return config.getConnectionProviders();
    }

    @Override
    protected void postProcessModelRootElement(ConnectionProviderModel model, Nested editorElement, Context context,
                                               DslElementSyntax dslElementSyntax) {
        DslSyntaxResolver resolver = context.getResolver();
        // An extension-level provider may serve any configuration, so it is linked to the element
        // name of every configuration; with no configurations it is linked to none.
        for (ConfigurationModel config : context.getModel().getConfigurationModels()) {
            DslElementSyntax configDsl = resolver.resolve(config);
            context.linkProviderWithConfig(configDsl.getElementName(), editorElement);
        }
        RequieredForDatasenseEnricher.markRequiredFields(editorElement);
    }

    @Override
    protected void postProcessModelConfigurationElement(ConnectionProviderModel model, ConfigurationModel config,
                                                        Nested editorElement, Context context, DslElementSyntax dslElementSyntax) {
        // A configuration-level provider is linked only to the element name of its own
        // configuration.
        DslSyntaxResolver resolver = context.getResolver();
        DslElementSyntax configDsl = resolver.resolve(config);
        context.linkProviderWithConfig(configDsl.getElementName(), editorElement);
        RequieredForDatasenseEnricher.markRequiredFields(editorElement);
    }

    @Override
    protected String getNameFrom(ConnectionProviderModel componentModel) {
        return componentModel.getName();
    }

    @Override
    protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, ConnectionProviderModel componentModel) {
        return resolver.resolve(componentModel);
    }

    @Override
    protected void configureEditorCommonValues(Nested editorElement, ConnectionProviderModel componentModel,
                                               Context context, DslElementSyntax dslElementSyntax) {
        EditorGeneratorUtils.setCommonValues(context.getModuleId(), editorElement, componentModel, context, dslElementSyntax);
    }

    @Override
    protected void configureSpecificEditorProperties(ConnectionProviderModel componentModel, Nested editorElement) {
        // External libraries go into the General tab, which is created if the element has none
        // yet.
        EditorGeneratorUtils.configureExternalLibraries(componentModel.getExternalLibraryModels(),
                                   () -> EditorGeneratorUtils.getOrCreateTab(editorElement.getChildElements(), "General"));
    }

    @Override
    protected List<ParameterGroupModel> getParameterGroupModelsFrom(ConnectionProviderModel componentModel) {
        return componentModel.getParameterGroupModels();
    }

    @Override
    protected StereotypeModel getStereotypeFrom(ConnectionProviderModel componentModel) {
        return componentModel.getStereotype();
    }

    @Override
    protected Nested createEditorModel(ConnectionProviderModel componentModel) {
        return new Nested();
    }

    @Override
    protected void doProcess(Nested connectionProvider, AttributeCategory attributeCategory, ConnectionProviderModel model,
                             Context context, DslElementSyntax dslElementSyntax) {
        // The parent is the qualified name of abstract-connection-provider under this extension's
        // namespace URL.
        connectionProvider.setExtendsElement(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), "abstract-connection-provider"));
        connectionProvider.setIsAbstract(false);
        connectionProvider.setDescription(model.getDescription());
    }

    @Override
    protected void addToContext(Nested editorElement, ConnectionProviderModel componentModel, Context context) {
        // General labels are stripped before registration, so the element stored in the Context
        // already lacks them.
        EditorGeneratorUtils.removeGeneralLabelsFromGroupsInsideTabs(editorElement);
        context.addConnectionProvider(editorElement);
    }
}
