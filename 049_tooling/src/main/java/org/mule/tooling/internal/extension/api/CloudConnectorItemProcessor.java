/*
 * Builds the editor element for a single operation model. The DSL syntax comes from the operation,
 * a new CloudConnector is filled by doProcess, and the result is registered as an operation in the
 * Context. doProcess reads the configs associated with the connector's local id. It adds a basic
 * settings group holding a config reference when there are any, and otherwise attaches the
 * external library settings. Finally it marks the element as extending the core abstract operator
 * type with static metadata.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.editor.model.MetaDataBehaviour;
import org.mule.tooling.editor.model.contribution.CloudConnector;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.extension.api.generation.Context;

public class CloudConnectorItemProcessor extends AbstractComponentModelProcessorTemplate<OperationModel, CloudConnector> {

  @Override
  protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, OperationModel componentModel) {
    return resolver.resolve(componentModel);
  }

  @Override
  protected CloudConnector createEditorModel(OperationModel componentModel) {
    return new CloudConnector();
  }

  @Override
  protected void doProcess(final CloudConnector cloudConnector,
                           final AttributeCategory attributeCategory,
                           final OperationModel operationModel,
                           final Context context,
                           final DslElementSyntax dslElementSyntax) {
    // The lookup is keyed by the connector's local id, which therefore has to be set before
    // doProcess runs.
    final Optional<List<String>> associatedConfigs = context.getAssociatedConfigs(cloudConnector.getLocalId());

    final Group basicSettings = new Group();
    basicSettings.setId(context.getNamespace().getPrefix() + "ConnectorGeneric");
    basicSettings.setCaption("Basic Settings");
    // With one operation and no configs the group is omitted; with several operations it is shown
    // even when it ends up holding no reference.
    if (context.getTotalOperations() > 1 ||
        associatedConfigs.isPresent() && !associatedConfigs.get().isEmpty()) {
      attributeCategory.getChildElements().add(basicSettings);
    }

    // A present but empty config list is handled the same as no list, falling through to the
    // external library settings.
    if (associatedConfigs.isPresent() && !associatedConfigs.get().isEmpty()) {
      final GlobalRef globalRefEditor =
          GlobalRefFactory.createGlobalRefEditor(context, associatedConfigs.get(), context.hasConnectionProviders());

      // We use the required value from the model.
      operationModel.getAllParameterModels().stream()
          .filter(x -> "config-ref".equals(x.getName())).findFirst()
          .ifPresent(parameter -> globalRefEditor.setRequired(parameter.isRequired()));

      basicSettings.getChildElements().add(globalRefEditor);
    } else {
      EditorGeneratorUtils.configureExternalLibraries(context.getModel().getExternalLibraryModels(), () -> attributeCategory);
    }

    cloudConnector.setExtendsElement("http://www.garletia.org/schema/mule/core/abstractOperatorType");

    cloudConnector.setMetaData(MetaDataBehaviour.STATIC);
  }

  @Override
  protected void addToContext(CloudConnector editorElement, OperationModel componentModel, Context context) {
    context.addOperation(editorElement);
  }

}
