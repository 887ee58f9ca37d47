/*
 * Generates global configuration editors for the extension's app-config constructs, supplying the
 * hooks the base processor template calls. The constructs come from EditorGeneratorUtils filtering
 * the extension's construct models. For each one the template takes the name, DSL syntax,
 * parameter groups and stereotype straight from the construct and creates an empty
 * GlobalCloudConnector. doProcess then sets the caption, a general group and the external library
 * settings, and the result is added directly to the namespace's component list.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.editor.model.contribution.global.GlobalCloudConnector;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.extension.api.generation.Context;

public class AppConfigItemProcessor
    extends AbstractBaseProcessorTemplate<ConstructModel, GlobalCloudConnector> {

  @Override
  protected String getNameFrom(ConstructModel componentModel) {
    return componentModel.getName();
  }

  @Override
  protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, ConstructModel componentModel) {
    return resolver.resolve(componentModel);
  }

  @Override
  protected List<ConstructModel> getModelRootElements(ExtensionModel extensionModel) {
    // Only the constructs that the utility selects as app-config become global editors in this
    // processor.
    return EditorGeneratorUtils.getAppConfigConstructs(extensionModel.getConstructModels());
  }

  @Override
  protected void configureEditorCommonValues(GlobalCloudConnector editorElement, ConstructModel componentModel, Context context,
                                             DslElementSyntax dslElementSyntax) {
    EditorGeneratorUtils.setCommonValues(context.getModuleId(), editorElement, componentModel, context, dslElementSyntax);
  }


  @Override
  protected void configureSpecificEditorProperties(ConstructModel componentModel, GlobalCloudConnector globalConnector) {
    // nothing to do
  }

  @Override
  protected List<ParameterGroupModel> getParameterGroupModelsFrom(ConstructModel componentModel) {
    return componentModel.getParameterGroupModels();
  }

  @Override
  protected StereotypeModel getStereotypeFrom(ConstructModel componentModel) {
    return componentModel.getStereotype();
  }

  @Override
  protected GlobalCloudConnector createEditorModel(ConstructModel componentModel) {
    return new GlobalCloudConnector();
  }

  @Override
  protected void doProcess(final GlobalCloudConnector globalConfig,
                           final AttributeCategory attributeCategory,
                           final ConstructModel componentModel,
                           final Context context,
                           final DslElementSyntax dslElementSyntax) {
    final String caption = EditorGeneratorUtils.getCaption(componentModel.getName(), componentModel.getDisplayModel());
    // The caption prefixes the capitalized extension model name, e.g. model "db" with construct
    // caption "Config" gives "Db Config".
    globalConfig.setCaption(StringUtils.capitalize(context.getModel().getName()) + " " + caption);
    globalConfig.setIsAbstract(false);

    // A general group is always added, before the external library settings are configured on the
    // same category.
    final Group generalGroup = EditorGeneratorUtils.createGeneralGroup();
    attributeCategory.getChildElements().add(generalGroup);

    // App-config editors get the external library settings unconditionally, with no config
    // reference group at all.
    EditorGeneratorUtils.configureExternalLibraries(context.getModel().getExternalLibraryModels(), () -> attributeCategory);
  }

  @Override
  protected void addToContext(GlobalCloudConnector editorElement, ConstructModel componentModel, Context context) {
    // Added to the namespace components directly rather than through addOperation, unlike
    // operation editors.
    context.getNamespace().getComponents().add(editorElement);
  }

}
