/*
 * Rewrites an existing key-value pair so that its value becomes an append of the old value and a
 * new map over a source selection. The source node's reference is made relative to the target
 * container's context variables and turned into a selection expression. That expression becomes
 * the left side of a map whose right side is a closure with an element parameter and an index
 * parameter. The closure body depends on whether the target node is a complex list. Both operands
 * are enclosed as object elements before the append replaces the pair's value.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import org.apache.commons.lang.StringUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;

public class MapAppendAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }

  private void execute(XtextResource state, MappingInformation mappingInformation) {
    final MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    final MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
    final TargetInformation targetInformation = mappingInformation.getTargetInformation();

    final Document document = (Document) state.getContents().get(0);
    // Assumes the target information already holds an existing key-value pair, and that it is a
    // KeyValuePairContainer, since the result is unwrapped and cast without a check.
    KeyValuePairContainer existingKeyValuePairContainer =
        (KeyValuePairContainer) targetInformation.getExistingKeyValuePair().get();
    final AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(),
            targetInformation.getTargetContainer().getContextVariables());

    final Expression sourceExpression = relativeReference.createSelectionExpression(document);
    final DflFactoryUtils.BinaryFunctionWrapper mapFunctionWrapper =
        DflFactoryUtils.createMapLambda();
    mapFunctionWrapper.setLeft(sourceExpression);

    final FunctionParameter targetObjectParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    String targetObjectVariableName = GraphicalToolHelper.resolveVariableName(targetInformation, relativeReference);
    targetObjectParameter.setName(targetObjectVariableName);

    final FunctionParameter targetIndexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    // Derived from the element parameter's name: for example, a parameter named item gives
    // indexOfItem.
    String targetObjectIndexName = "indexOf" + StringUtils.capitalize(targetObjectVariableName);
    targetIndexParameter.setName(targetObjectIndexName);

    Expression lambdaBody;
    // A complex list target gets an empty object literal as the closure body. Any other target
    // maps each element to itself through a reference to the element parameter.
    if (targetMappingNode.isComplexList()) {
      final MultipleKeyValuePairObj keyValuePairObj = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
      lambdaBody = keyValuePairObj;
    } else {
      final VariableReference lambdaVariableReference = DFLFactory.eINSTANCE.createVariableReference();
      lambdaVariableReference.setReference(targetObjectVariableName);
      lambdaBody = lambdaVariableReference;
    }

    mapFunctionWrapper.setRight(DflFactoryUtils.createClojureOperator(targetObjectParameter, targetIndexParameter, lambdaBody));

    final DflFactoryUtils.BinaryFunctionWrapper appendFunction = DflFactoryUtils.createAppend();
    // The current value is read here, before setValue below replaces it, so the old value becomes
    // the left operand of the append.
    appendFunction
        .setLeft(DflFactoryUtils.encloseExpressionInObjectElement(existingKeyValuePairContainer.getValue()));
    appendFunction.setRight(DflFactoryUtils.encloseExpressionInObjectElement(mapFunctionWrapper.get()));
    existingKeyValuePairContainer.setValue(appendFunction.get());
  }

}
