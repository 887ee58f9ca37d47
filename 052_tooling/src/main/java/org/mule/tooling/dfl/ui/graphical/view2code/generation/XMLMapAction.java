/*
 * Adds to the target container a map over a source selection, in which each element becomes an
 * object with one key named after the target node's qualified name. The key's namespace is first
 * defined in the document and then attached to the key. The name's local part becomes a string
 * literal, quoted when needed. The pair's value is an empty object literal for complex list
 * targets and the element parameter otherwise. The map is enclosed as an object element before
 * addObject inserts it at the current segment.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class XMLMapAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }

  private void execute(XtextResource state, MappingInformation mappingInformation) {
    final MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    final MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
    final TargetInformation targetInformation = mappingInformation.getTargetInformation();

    final Document document = (Document) state.getContents().get(0);
    final AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(),
            targetInformation.getTargetContainer().getContextVariables());
    Expression sourceExpression = relativeReference.createSelectionExpression(document);

    final FunctionParameter functionParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    FunctionParameter targetIndexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    String objectInName = GraphicalToolHelper.resolveVariableName(targetInformation, relativeReference);
    String objectIndexName = "indexOf" + StringUtils.capitalize(objectInName);
    functionParameter.setName(objectInName);
    targetIndexParameter.setName(objectIndexName);
    final KeyValuePair resultKeyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
    final Key targetKey = DFLFactory.eINSTANCE.createKey();
    final StringLiteral stringLiteral = DFLFactory.eINSTANCE.createStringLiteral();
    QName qName = targetMappingNode.getReference().getQName();
    // The returned QName replaces the original, so the key's namespace and the document's
    // definition come from the same value.
    qName = ScaffoldingHelper.defineNamespace(document, qName);
    DFLModelHelper.assignNamespace(targetKey, qName);
    // Only the local part is written into the literal. The namespace part of the QName reaches the
    // key only through assignNamespace above.
    stringLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));
    targetKey.setValue(stringLiteral);
    resultKeyValuePair.setKey(targetKey);

    Expression lambdaValue;
    // A complex list target gives the key an empty object literal. Any other target gives it a
    // reference to the element parameter, so each element's value is placed under the key.
    if (targetMappingNode.isComplexList()) {
      final MultipleKeyValuePairObj keyValuePairObject = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
      lambdaValue = keyValuePairObject;
    } else {
      VariableReference variableReference = DFLFactory.eINSTANCE.createVariableReference();
      variableReference.setReference(objectInName);
      lambdaValue = variableReference;
    }

    resultKeyValuePair.setValue(lambdaValue);

    // The single key-value pair is wrapped in an element list and then an object literal, giving
    // the closure an object body with exactly one entry.
    MultipleKeyValuePairObj lambdaKeyValuePairObj = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
    ObjectElements lambdaObjectElements = DFLFactory.eINSTANCE.createObjectElements();
    lambdaObjectElements.getObjectElements().add(resultKeyValuePair);
    lambdaKeyValuePairObj.setPattern(lambdaObjectElements);
    DflFactoryUtils.BinaryFunctionWrapper mapWrapper = DflFactoryUtils.createMapLambda();

    mapWrapper.setLeft(sourceExpression);
    mapWrapper.setRight(DflFactoryUtils.createClojureOperator(functionParameter, targetIndexParameter, lambdaKeyValuePairObj));
    Expression mapExpression = mapWrapper.get();
    // Unlike RootMapAction, the map result is enclosed as an object element before being handed to
    // the container.
    Expression encloseExpressionInObjectElement = DflFactoryUtils.encloseExpressionInObjectElement(mapExpression);
    targetInformation.getTargetContainer().addObject(encloseExpressionInObjectElement,
        targetInformation.getTargetContext().getCurrentSegment());
  }

}
