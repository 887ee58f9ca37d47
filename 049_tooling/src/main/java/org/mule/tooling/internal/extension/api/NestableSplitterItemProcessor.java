/*
 * Configures the splitter editor element that OperationItemProcessor creates for operations whose
 * nested components include routes. After the superclass's shared setup it sets the title colour
 * and addresses the element by ${index}.
 */
package org.mule.tooling.internal.extension.api;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.editor.model.contribution.Splitter;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.extension.api.generation.Context;

public class NestableSplitterItemProcessor extends AbstractNestableItemProcessor<Splitter> {


    @Override
    protected Splitter createEditorModel(ComponentModel componentModel) {
        return new Splitter();
    }

    @Override
    protected void doProcess(Splitter editorElement, AttributeCategory attributeCategory, ComponentModel componentModel, Context context,
                             DslElementSyntax dslElementSyntax) {
        super.doProcess(editorElement, attributeCategory, componentModel, context, dslElementSyntax);

        editorElement.setTitleColor("168, 206, 226");
        //This should go here? Maybe this should go into the common editor generator.
        editorElement.setPathExpression("${index}");

        // Elements whose syntax cannot be declared at top level get the '!'-prefixed core root
        // element as their accepted-by value, as they can only appear nested.
        if (!dslElementSyntax.supportsTopLevelDeclaration()) {
            //It will be nested then
            editorElement.setAcceptedByElements("!http://www.garletia.org/schema/mule/core/mule");
        }
    }
}
