/*
 * A template that turns the components of an extension model into editor elements, as a consumer
 * of a generation Context. accept first handles the elements that sit at the model root, then the
 * elements of each configuration. Each distinct name is built only once; when a name repeats, the
 * editor already registered in the context is fetched and only post-processed again for that
 * configuration. Building one editor follows a fixed sequence in process: stereotype, common
 * values, specific properties, exclusive-parameter alternatives, a General tab, parameters, nested
 * elements, cleanup, caption sorting and registration. Subclasses supply the model-specific parts
 * through the abstract and overridable hooks.
 */
package org.mule.tooling.internal.extension.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ErrorModel;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.Alternative;
import org.mule.tooling.editor.model.RequiredSetAlternatives;
import org.mule.tooling.editor.model.contribution.global.AbstractGlobalElement;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.mule.parameters.ParametersUtils;

public abstract class AbstractBaseProcessorTemplate<T, U extends AbstractContributionEditorElement>
    implements Consumer<Context> {

  @Override
  public void accept(Context context) {
    // Holds names of components already turned into editors, so a component reachable from the
    // root and from one or more configurations is built only once.
    HashSet<String> processedItem = new HashSet<>();
    DslSyntaxResolver resolver = context.getResolver();
    // With the default empty hooks nothing is generated, so a subclass has to override at least
    // one of the two element getters.
    getModelRootElements(context.getModel())
        .forEach(operationModel -> {
          DslElementSyntax dslElementSyntax = resolveDslElementSyntax(resolver, operationModel);
          U editor = process(operationModel, context, dslElementSyntax);
          postProcessModelRootElement(operationModel, editor, context, dslElementSyntax);
          processedItem.add(getNameFrom(operationModel));
        });

    context.getModel().getConfigurationModels()
        .forEach(config -> {
          getModelConfigurationElements(config).forEach(operationModel -> {
            DslElementSyntax dslElementSyntax = resolveDslElementSyntax(resolver, operationModel);
            // Only the first occurrence of a name is built; the lookup in the other branch relies
            // on addToContext having registered that editor under the DSL element name.
            if (!processedItem.contains(getNameFrom(operationModel))) {
              U editor = process(operationModel, context, dslElementSyntax);
              postProcessModelConfigurationElement(operationModel, config, editor, context, dslElementSyntax);
              processedItem.add(getNameFrom(operationModel));
            } else {
              // Unchecked cast of whatever the context holds under the element name;
              // postProcessModelConfigurationElement still runs once for each configuration that
              // lists the component.
              U editor = (U) context.getElementByLocalId(dslElementSyntax.getElementName());
              postProcessModelConfigurationElement(operationModel, config, editor, context, dslElementSyntax);
            }
          });
        });

  }

  protected List<T> getModelRootElements(ExtensionModel extensionModel) {
    return Collections.emptyList();
  }

  protected List<T> getModelConfigurationElements(ConfigurationModel config) {
    return Collections.emptyList();
  }

  protected void postProcessModelRootElement(
                                             T operationModel,
                                             U editorElement,
                                             Context context,
                                             DslElementSyntax dslElementSyntax) {
    // Do nothing by default
  }

  protected void postProcessModelConfigurationElement(
                                                      T operationModel,
                                                      ConfigurationModel config,
                                                      U editorElement,
                                                      Context context,
                                                      DslElementSyntax dslElementSyntax) {
    // Do nothing by default
  }

  protected abstract String getNameFrom(T componentModel);

  protected abstract DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, T componentModel);

  /**
   * Order matters: the General tab is added before doProcess and parameter processing so they can
   * place attributes in it, it is removed afterwards only if still empty, and sorting happens
   * before the editor is registered in the context.
   */
  private U process(T componentModel, Context context,
                    DslElementSyntax dslElementSyntax) {
    U editorElement = createEditorModel(componentModel);
    this.configureStereotype(componentModel, editorElement);
    this.configureEditorCommonValues(editorElement, componentModel, context, dslElementSyntax);
    this.configureSpecificEditorProperties(componentModel, editorElement);
    this.configureRequiredSetAlternativesIfRequired(getParameterGroupModelsFrom(componentModel), editorElement);
    AttributeCategory attributeCategory = EditorGeneratorUtils.createGeneralTab();
    editorElement.getChildElements().add(attributeCategory);
    this.doProcess(editorElement, attributeCategory, componentModel, context, dslElementSyntax);
    // A fresh order supplier per editor, shared by parameters, post-processing and nested
    // elements.
    XmlOrderSupplier xmlOrder = new XmlOrderSupplier();

    // Collects names of parameters whose group is hidden from the DSL, filled while parameters are
    // processed and then handed to postProcessParameters.
    List<String> processedParameters = new ArrayList<>();
    processParameters(editorElement, componentModel, context, dslElementSyntax, xmlOrder, processedParameters);
    postProcessParameters(editorElement, componentModel, context, dslElementSyntax, xmlOrder, processedParameters);
    processNestableElements(editorElement, componentModel, context, dslElementSyntax, xmlOrder);
    removeGeneralTabIfEmpty(editorElement, attributeCategory);
    EditorGeneratorUtils.sortElementsByCaption(editorElement.getChildElements());
    this.addToContext(editorElement, componentModel, context);
    return editorElement;
  }

  /**
   * Keeps the editor free of an empty General tab when no step placed anything in it.
   */
  private void removeGeneralTabIfEmpty(U editorElement, AttributeCategory attributeCategory) {
    if (attributeCategory.getChildElements().isEmpty()) {
      editorElement.getChildElements().remove(attributeCategory);
    }
  }

  private void configureStereotype(T componentModel, U editorElement) {
    StereotypeModel stereotypeFrom = getStereotypeFrom(componentModel);
    if (stereotypeFrom != null) {
      this.addStereotypeInformation(editorElement, stereotypeFrom);
    }
  }


  protected void processParameters(U editorElement, T componentModel, Context context,
                                   DslElementSyntax dslElementSyntax,
                                   XmlOrderSupplier xmlOrderSupplier, List<String> processedParameters) {
    // Each group is processed and then checked for hidden parameters before the next group is
    // handled.
    getParameterGroupModelsFrom(componentModel)
        .forEach(parameterGroup -> {
          processParameterGroup(editorElement, context, dslElementSyntax, xmlOrderSupplier, parameterGroup);
          postProcessParameterGroup(context, dslElementSyntax, xmlOrderSupplier, parameterGroup, processedParameters);
        });
  }


  protected void processParameterGroup(U editorElement, Context context,
                                       DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrderSupplier,
                                       org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroup) {
    // Tells the parameter processor whether the editor is a global element.
    boolean isGlobalElement = editorElement instanceof AbstractGlobalElement;
    ParameterModelProcessor.getInstance()
        .processParameterGroup(dslElementSyntax.getChild(parameterGroup.getName()), editorElement.getLocalId(),
                               ParametersUtils.buildGroupName(parameterGroup), editorElement.getChildElements(),
                               parameterGroup, context,
                               xmlOrderSupplier, dslElementSyntax, isGlobalElement);

  }

  private void postProcessParameterGroup(Context context,
                                         DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrderSupplier,
                                         ParameterGroupModel parameterGroup, List<String> processedParameters) {
    // Records every parameter of a group that is not shown in the DSL.
    if (!parameterGroup.isShowInDsl()) {
      parameterGroup.getParameterModels().stream().map(ParameterModel::getName)
          .forEach(processedParameters::add);
    }
  }

  /**
   * One alternatives element is added per group that has exclusive parameter sets, holding the
   * names from all of that group's sets. The required flag is overwritten by each set in turn, so
   * sets {a,b} with one required and {c,d} without give one element listing a, b, c, d with
   * required false.
   */
  protected void configureRequiredSetAlternativesIfRequired(List<ParameterGroupModel> parameterModelGroups,
                                                            U editorElement) {
    parameterModelGroups
        .forEach(parameterGroup -> {
          if (parameterGroup.getExclusiveParametersModels() != null
              && !parameterGroup.getExclusiveParametersModels().isEmpty()) {
            RequiredSetAlternatives alternatives = new RequiredSetAlternatives();
            parameterGroup.getExclusiveParametersModels().forEach(model -> {
              alternatives.setExclusive(true);
              alternatives.setRequired(model.isOneRequired());
              model.getExclusiveParameterNames().forEach(value -> {
                Alternative alternative = new Alternative();
                alternative.setValue(value);
                alternatives.getAlternatives().add(alternative);
              });
            });
            editorElement.getChildElements().add(alternatives);
          }
        });
  }

  protected void postProcessParameters(U editorElement, T componentModel, Context context,
                                       DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrder,
                                       List<String> processedParameters) {
    // Override if needed
  }

  protected abstract void configureEditorCommonValues(U editorElement, T componentModel, Context context,
                                                      DslElementSyntax dslElementSyntax);

  protected abstract void configureSpecificEditorProperties(T componentModel, U editorElement);

  protected abstract List<ParameterGroupModel> getParameterGroupModelsFrom(T componentModel);

  protected void processNestableElements(U editorElement, T componentModel, Context context,
                                         DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrder) {
    // Override if needed
  }

  protected abstract StereotypeModel getStereotypeFrom(T componentModel);

  private void addStereotypeInformation(U editorElement, StereotypeModel stereotypeModel) {
    Stereotype stereotype = toStereotype(stereotypeModel);
    editorElement.setStereotype(stereotype);
  }

  /**
   * Recurses up the parent chain, so a stereotype with two ancestors becomes three nested
   * Stereotype objects.
   */
  protected Stereotype toStereotype(StereotypeModel stereotypeModel) {
    Stereotype stereotype = new Stereotype();
    stereotype.setType(stereotypeModel.getType());
    stereotype.setNamespace(stereotypeModel.getNamespace());
    stereotypeModel.getParent().ifPresent(parent -> {
      Stereotype parentStereotype = toStereotype(parent);
      stereotype.setParent(parentStereotype);
    });
    return stereotype;
  }

  /**
   * Defaults to no errors; subclasses override this to expose the component's error models.
   */
  protected Set<ErrorModel> getErrorModels(T componentModel) {
    return Collections.emptySet();
  }

  /**
   * Defaults to empty, so no metadata category is set unless a subclass overrides this.
   */
  protected Optional<MetadataKeyIdModel> getMetadataKeyIdModel(T componentModel) {
    return Optional.empty();
  }

  /**
   * Must return a new editor; process fills in its children, and the element is registered in the
   * context only at the end of process.
   */
  protected abstract U createEditorModel(T componentModel);

  protected abstract void doProcess(U editorElement, AttributeCategory attributeCategory,
                                    T componentModel, Context context,
                                    DslElementSyntax dslElementSyntax);

  /**
   * Must register the editor so it can be found by its DSL element name, which accept uses for
   * components that repeat across configurations.
   */
  protected abstract void addToContext(U editorElement, T componentModel, Context context);

}
