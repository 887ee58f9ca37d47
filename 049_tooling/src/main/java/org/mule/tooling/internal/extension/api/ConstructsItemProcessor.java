/*
 * Builds editor elements for an extension's constructs, choosing a splitter or a container shape
 * for each construct and handing each template step to the matching delegate processor. The choice
 * is made once in createEditorModel, from whether any nested component is a route. Every later
 * step dispatches on the runtime type of the created element, so each delegate only receives
 * elements of its own kind. Finished elements are registered in the Context through addOperation.
 */
package org.mule.tooling.internal.extension.api;

import java.util.List;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModelVisitor;
import org.mule.tooling.client.api.extension.model.nested.NestedRouteModel;
import org.mule.tooling.editor.model.EditorElementVisitorAdapter;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.contribution.Container;
import org.mule.tooling.editor.model.contribution.Splitter;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.utils.ObjectHolder;

public class ConstructsItemProcessor
        extends AbstractComponentModelProcessorTemplate<ConstructModel, AbstractContributionEditorElement> {

    /**
     * Both delegates are created once per processor instance and reused for every construct.
     */
    private NestableContainerItemProcessor containerDelegate = new NestableContainerItemProcessor();
    private NestableSplitterItemProcessor splitterDelegate = new NestableSplitterItemProcessor();

    @Override
    protected List<ConstructModel> getModelRootElements(ExtensionModel extensionModel) {
        // Only the constructs returned by getNotAppConfigConstructs are processed.
        return EditorGeneratorUtils.getNotAppConfigConstructs(extensionModel.getConstructModels());
    }

    @Override
    protected DslElementSyntax resolveDslElementSyntax(DslSyntaxResolver resolver, ConstructModel componentModel) {
        return resolver.resolve(componentModel);
    }

    @Override
    protected AbstractContributionEditorElement createEditorModel(ConstructModel componentModel) {
        // Any route among the nested components makes the whole construct a splitter; an empty
        // nested list gives a container.
        if (hasRouteComponents(componentModel.getNestedComponents())) {
            return splitterDelegate.createEditorModel(componentModel);
        } else {
            return containerDelegate.createEditorModel(componentModel);
        }
    }

    private boolean hasRouteComponents(List<? extends NestableElementModel> nestableComponents) {
        // The result lives in a holder because the anonymous visitor cannot assign a local
        // variable. Once set to true it is never reset, and all components are still visited.
        ObjectHolder<Boolean> hasRoutes = new ObjectHolder<>(false);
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
    protected void doProcess(AbstractContributionEditorElement editorElement, AttributeCategory attributeCategory,
                             ConstructModel componentModel, Context context, DslElementSyntax dslElementSyntax) {
        // Anything that is not a Container is cast to Splitter, so an element of any other type
        // would throw ClassCastException here.
        if (editorElement instanceof Container) {
            containerDelegate.doProcess((Container) editorElement, attributeCategory, componentModel, context, dslElementSyntax);
        } else {
            splitterDelegate.doProcess((Splitter) editorElement, attributeCategory, componentModel, context, dslElementSyntax);
        }
    }

    @Override
    protected void processParameters(AbstractContributionEditorElement editorElement, ConstructModel componentModel,
                                     Context context, DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrder,
                                     List<String> processedItems) {
        // Dispatches by visitor rather than instanceof, handing the delegate the same xmlOrder
        // supplier and processedItems list it received.
        editorElement.accept(new EditorElementVisitorAdapter() {

            @Override
            public void visit(Container container) {
                containerDelegate.processParameters(container, componentModel, context, dslElementSyntax, xmlOrder, processedItems);
            }

            public void visit(Splitter container) {
                splitterDelegate.processParameters(container, componentModel, context, dslElementSyntax, xmlOrder, processedItems);
            };
        });
    }

    @Override
    protected void addToContext(AbstractContributionEditorElement editorElement, ConstructModel componentModel, Context context) {
        // Constructs are registered through the operation entry of the Context.
        context.addOperation(editorElement);
    }

    @Override
    protected void processNestableElements(AbstractContributionEditorElement editorElement, ConstructModel componentModel,
                                           Context context, DslElementSyntax dslElementSyntax, XmlOrderSupplier xmlOrder) {
        // Same visitor dispatch as processParameters, so nested elements are processed by the
        // delegate that created the element.
        editorElement.accept(new EditorElementVisitorAdapter() {

            @Override
            public void visit(Container container) {
                containerDelegate.processNestableElements(container, componentModel, context, dslElementSyntax, xmlOrder);
            }

            @Override
            public void visit(Splitter splitter) {
                splitterDelegate.processNestableElements(splitter, componentModel, context, dslElementSyntax, xmlOrder);
            }
        });
    }

}
