/*
 * Turns each operation of an extension, and of its configurations, into an editor element through
 * the hooks of AbstractComponentModelProcessorTemplate. The element kind is chosen from the
 * operation's shape. Later hooks recover the kind by visiting the created element and hand the
 * work to the delegate processor for that kind. Container and splitter elements get attribute
 * processing and nestable-element processing from their delegates, while cloud connector elements
 * get only attribute processing. Each resulting element is recorded in the Context as an
 * operation.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModelVisitor;
import org.mule.tooling.client.api.extension.model.nested.NestedRouteModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.editor.model.EditorElementVisitorAdapter;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.contribution.CloudConnector;
import org.mule.tooling.editor.model.contribution.Container;
import org.mule.tooling.editor.model.contribution.Splitter;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.utils.ObjectHolder;

public class OperationItemProcessor extends AbstractComponentModelProcessorTemplate<OperationModel, AbstractContributionEditorElement> {

    /**
     * Delegates are created once per processor and reused for every operation; this class calls
     * only their createEditorModel, doProcess and processNestableElements.
     */
    private final NestableContainerItemProcessor delegate = new NestableContainerItemProcessor();
    private final NestableSplitterItemProcessor splitterDelegate = new NestableSplitterItemProcessor();
    private final CloudConnectorItemProcessor cloudConnectorDelegate = new CloudConnectorItemProcessor();

    private boolean hasNestedComponents(OperationModel operationModel) {
        return !operationModel.getNestedComponents().isEmpty();
    }

    @Override
    protected List<OperationModel> getModelRootElements(ExtensionModel extensionModel) {
        return extensionModel.getOperationModels();
    }

    @Override
    protected List<OperationModel> getModelConfigurationElements(ConfigurationModel extensionModel) {
        return extensionModel.getOperationModels();
    }

    @Override
    protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, OperationModel operationModel) {
        return resolver.resolve(operationModel);
    }

    @Override
    protected AbstractContributionEditorElement createEditorModel(OperationModel componentModel) {
        // Order matters: a flow-stereotyped operation becomes a Container even if it has routes.
        // Otherwise, nested components with at least one route give a Splitter, nested components
        // without routes give a Container, and an operation with no nested components gives a
        // CloudConnector.
        if (componentModel.getStereotype().isFlow()) {
            return delegate.createEditorModel(componentModel);
        }
        if (hasNestedComponents(componentModel)) {
            if (hasRouteComponents(componentModel.getNestedComponents())) {
                return splitterDelegate.createEditorModel(componentModel);
            }
            return delegate.createEditorModel(componentModel);
        }
        return cloudConnectorDelegate.createEditorModel(componentModel);
    }

    /**
     * Visits every nested model and flags the result as soon as any of them is a route. The holder
     * lets the anonymous visitor write a value the enclosing method reads back. An empty list
     * returns false.
     */
    private boolean hasRouteComponents(List<? extends NestableElementModel> nestableComponents) {
        final ObjectHolder<Boolean> hasRoutes = new ObjectHolder<>(false);

        NestableElementModelVisitor visitor = new NestableElementModelVisitorAdapter() {
            @Override
            public void visit(NestedRouteModel route) {
                hasRoutes.set(true);
            }
        };

        nestableComponents.forEach(nested -> nested.accept(visitor));

        return hasRoutes.get();
    }

    @Override
    protected void doProcess(final AbstractContributionEditorElement editorElement, final AttributeCategory attributeCategory,
                             final OperationModel operationModel, final Context context, final DslElementSyntax dslElementSyntax) {

        // The visitor dispatches on the element's runtime type to the matching delegate, so the
        // element must be one of the kinds createEditorModel produced for the right delegate to
        // run.
        editorElement.accept(new EditorElementVisitorAdapter() {
            public void visit(Container container) {
                delegate.doProcess(container, attributeCategory, operationModel, context, dslElementSyntax);
            }

            public void visit(CloudConnector container) {
                cloudConnectorDelegate.doProcess(container, attributeCategory, operationModel, context, dslElementSyntax);
            }

            public void visit(Splitter container) {
                splitterDelegate.doProcess(container, attributeCategory, operationModel, context, dslElementSyntax);
            }
        });
    }

    @Override
    protected void addToContext(AbstractContributionEditorElement editorElement, OperationModel operationModel, Context context) {
        // Each element built here is registered with the Context through addOperation.
        context.addOperation(editorElement);
    }

    @Override
    protected Optional<MetadataKeyIdModel> getMetadataKeyIdModel(OperationModel componentModel) {
        return componentModel.getMetadataKeyIdModel();
    }

    @Override
    protected void processNestableElements(AbstractContributionEditorElement editorElement, OperationModel componentModel,
                                           Context context, DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrder) {
        // There is no CloudConnector case, so operations without nested components add no nestable
        // elements; xmlOrder is passed unchanged to the delegate.
        editorElement.accept(new EditorElementVisitorAdapter() {
            public void visit(Container container) {
                delegate.processNestableElements(container, componentModel, context, dslElementSyntax, xmlOrder);
            }

            public void visit(Splitter container) {
                splitterDelegate.processNestableElements(container, componentModel, context, dslElementSyntax, xmlOrder);
            }
        });
    }
}
