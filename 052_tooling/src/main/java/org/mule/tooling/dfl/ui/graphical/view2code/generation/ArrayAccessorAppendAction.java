/*
 * Appends the first element of a list source to the value of a key-value pair that already exists
 * for a non-list target. It builds the source selection relative to the target container's context
 * variables, indexes it at zero, and joins it to the existing value with the append function.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import java.math.BigDecimal;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;

public class ArrayAccessorAppendAction extends AbstractGraphicalAction {

    @Override
    public void apply(XtextResource state, MappingInformation mappingInformation) {
        this.execute(state, mappingInformation);
    }

    private void execute(XtextResource state, MappingInformation mappingInformation) {
        MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
        TargetInformation targetInformation = mappingInformation.getTargetInformation();

        Document document = (Document) state.getContents().get(0);

        // get() requires an existing pair; ActionHandler routes here only when one exists.
        KeyValuePairContainer existingKeyValuePairContainer = targetInformation.getExistingKeyValuePair().get();

        AbstractReference relativeReference = RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());
        Expression expression = relativeReference.createSelectionExpression(document);

        // Unlike ArrayAccessorAction, the zero index is applied whatever the number of segments
        // and whether or not the source is root.
        IntegerLiteral index = DFLFactory.eINSTANCE.createIntegerLiteral();
        index.setValue(new BigDecimal(0));

        DynamicSelector dynamicSelector = DFLFactory.eINSTANCE.createDynamicSelector();
        dynamicSelector.setType("[");
        dynamicSelector.setData(expression);
        dynamicSelector.setExpression(index);


        DflFactoryUtils.BinaryFunctionWrapper appendOperation = DflFactoryUtils.createAppend();
        // The current value becomes the left operand and the new selection the right one, so
        // earlier mappings stay first; the combined result replaces the pair's value.
        appendOperation.setLeft(existingKeyValuePairContainer.getValue());
        appendOperation.setRight(dynamicSelector);
        existingKeyValuePairContainer.setValue(appendOperation.get());
    }
}
