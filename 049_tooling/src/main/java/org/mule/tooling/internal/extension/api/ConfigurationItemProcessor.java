/*
 * Builds the global configuration editor element for each configuration model of an extension,
 * filling in the hooks of AbstractBaseProcessorTemplate. doProcess sets the caption and fixed
 * editor flags, then adds a name editor, external libraries, a connection provider choice and a
 * general group. It switches connectivity testing on when any associated provider supports it. The
 * provider choice reads the providers that were linked to this configuration's DSL element name in
 * the shared Context. addToContext registers the element with a flag telling whether the
 * configuration can be left out; that flag and the required state of the provider choice both
 * depend on how many distinct providers apply and whether any of their parameters are required.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.editor.model.ConnectivityTesting;
import org.mule.tooling.editor.model.MetaDataBehaviour;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.GlobalCloudConnector;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.element.NameEditor;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.utils.collection.ListView;

public class ConfigurationItemProcessor extends AbstractBaseProcessorTemplate<ConfigurationModel, GlobalCloudConnector> {

    public ConfigurationItemProcessor() {
    }

    /**
     * Adds a MultiWay child named connectionProvider at the given xmlOrder, letting the user pick
     * one of the provider elements linked to this configuration. It does nothing when the Context
     * holds no providers at all, or none linked to this configuration's element name.
     */
    private void addConnectionProviderGroup(AttributeCategory section, Context context, ConfigurationModel model,
                                            int xmlOrder) {
        if (context.getConectionProviders().isEmpty()) {
            return;
        }
        final DslElementSyntax configDsl = context.getResolver().resolve(model);

        // Providers are keyed by the configuration's DSL element name, the same key
        // ConnectionProviderItemProcessor uses when it calls linkProviderWithConfig.
        List<Nested> conectionProviders = context.getProviders(configDsl.getElementName());
        if (conectionProviders.isEmpty()) {
            return;
        }
        MultiWay providerElementContainer = new MultiWay();
        providerElementContainer.setAllowSubTypes(false);
        // The choice is required only when no implicit provider exists. With two or more distinct
        // providers it is always required, with zero it is not, and with exactly one it is
        // required only if that provider has a required parameter.
        providerElementContainer.setRequired(!hasImplicitConnectionProvider(context, model, conectionProviders));
        providerElementContainer.setModes("INLINE");
        providerElementContainer.setName("connectionProvider");
        providerElementContainer.setHideOnEmpty(true);
        providerElementContainer.setRequiredForDataSense(true);
        providerElementContainer.setXmlOrder(xmlOrder);

        // Sorting by local id makes the list order independent of the order in which providers
        // were linked; the qualified names are joined with a bare comma and no spaces.
        Optional<String> values = conectionProviders
                .stream()
                .sorted(new EditorLocalIdComparator<>())
                .map(x -> EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), x.getLocalId()))
                .reduce((x, y) -> x + "," + y);
        // get() cannot fail here, because the empty list returned early above, so reduce always
        // sees at least one element.
        providerElementContainer.setAllowedElements(values.get());
        providerElementContainer.setCaption("Connection");
        // Stereotypes come from every associated provider at extension and configuration level,
        // not only from the linked Nested elements used for the allowed elements.
        Set<ConnectionProviderModel> allConfigProviders = getAllAssociatedProviders(context, model);
        List<Stereotype> allowedTypes = allConfigProviders.stream().map(ConnectionProviderModel::getStereotype)
                .map(this::toStereotype)
                .collect(Collectors.toList());
        providerElementContainer.setAllowedStereotypes(allowedTypes);
        section.getChildElements().add(providerElementContainer);
    }

    /**
     * Two or more distinct providers always force an explicit choice. Otherwise the single
     * provider, or the absence of any, decides.
     */
    private boolean hasImplicitConnectionProvider(Context context, ConfigurationModel model,
                                                  List<Nested> conectionProviders) {
        int totalConnectionProviders = getAllAssociatedProviders(context, model).size();
        if (totalConnectionProviders >= 2) {
            return false;
        }
        return hasOnlyOneConnectionProviderWithAllParametersOptional(context, model, totalConnectionProviders);
    }

    /**
     * Returns true when there are zero providers, since the flag starts true and is only
     * recomputed for exactly one. Callers must already have excluded counts of two or more,
     * because this method does not check them. Example: one provider whose groups hold host
     * (required) and port (optional) yields false.
     */
    private boolean hasOnlyOneConnectionProviderWithAllParametersOptional(Context context, ConfigurationModel model,
                                                                          int totalConnectionProviders) {
        boolean allProviderParametersAreOptional = true;
        if (totalConnectionProviders == 1) {
            // Safe only because the count is 1, so either the configuration or the extension has a
            // provider at index 0.
            ConnectionProviderModel provider = getProvider(model, context);
            allProviderParametersAreOptional = provider.getParameterGroupModels().stream()
                    .flatMap(y -> y.getParameterModels().stream()).noneMatch(x -> x.isRequired());
        }
        return allProviderParametersAreOptional;
    }

    /**
     * Collecting into a Set counts a provider listed at both levels once, as decided by
     * ConnectionProviderModel's equals and hashCode. That count drives both optionality checks.
     */
    private Set<ConnectionProviderModel> getAllAssociatedProviders(Context context, ConfigurationModel model) {
        Stream<ConnectionProviderModel> commonConnectionProviders = context.getModel().getConnectionProviders().stream();
        Stream<ConnectionProviderModel> configurationConnectionProviders = model.getConnectionProviders().stream();
        return Stream.concat(commonConnectionProviders, configurationConnectionProviders).collect(Collectors.toSet());
    }

    /**
     * A configuration is optional only if at most one provider applies, every configuration
     * parameter is optional, and that single provider, if any, has no required parameter. Example:
     * no providers and only optional parameters give true, while two providers give false whatever
     * the parameters.
     */
    private boolean isConfigurationOptional(ConfigurationModel model, Context context) {
        int totalConnectionProviders = getAllAssociatedProviders(context, model).size();
        if (totalConnectionProviders >= 2) {
            return false;
        }
        boolean allConfigParametersAreOptional = model.getParameterGroupModels().stream()
                .flatMap(x -> x.getParameterModels().stream())
                .noneMatch(ParameterModel::isRequired);
        boolean allProviderParametersAreOptional =
                hasOnlyOneConnectionProviderWithAllParametersOptional(context, model, totalConnectionProviders);
        if (allConfigParametersAreOptional && allProviderParametersAreOptional) {
            return true;
        }
        return false;
    }

    /**
     * Prefers the configuration's own first provider and falls back to the extension's first. It
     * throws if both lists are empty, so callers call it only when the count is one.
     */
    private ConnectionProviderModel getProvider(ConfigurationModel model, Context context) {
        return model.getConnectionProviders().isEmpty() ? context.getModel().getConnectionProviders().get(0)
                : model.getConnectionProviders().get(0);
    }

    @Override
    protected String getNameFrom(ConfigurationModel componentModel) {
        return componentModel.getName();
    }

    @Override
    protected List<ConfigurationModel> getModelRootElements(ExtensionModel extensionModel) {
        return extensionModel.getConfigurationModels();
    }

    @Override
    protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, ConfigurationModel componentModel) {
        return resolver.resolve(componentModel);
    }

    @Override
    protected void configureSpecificEditorProperties(ConfigurationModel componentModel,
                                                     GlobalCloudConnector editorElement) {}

    @Override
    protected List<ParameterGroupModel> getParameterGroupModelsFrom(ConfigurationModel componentModel) {
        return componentModel.getParameterGroupModels();
    }

    @Override
    protected void configureEditorCommonValues(GlobalCloudConnector editorElement, ConfigurationModel componentModel,
                                               Context context, DslElementSyntax dslElementSyntax) {
        EditorGeneratorUtils.setCommonValues(context.getModuleId(), editorElement, componentModel, context, dslElementSyntax);
    }

    @Override
    protected StereotypeModel getStereotypeFrom(ConfigurationModel componentModel) {
        return componentModel.getStereotype();
    }

    @Override
    protected GlobalCloudConnector createEditorModel(ConfigurationModel componentModel) {
        return new GlobalCloudConnector();
    }

    @Override
    protected void doProcess(GlobalCloudConnector globalConfig, AttributeCategory attributeCategory,
                             ConfigurationModel configurationModel, Context context,
                             DslElementSyntax configDsl) {
        String caption = EditorGeneratorUtils.getCaption(configurationModel.getName(), configurationModel.getDisplayModel());
        // The extension name is capitalized and prefixed to the caption; for example, extension
        // "email" with caption "Config" gives "Email Config".
        globalConfig.setCaption(StringUtils.capitalize(context.getModel().getName()) + " " + caption);
        globalConfig.setIsAbstract(false);
        // Starts OFF and is switched to ON further down only when some associated provider
        // supports connectivity testing.
        globalConfig.setConnectivityTesting(ConnectivityTesting.OFF);
        globalConfig.setMetaData(MetaDataBehaviour.DYNAMIC);
        globalConfig.setSupportsUserDefinedMetaData(true);
        globalConfig.setUsesMetadataTypes(EditorGeneratorUtils.hasAnyComponentWithMetadataKeyPart(configurationModel));
        NameEditor name = EditorGeneratorUtils
                .createNameEditorWithDescription("Give a name to this configuration so it can be later referenced by config-ref.");
        attributeCategory.getChildElements().add(name);
        // Extension-level libraries are added before configuration-level ones, both into the same
        // attribute category.
        EditorGeneratorUtils.configureExternalLibraries(context.getModel().getExternalLibraryModels(), () -> attributeCategory);
        EditorGeneratorUtils.configureExternalLibraries(configurationModel.getExternalLibraryModels(), () -> attributeCategory);

        // Added after the name editor and libraries but before the general group, which fixes its
        // position among the category's children.
        addConnectionProviderGroup(attributeCategory, context, configurationModel, 1);
        List<ConnectionProviderModel> connectionProviders = getAllConnectionProviders(context.getModel(), configurationModel);
        // An empty provider list leaves connectivity testing OFF as set above.
        if (!connectionProviders.isEmpty()) {
            boolean atLeastOneProviderSupportsConnectivityTest =
                    connectionProviders.stream().anyMatch(ConnectionProviderModel::supportsConnectivityTesting);
            if (atLeastOneProviderSupportsConnectivityTest) {
                globalConfig.setConnectivityTesting(ConnectivityTesting.ON);
            }
        }
        Group generalGroup = EditorGeneratorUtils.createGeneralGroup();
        attributeCategory.getChildElements().add(generalGroup);
    }

    private List<ConnectionProviderModel> getAllConnectionProviders(ExtensionModel model, ConfigurationModel configurationModel) {
        return ListView.of(model.getConnectionProviders(), configurationModel.getConnectionProviders());
    }

    @Override
    protected void addToContext(GlobalCloudConnector editorElement, ConfigurationModel componentModel, Context context) {
        // Passes the optionality flag, computed from the provider count and required parameters,
        // along with the element.
        context.addConfiguration(componentModel, editorElement, isConfigurationOptional(componentModel, context));
    }

    @Override
    protected void postProcessModelRootElement(ConfigurationModel operationModel, GlobalCloudConnector editorElement,
                                               Context context, DslElementSyntax dslElementSyntax) {
        // Runs once the element is fully built, so every field added by doProcess and the
        // parameter steps is considered.
        RequieredForDatasenseEnricher.markRequiredFields(editorElement);
    }

}
