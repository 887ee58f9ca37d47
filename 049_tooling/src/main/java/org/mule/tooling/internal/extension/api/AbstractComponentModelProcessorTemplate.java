/*
 * Specializes the processor template for ComponentModel, reading the name, parameter groups,
 * stereotype and error models directly from the component. The component name is also the key
 * accept uses to avoid building a component twice. Specific editor properties are limited to the
 * metadata category and the list of error types.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.ErrorModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.contribution.ErrorType;
import org.mule.tooling.extension.api.generation.Context;

public abstract class AbstractComponentModelProcessorTemplate<T extends ComponentModel, U extends AbstractContributionEditorElement>
    extends AbstractBaseProcessorTemplate<T, U> {

  /**
   * A category name arriving as "SoapInvoke" is stored on the editor as "InvokeOperationCategory"
   * instead; every other name is copied unchanged.
   */
  private final static String WRONG_SOAP_METADATA_CATEGORY_VALUE = "SoapInvoke";
  private final static String ACTUAL_SOAP_METADATA_CATEGORY_VALUE = "InvokeOperationCategory";

  @Override
  protected Set<ErrorModel> getErrorModels(T componentModel) {
    return componentModel.getErrorModels();
  }

  @Override
  protected String getNameFrom(T componentModel) {
    return componentModel.getName();
  }

  @Override
  protected List<ParameterGroupModel> getParameterGroupModelsFrom(T componentModel) {
    return componentModel.getParameterGroupModels();
  }

  @Override
  protected void configureEditorCommonValues(U editorElement, T componentModel, Context context,
                                             DslElementSyntax dslElementSyntax) {
    EditorGeneratorUtils.setCommonValues(context.getModuleId(), editorElement, componentModel, context, dslElementSyntax);
  }

  @Override
  protected StereotypeModel getStereotypeFrom(T componentModel) {
    return componentModel.getStereotype();
  }

  @Override
  protected void configureSpecificEditorProperties(T componentModel, U editorElement) {
    configureMetadataCateogryIfRequired(componentModel, editorElement);
    configureErrorTypes(componentModel, editorElement);
  }

  /**
   * Runs only when a subclass supplies a metadata key id model, and only when its category name is
   * enabled.
   */
  private void configureMetadataCateogryIfRequired(T componentModel, U editorElement) {
    getMetadataKeyIdModel(componentModel)
                                         .ifPresent(metadataKeyIdModel -> {
                                           metadataKeyIdModel.getCategoryName().ifEnabled(category -> {
                                             if (WRONG_SOAP_METADATA_CATEGORY_VALUE.equals(category)) {
                                               editorElement.setCategories(ACTUAL_SOAP_METADATA_CATEGORY_VALUE);
                                             } else {
                                               editorElement.setCategories(category);
                                             }
                                           });
                                         });
  }

  /**
   * An empty set leaves the editor's error types untouched. Otherwise errors explicitly marked not
   * handleable are dropped, a missing flag counts as handleable, and the rest are ordered by type
   * name, so CONNECTIVITY comes before RETRY_EXHAUSTED before each is turned into a namespace and
   * type pair.
   */
  private void configureErrorTypes(T componentModel, U editorElement) {
    Set<ErrorModel> errorModels = getErrorModels(componentModel);
    if (!errorModels.isEmpty()) {
      editorElement.setErrorTypes(errorModels
          .stream()
          .filter(x -> x.getHandleable().orElse(true))
          .sorted((x, y) -> x.getType().compareTo(y.getType()))
          .map(e -> new ErrorType(e.getNamespace(), e.getType()))
          .collect(Collectors.toList()));
    }
  }
}
