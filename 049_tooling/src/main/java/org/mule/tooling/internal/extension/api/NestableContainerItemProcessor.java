/*
 * Configures the container editor element used for components that wrap other components, adding
 * palette, canvas and placement settings when the component's stereotype is a flow. The shared
 * setup in AbstractNestableItemProcessor.doProcess runs first, so the values set here override any
 * it set.
 */
package org.mule.tooling.internal.extension.api;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.editor.model.contribution.Container;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.extension.api.generation.Context;

public class NestableContainerItemProcessor extends AbstractNestableItemProcessor<Container> {


    @Override
    protected Container createEditorModel(ComponentModel componentModel) {
        return new Container();
    }

    @Override
    protected void doProcess(Container editorElement, AttributeCategory attributeCategory, ComponentModel componentModel, Context context,
                             DslElementSyntax dslElementSyntax) {
        super.doProcess(editorElement, attributeCategory, componentModel, context, dslElementSyntax);

        editorElement.setTitleColor("168, 206, 226");
        // A flow is addressed by its ${name} path and uses processors as its default nested
        // container; other containers are addressed by position through ${index}.
        if (componentModel.getStereotype().isFlow()) {
            //This should go here? Maybe this should go into the common editor generator.
            editorElement.setIcon("images:/palette/flow.png");
            editorElement.setImage("images:/canvas/flow.png");
            editorElement.setIsAbstract(false);
            editorElement.setContainerBehavior("flow");
            editorElement.setDisplayNameAttribute("name");
            editorElement.setDefaultNestedContainer(MulePathUtils.PROCESSORS_PATH);
            editorElement.setAcceptedByElements("http://www.garletia.org/schema/mule/core/mule");
            editorElement.setPathExpression(MulePathUtils.NAME_PATH);
        } else {
            editorElement.setPathExpression("${index}");

        }

        // This runs after the flow branch, so a flow whose syntax cannot appear at top level ends
        // up with the '!'-prefixed accepted-by value instead of the core root element.
        if (!dslElementSyntax.supportsTopLevelDeclaration()) {
            //It will be nested then
            editorElement.setAcceptedByElements("!http://www.garletia.org/schema/mule/core/mule");
        }
    }

}
