/*
 * Fills in editor elements for operations and constructs that can hold nested content, as hooks of
 * the component-model template it extends. The DSL syntax is resolved per model kind. doProcess
 * adds the basic settings group with a config reference, or else the external library settings.
 * processNestableElements walks each nested model with a visitor: components and chains become
 * containers, and routes become route references. Routes are looked up in the shared Context by
 * element name and built and registered only on first use, so nested routes with the same element
 * name share one Route.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModelVisitor;
import org.mule.tooling.client.api.extension.model.nested.NestedChainModel;
import org.mule.tooling.client.api.extension.model.nested.NestedComponentModel;
import org.mule.tooling.client.api.extension.model.nested.NestedRouteModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.editor.model.MetaDataBehaviour;
import org.mule.tooling.editor.model.contribution.AbstractContainer;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.contribution.GraphicalContainer;
import org.mule.tooling.editor.model.contribution.NestedContainer;
import org.mule.tooling.editor.model.contribution.Route;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.LabelElement;
import org.mule.tooling.editor.model.element.RouteElement;
import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.mule.parameters.ParametersUtils;

/**
 * Abstract processor for nestable models, like {@link OperationModel}&{@link ConstructModel}.
 */
public abstract class AbstractNestableItemProcessor<T extends AbstractContributionEditorElement>
    extends AbstractComponentModelProcessorTemplate<ComponentModel, T> {

  /**
   * Caption of the label placed in a route's general tab when the route model has no parameter
   * groups.
   */
  private static final String NO_CONFIGURATION_REQUIRED_MESSAGE = "No configuration required.";

  /**
   * Only OperationModel and ConstructModel have a resolver overload here; any other ComponentModel
   * subtype fails fast with IllegalArgumentException instead of yielding an element without
   * syntax.
   */
  @Override
  protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, ComponentModel componentModel) {
    if (componentModel instanceof OperationModel) {
      return resolver.resolve((OperationModel) componentModel);
    }
    if (componentModel instanceof ConstructModel) {
      return resolver.resolve((ConstructModel) componentModel);
    }
    throw new IllegalArgumentException("Don't know how to process [" + componentModel.getClass().getName()
        + "]. The should be no element of this type when generating.");
  }

  @Override
  protected void doProcess(T editorElement,
                           AttributeCategory attributeCategory,
                           ComponentModel componentModel,
                           Context context,
                           DslElementSyntax dslElementSyntax) {
    // Every nestable element extends the core abstract operator type and gets static metadata
    // behaviour, whatever its configs.
    editorElement.setExtendsElement("http://www.garletia.org/schema/mule/core/abstractOperatorType");
    editorElement.setMetaData(MetaDataBehaviour.STATIC);

    // The config lookup is keyed by the element's local id, so that id has to be set on the
    // element by the time doProcess runs.
    Optional<List<String>> associatedConfigs = context.getAssociatedConfigs(editorElement.getLocalId());

    Group basicSettings = new Group();
    basicSettings.setId(context.getNamespace().getPrefix() + "ConnectorGeneric");
    basicSettings.setCaption("Basic Settings");
    // The group is shown when there is more than one operation or at least one associated config;
    // a single operation with an absent or empty config list leaves it out of the category.
    if (context.getTotalOperations() > 1 ||
        associatedConfigs.isPresent() && !associatedConfigs.get().isEmpty()) {
      attributeCategory.getChildElements().add(basicSettings);
    }

    if (associatedConfigs.isPresent() && !associatedConfigs.get().isEmpty()) {
      final GlobalRef createGlobalRefEditor =
          GlobalRefFactory.createGlobalRefEditor(context, associatedConfigs.get(), context.hasConnectionProviders());

      // The reference's required flag mirrors the model's config-ref parameter; when the model has
      // no such parameter the factory's setting stays.
      componentModel.getAllParameterModels().stream()
          .filter(x -> "config-ref".equals(x.getName())).findFirst()
          .ifPresent(parameter -> createGlobalRefEditor.setRequired(parameter.isRequired()));

      basicSettings.getChildElements().add(createGlobalRefEditor);
    } else {
      // Without associated configs there is no config reference to add, so the external library
      // settings go straight into the attribute category.
      EditorGeneratorUtils.configureExternalLibraries(context.getModel().getExternalLibraryModels(), () -> attributeCategory);
    }
  }

  @Override
  protected void processNestableElements(final AbstractContributionEditorElement editorElement, final ComponentModel operationModel,
                                         final Context context, final DslElementSyntax dslElementSyntax,
                                         final XmlOrderSupplier xmlOrder) {
    // One visitor handles every nested model of the component; the shared xmlOrder supplier hands
    // each generated child the next order value in visiting order.
    final NestableElementModelVisitor visitor = new NestableElementModelVisitor() {

      @Override
      public void visit(final NestedComponentModel nestedComponentModel) {
        // take this value to determine what sort of editor will be displayed
        final boolean isErrorHandler = isErrorHandlerStereotype(nestedComponentModel.getAllowedStereotypes());
        // Error-handler content gets a NestedContainer restricted to the exceptions category;
        // anything else gets a GraphicalContainer with no accept filter.
        final AbstractContainer containerElement = isErrorHandler ? new NestedContainer() : new GraphicalContainer();

        containerElement.setRowNumber(1);
        // The local id is the lower-cased name with spaces turned into hyphens, e.g. "On Error"
        // becomes "on-error".
        containerElement.setLocalId(nestedComponentModel.getName().toLowerCase().replace(" ", "-"));

        if (isErrorHandler) {
          containerElement.setAcceptsElements("category:org.mule.tooling.ui.modules.core.exceptions");
        }

        containerElement.setShowsResponse(false);

        final DisplayModel displayModel = nestedComponentModel.getDisplayModel();

        // The display name wins when a display model exists; otherwise a caption is derived from
        // the raw model name.
        containerElement.setPrompt(displayModel != null
            ? displayModel.getDisplayName()
            : EditorGeneratorUtils.getCaption(nestedComponentModel.getName()));
        containerElement.setXmlOrder(xmlOrder.getNextXmlOrder());
        // Blank descriptions are skipped, leaving the container's description unset.
        if (StringUtils.isNotBlank(nestedComponentModel.getDescription())) {
          containerElement.setDescription(nestedComponentModel.getDescription());
        }
        containerElement.setContributesToPath(true);
        // The path expression is derived from the allowed stereotypes, and the stereotypes are
        // copied in sorted order so the output does not depend on the model's collection order.
        containerElement.setPathExpression(MulePathUtils.getPathExpressionFor(nestedComponentModel.getAllowedStereotypes()));

        containerElement.getAllowedStereotypes()
            .addAll(nestedComponentModel.getAllowedStereotypes().stream().sorted().map(s -> toStereotype(s))
                .collect(Collectors.toList()));
        editorElement.getChildElements().add(containerElement);
      }

      @Override

      public void visit(final NestedChainModel nestedChainModel) {
        // take this value to determine what sort of editor will be displayed
        final boolean isErrorHandler = isErrorHandlerStereotype(nestedChainModel.getAllowedStereotypes());

        // Same rules as the nested-component case, except that no row number is set on this
        // container.
        final AbstractContainer containerElement = isErrorHandler ? new NestedContainer() : new GraphicalContainer();

        containerElement.setLocalId(nestedChainModel.getName().toLowerCase().replace(" ", "-"));

        if (isErrorHandler) {
          containerElement.setAcceptsElements("category:org.mule.tooling.ui.modules.core.exceptions");
        }

        containerElement.setShowsResponse(false);

        final DisplayModel displayModel = nestedChainModel.getDisplayModel();

        containerElement.setPrompt(displayModel != null
            ? displayModel.getDisplayName()
            : EditorGeneratorUtils.getCaption(nestedChainModel.getName()));
        containerElement.setXmlOrder(xmlOrder.getNextXmlOrder());
        if (StringUtils.isNotBlank(nestedChainModel.getDescription())) {
          containerElement.setDescription(nestedChainModel.getDescription());
        }
        containerElement.setContributesToPath(true);
        final String pathExpressionFor = MulePathUtils.getPathExpressionFor(nestedChainModel.getAllowedStereotypes());
        containerElement.setPathExpression(pathExpressionFor);

        containerElement.getAllowedStereotypes()
            .addAll(nestedChainModel.getAllowedStereotypes().stream().sorted().map(s -> toStereotype(s)).collect(Collectors.toList()));
        editorElement.getChildElements().add(containerElement);
      }

      @Override

      public void visit(final NestedRouteModel nestedRouteModel) {
        final RouteElement container = new RouteElement();
        // A route with minOccurs above zero is required; with zero the required flag is left
        // untouched.
        if (nestedRouteModel.getMinOccurs() > 0) {
          container.setRequired(true);
        }
        // An absent maxOccurs falls back to a maximum of one occurrence.
        container.setMaxOccurrence(nestedRouteModel.getMaxOccurs().orElse(1));
        // The reference points at the shared Route definition: its name is the route's local id
        // qualified by the namespace URL, and its own local id adds "-ref", e.g. route "when"
        // gives "when-ref".
        final Route route = getOrCreateRoute(context, nestedRouteModel, dslElementSyntax);
        container.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), route.getLocalId()));
        container.setLocalId(route.getLocalId() + "-ref");
        final DisplayModel displayModel = nestedRouteModel.getDisplayModel();
        container.setCaption(displayModel != null
            ? displayModel.getDisplayName()
            : EditorGeneratorUtils.getCaption(nestedRouteModel.getName()));
        if (StringUtils.isNotBlank(nestedRouteModel.getDescription())) {
          container.setDescription(nestedRouteModel.getDescription());
        }

        container.setXmlOrder(xmlOrder.getNextXmlOrder());

        container.setContributesToPath(true);
        nestedRouteModel.getChildComponents();
        // Processors of each route instance are addressed by the child's index within the path
        // expression.
        container.setPathExpression("route/${childIndex}/processors");
        editorElement.getChildElements().add(container);
      }

    };
    // Nested models are visited in the order the component returns them, and that order fixes
    // their xml order values.
    operationModel.getNestedComponents().forEach(nested -> nested.accept(visitor));
  }

  /**
   * Only the first stereotype the collection yields decides; an empty collection is never treated
   * as an error handler.
   */
  private boolean isErrorHandlerStereotype(final Collection<StereotypeModel> allowedStereotypes) {
    return allowedStereotypes.isEmpty() ? false
        : allowedStereotypes
            .stream()
            .findFirst()
            .map(MulePathUtils::isErrorHandler).orElse(false);
  }

  @Override
  protected void addToContext(AbstractContributionEditorElement editorElement, ComponentModel componentModel, Context context) {
    // Nestable elements join the context's operation list, the same way plain operations do.
    context.addOperation(editorElement);
  }

  /**
   * Obtains the route for the given {@link NestedRouteModel}, creating it and registering it in the context when not
   * already present.
   */
  private Route getOrCreateRoute(final Context context, final NestedRouteModel nestedRouteModel,
                                 final DslElementSyntax dslElementSyntax) {
    // The route's syntax must be a child of the parent's syntax under the route name, else
    // IllegalStateException; its element name is the key for the route cache in the context.
    final DslElementSyntax routeDsl = dslElementSyntax.getChild(nestedRouteModel.getName())
        .orElseThrow(() -> new IllegalStateException("NestedRouteModel should have an DslElementSyntax"));
    Route route = context.getRoute(routeDsl.getElementName());
    // Only the first request for a given element name builds the Route; later ones reuse the
    // registered instance, so its settings come from the first NestedRouteModel seen.
    if (route == null) {
      final Route newRoute = new Route();
      newRoute.setLocalId(routeDsl.getElementName());
      EditorGeneratorUtils.setIcons(context.getModuleId(), newRoute, context.getNamespace());

      // A fresh supplier numbers the route's own parameters independently of the parent element's
      // order.
      XmlOrderSupplier xmlOrder = new XmlOrderSupplier();

      nestedRouteModel.getParameterGroupModels()
          .forEach(parameterGroup -> ParameterModelProcessor.getInstance().processParameterGroup(
                                                                         dslElementSyntax
                                                                             .getChild(parameterGroup.getName()),
                                                                         newRoute
                                                                             .getLocalId(),
                                                                         ParametersUtils
                                                                             .buildGroupName(parameterGroup),
                                                                         newRoute
                                                                             .getChildElements(),
                                                                         parameterGroup,
                                                                         context,
                                                                         xmlOrder,
                                                                         routeDsl,
                                                                         false));

      // this is done just in case when the model of the route does not contain any ParameterGroupModel
      if (nestedRouteModel.getParameterGroupModels().isEmpty()) {
        // Without parameter groups the route still gets a general tab holding a group with a
        // single label, so its editor is never empty.
        final AttributeCategory attributeCategory = EditorGeneratorUtils.createGeneralTab();
        newRoute.getChildElements().add(attributeCategory);
        final Group generalGroup = EditorGeneratorUtils.createGeneralGroup();
        final LabelElement noConfigurationRequired = new LabelElement();
        noConfigurationRequired.setCaption(NO_CONFIGURATION_REQUIRED_MESSAGE);
        generalGroup.getChildElements().add(noConfigurationRequired);
        attributeCategory.getChildElements().add(generalGroup);
      }

      // Only the first child component is examined, and get(0) throws on an empty list; a chain
      // child gives the route its sorted allowed stereotypes, while route or component children
      // leave them unset.
      final NestableElementModel nestableElementModel = nestedRouteModel.getChildComponents().get(0);
      nestableElementModel.accept(new NestableElementModelVisitor() {

        @Override
        public void visit(NestedRouteModel nestedChainModel) {}

        @Override
        public void visit(NestedChainModel nestedChainModel) {
          newRoute.setAllowedStereotypes(nestedChainModel.getAllowedStereotypes().stream().sorted()
              .map(s -> toStereotype(s)).collect(Collectors.toList()));
        }

        @Override
        public void visit(NestedComponentModel nestedComponentModel) {}
      });
      // Registering before returning lets later lookups of the same element name find this Route.
      context.addRoute(newRoute);
      route = newRoute;
    }
    return route;
  }

}
