/*
 * Merges a new source mapping into a target field that already holds a value, instead of replacing
 * it. The existing pair is read from the target information, and a selection of the source is
 * built relative to the target container's context variables. Old and new values are then combined
 * by the target's type: numbers with +, booleans with and, anything else with the ++ function. The
 * result is written back into the same container, so the document model changes in place.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import static org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.createEmptyStringLiteral;
import static org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.createZeroLiteral;
import static org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.defaultIfOptionalField;
import static org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.encloseExpressionInObjectElement;
import static org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.wrapInDefaultIfNecessary;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;

public class AssignmentAppendAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }
  
  private void execute(XtextResource state, MappingInformation mappingInformation) {
    MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
    TargetInformation targetInformation = mappingInformation.getTargetInformation();
    
    // The resource must hold the document as its first content object, or the cast fails.
    Document document = (Document) state.getContents().get(0);

    // The target must already hold a pair: Optional.get throws NoSuchElementException when it is
    // empty.
    KeyValuePairContainer existingKeyValuePairContainer = targetInformation.getExistingKeyValuePair().get();
    AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());

    Expression expression = relativeReference.createSelectionExpression(document);
    // The inherited castingExpression receives the selection together with both mapping nodes.
    expression = castingExpression(expression, sourceMappingNode, targetMappingNode);

    Expression value = existingKeyValuePairContainer.getValue();
    // A null-literal value ends the action with the pair left as it is.
    if (value instanceof NullLiteral) {
      return;
    } else if (targetMappingNode.isNumber()) {
      // The old value gets a default of 0 unless it is already a default, + or ++ expression, and
      // is then enclosed; an optional source is given default 0 as well, so old value a and
      // optional source b give roughly (a default 0) + (b default 0).
      Plus plusOperation = DFLFactory.eINSTANCE.createPlus();
      plusOperation.setLeft(
          encloseExpressionInObjectElement(wrapInDefaultIfNecessary(value, createZeroLiteral())));
      plusOperation.setRight(defaultIfOptionalField(sourceMappingNode, expression, createZeroLiteral()));
      existingKeyValuePairContainer.setValue(plusOperation);
    } else if (targetMappingNode.isBoolean()) {
      And andOperation = DFLFactory.eINSTANCE.createAnd();
      // An existing or is enclosed so that it stays one operand of the new and; no defaults are
      // added on either side.
      andOperation.setLeft((value instanceof Or ? encloseExpressionInObjectElement(value) : value));
      andOperation.setRight(expression);
      existingKeyValuePairContainer.setValue(andOperation);
    } else {
      BinaryFunctionWrapper appendOperation = DflFactoryUtils.createAppend();
      // This mirrors the numeric case but uses an empty string as the default.
      appendOperation
          .setLeft(encloseExpressionInObjectElement(wrapInDefaultIfNecessary(value, createEmptyStringLiteral())));
      appendOperation.setRight(defaultIfOptionalField(sourceMappingNode, expression, createEmptyStringLiteral()));
      existingKeyValuePairContainer.setValue(appendOperation.get());
    }
  }
}
