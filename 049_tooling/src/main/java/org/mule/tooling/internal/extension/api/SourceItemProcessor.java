/*
 * Builds editor elements for an extension's message sources by filling in the hooks of the
 * template superclass. The hooks supply source models from the extension and from each
 * configuration, resolve each model's DSL syntax and create the element. They then set its
 * attributes, add a "Basic Settings" group with a global configuration reference, lay out success
 * and error callback parameters, and register the element in the shared context. Whether the model
 * has a response decides everything type-specific: an Endpoint is created for it, and otherwise a
 * CloudConnectorMessageSource.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.core.Category;
import org.mule.tooling.editor.model.MessageExchangePattern;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.contribution.CloudConnectorMessageSource;
import org.mule.tooling.editor.model.contribution.Endpoint;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.mule.parameters.ParametersUtils;

public class SourceItemProcessor
    extends AbstractComponentModelProcessorTemplate<SourceModel, AbstractContributionEditorElement>
{

  @Override
  protected List<SourceModel> getModelRootElements(ExtensionModel extensionModel)
  {
    return extensionModel.getSourceModels();
  }

  @Override
  protected List<SourceModel> getModelConfigurationElements(ConfigurationModel configModel)
  {
    return configModel.getSourceModels();
  }

  @Override
  protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver dslSyntaxResolver, SourceModel componentModel)
  {
    return dslSyntaxResolver.resolve(componentModel);
  }

  @Override
  protected AbstractContributionEditorElement createEditorModel(SourceModel componentModel)
  {
    // The same hasResponse test is repeated in setSpecificInstaceAttributes; if the two ever
    // disagree for one model, the casts in the attribute setters throw ClassCastException.
    if (componentModel.hasResponse())
    {
      return new Endpoint();
    }
    else
    {
      return new CloudConnectorMessageSource();
    }
  }

  @Override
  protected void doProcess(AbstractContributionEditorElement source,
                           AttributeCategory attributeCategory,
                           SourceModel sourceModel,
                           org.mule.tooling.extension.api.generation.Context context,
                           DslElementSyntax dslElementSyntax)
  {
    setSpecificInstaceAttributes(source, sourceModel, dslElementSyntax);
    // Callback parameters belong to the source element too, so required-set alternatives are
    // configured for both success and error callback groups; a missing callback is simply skipped.
    sourceModel.getSuccessCallback().ifPresent(x -> configureRequiredSetAlternativesIfRequired(x.getParameterGroupModels(), source));
    sourceModel.getErrorCallback().ifPresent(x -> configureRequiredSetAlternativesIfRequired(x.getParameterGroupModels(), source));

    // An absent Optional and an empty list are treated the same in both checks below: the source
    // has no associated configuration.
    final Optional<List<String>> associatedConfigs = context.getSourceAssociatedConfig(source.getLocalId());
    Group basicSettings = new Group();
    // The group id is the namespace prefix plus a fixed suffix, so prefix "abc" gives
    // "abcConnectorGeneric".
    basicSettings.setId(context.getNamespace().getPrefix() + "ConnectorGeneric");
    basicSettings.setCaption("Basic Settings");

    // Because && binds tighter than ||, this reads as more than one source OR a non-empty config
    // list. A lone source with no configs gets no group. Several sources with no configs get an
    // empty group, because the reference editor below is only added when configs exist.
    if (context.getTotalSources() > 1 || associatedConfigs.isPresent() && !associatedConfigs.get().isEmpty())
    {
      attributeCategory.getChildElements().add(basicSettings);
    }
    if (associatedConfigs.isPresent() && !associatedConfigs.get().isEmpty())
    {
      // The reference editor offers the associated config names; the connection-provider flag from
      // the context is passed through to the factory.
      GlobalRef createGlobalRefEditor = GlobalRefFactory.createGlobalRefEditor(context, associatedConfigs.get(), context.hasConnectionProviders());
      // Only a parameter named exactly "config-ref" decides whether the reference is required; if
      // there is none, the factory's setting stays.
      sourceModel.getAllParameterModels().stream().filter(x -> "config-ref".equals(x.getName())).findFirst().ifPresent(parameter -> {
        createGlobalRefEditor.setRequired(parameter.isRequired());
      });
      createGlobalRefEditor.setTopAnchor(null);
      basicSettings.getChildElements().add(createGlobalRefEditor);
    }
    else
    {
      // With no associated configs, the extension's external libraries are attached to the
      // attribute category instead; the supplier always hands back that same category.
      EditorGeneratorUtils.configureExternalLibraries(context.getModel().getExternalLibraryModels(), () -> attributeCategory);
    }
  }

  @Override
  protected void postProcessParameters(AbstractContributionEditorElement source,
                                       SourceModel sourceModel,
                                       org.mule.tooling.extension.api.generation.Context context,
                                       DslElementSyntax dslElementSyntax,
                                       XmlOrderSupplier xmlOrder,
                                       List<String> processedItems)
  {
    // Success callback groups go through the template's own group processing. Names of parameters
    // in groups hidden from the DSL are then appended to processedItems, the caller's list, which
    // this method mutates.
    sourceModel.getSuccessCallback()
        .ifPresent(callback -> callback.getParameterGroupModels().forEach(parameterGroup -> {
          processParameterGroup(source,
                                context,
                                dslElementSyntax,
                                xmlOrder,
                                parameterGroup);
          if (!parameterGroup.isShowInDsl())
          {
            parameterGroup.getParameterModels().stream().map(ParameterModel::getName).forEach(processedItems::add);
          }
        }));
    sourceModel.getErrorCallback()
        .ifPresent(callback -> callback.getParameterGroupModels().forEach(parameterGroupModel -> {
          // Error callback groups call ParameterModelProcessor directly. A group shown in the DSL
          // is laid out under the child syntax named after the group. A hidden group uses the
          // overload that takes processedItems and draws one fresh number from the shared xml
          // order counter.
          if (parameterGroupModel.isShowInDsl())
          {
            ParameterModelProcessor.getInstance().processParameterGroup(dslElementSyntax.getChild(parameterGroupModel.getName()),
                                                source.getLocalId(),
                                                ParametersUtils.buildGroupName(parameterGroupModel),
                                                source.getChildElements(),
                                                parameterGroupModel,
                                                context,
                                                xmlOrder,
                                                dslElementSyntax,
                                                false);
          }
          else
          {
            ParameterModelProcessor.getInstance().processParameterGroup(source.getLocalId(),
                                                ParametersUtils.buildGroupName(parameterGroupModel),
                                                source.getChildElements(),
                                                parameterGroupModel,
                                                dslElementSyntax,
                                                context,
                                                processedItems,
                                                xmlOrder.getNextXmlOrder());
          }
        }));
  }

  /**
   * Dispatches on hasResponse exactly as createEditorModel does, so the element passed in is
   * already of the type each setter casts to.
   */
  private void setSpecificInstaceAttributes(AbstractContributionEditorElement source,
                                            SourceModel sourceModel,
                                            DslElementSyntax dslElementSyntax)
  {
    if (sourceModel.hasResponse())
    {
      setEndpointAttributes(source, dslElementSyntax);
    }
    else
    {
      setCloudMessageSourceAttributes(source, dslElementSyntax);
    }
  }

  private void setEndpointAttributes(AbstractContributionEditorElement source,
                                     DslElementSyntax dslElementSyntax)
  {
    // Both kinds are marked inbound-only under the cloud connectors category, with the inbound
    // local name taken from the resolved DSL element name.
    Endpoint endpoint = (Endpoint) source;
    endpoint.setSupportsInbound(true);
    endpoint.setCategory(Category.CLOUD_CONNECTORS.getCategoryString());
    endpoint.setSupportsOutbound(false);
    endpoint.setInboundLocalName(dslElementSyntax.getElementName());
    // Only response-capable sources get a default exchange pattern; the message-source branch sets
    // none.
    endpoint.setDefaultMep(MessageExchangePattern.REQUEST_RESPONSE);
  }

  private void setCloudMessageSourceAttributes(AbstractContributionEditorElement source,
                                               DslElementSyntax dslElementSyntax)
  {
    CloudConnectorMessageSource cloudConnector = (CloudConnectorMessageSource) source;
    cloudConnector.setCategory(Category.CLOUD_CONNECTORS.getCategoryString());
    cloudConnector.setSupportsInbound(true);
    cloudConnector.setSupportsOutbound(false);
    cloudConnector.setInboundLocalName(dslElementSyntax.getElementName());
  }

  @Override
  protected void addToContext(AbstractContributionEditorElement abstractContributionEditorElement,
                              SourceModel sourceModel,
                              org.mule.tooling.extension.api.generation.Context context)
  {
    // The finished element is registered in the shared context, where later generation steps read
    // it.
    context.addSource(abstractContributionEditorElement);
  }

  @Override
  protected Optional<MetadataKeyIdModel> getMetadataKeyIdModel(SourceModel componentModel)
  {
    // Passes the source model's metadata key id through, which may be empty.
    return componentModel.getMetadataKeyIdModel();
  }

}
