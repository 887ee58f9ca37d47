/*
 * Turns an existing entry of an object literal into an append of that entry with a new map over a
 * source selection, keeping the entry's index. The map's closure returns a one-key object named
 * after the target node's qualified name, like XMLMapAction. The code climbs from the existing
 * pair to the nearest enclosing KeyValuePair, whose value must be an object literal. It edits that
 * object's element list only when the pattern is an ObjectElements.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class XMLMapAppendAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }

  private void execute(XtextResource state, MappingInformation mappingInformation) {
    final MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    final MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
    final TargetInformation targetInformation = mappingInformation.getTargetInformation();

    final Document document = (Document) state.getContents().get(0);
    KeyValuePairContainer existingKeyValuePairContainer =
        (KeyValuePairContainer) targetInformation.getExistingKeyValuePair().get();
    final AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(),
            targetInformation.getTargetContainer().getContextVariables());
    final Expression sourceExpression = relativeReference.createSelectionExpression(document);

    String objectInVariableName = GraphicalToolHelper.resolveVariableName(targetInformation, relativeReference);

    final FunctionParameter objectParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    objectParameter.setName(objectInVariableName);

    final String targetObjectIndexName = "indexOf" + StringUtils.capitalize(objectInVariableName);
    final FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    indexParameter.setName(targetObjectIndexName);

    QName qName = targetMappingNode.getReference().getQName();
    // The QName returned after the namespace is defined in the document is the one used for both
    // the literal and the key.
    qName = ScaffoldingHelper.defineNamespace(document, qName);
    final StringLiteral stringLiteral = DFLFactory.eINSTANCE.createStringLiteral();
    stringLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));

    final Key targetKey = DFLFactory.eINSTANCE.createKey();
    targetKey.setValue(stringLiteral);
    DFLModelHelper.assignNamespace(targetKey, qName);

    final KeyValuePair resultKeyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
    resultKeyValuePair.setKey(targetKey);

    MultipleKeyValuePairObj lambdaObjectWrapper = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
    ObjectElements lambdaObjectElements = DFLFactory.eINSTANCE.createObjectElements();
    lambdaObjectElements.getObjectElements().add(resultKeyValuePair);
    lambdaObjectWrapper.setPattern(lambdaObjectElements);

    final DflFactoryUtils.BinaryFunctionWrapper mapFunctionWrapper = DflFactoryUtils.createMapLambda();
    mapFunctionWrapper.setLeft(sourceExpression);
    // The closure is built before the pair's value is set below. Because it holds the same pair
    // object, the value assigned afterwards still appears in the closure body.
    mapFunctionWrapper.setRight(DflFactoryUtils.createClojureOperator(objectParameter, indexParameter, lambdaObjectWrapper));

    Expression lambdaValue;
    if (targetMappingNode.isComplexList()) {
      final MultipleKeyValuePairObj multipleKeyValuePairObj = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
      lambdaValue = multipleKeyValuePairObj;
      resultKeyValuePair.setValue(lambdaValue);
    } else {
      final VariableReference variableReference = DFLFactory.eINSTANCE.createVariableReference();
      variableReference.setReference(objectInVariableName);
      resultKeyValuePair.setValue(variableReference);
    }

    EObject container = existingKeyValuePairContainer.getEObject().eContainer();
    // The search starts at the container of the existing pair and climbs eContainer links to the
    // first KeyValuePair, which may be that container itself.
    KeyValuePair keyValuePair = findKeyValuePair(container);

    // The cast requires that pair's value to be an object literal. When its pattern is not an
    // ObjectElements, nothing is changed.
    MultipleKeyValuePairObj sourceExpressionWrapper = (MultipleKeyValuePairObj) keyValuePair.getValue();
    if (sourceExpressionWrapper.getPattern() instanceof ObjectElements) {
      ObjectElements objectElements = (ObjectElements) sourceExpressionWrapper.getPattern();
      int index = 0;
      Expression leftExpression;
      // This branch handles an existing pair that sits directly in the object's element list. The
      // else branch handles a pair nested deeper inside some top-level entry.
      if (objectElements == container) {
        index = objectElements.getObjectElements().indexOf(existingKeyValuePairContainer.getEObject());
        // The entry at the found index is the existing pair itself. It is placed into a new
        // single-entry object, which becomes the only item of an array used as the append's left
        // side.
        ObjectElement objectElement = (ObjectElement) objectElements.getObjectElements().get(index);
        DflFactoryUtils.ArrayWrapper arrayWrapper = DflFactoryUtils.createArray();
        MultipleKeyValuePairObj objectMapper = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
        ObjectElements objectElementsPattern = DFLFactory.eINSTANCE.createObjectElements();
        objectMapper.setPattern(objectElementsPattern);
        objectElementsPattern.getObjectElements().add(objectElement);
        arrayWrapper.add(objectMapper);
        // Example: if the pair k: v sits at index 2, the left side is an array holding an object
        // with k: v, and the append is inserted at index 2.
        leftExpression = arrayWrapper.get();
      } else {
        // The top-level entry that contains the existing pair is located so that the append goes
        // in at that entry's index.
        EObject rootChild = findRootChild(objectElements, container);
        index = objectElements.getObjectElements().indexOf(rootChild);
        ObjectElement objectElement = (ObjectElement) objectElements.getObjectElements().get(index);
        Expression expression;
        // An entry that is itself an Expression is used as is. An EnclosedObjectElement is
        // unwrapped to its inner expression and removed from the list, so the append can take its
        // index.
        if (objectElement instanceof Expression) {
          expression = (Expression) objectElement;
        } else {
          expression = ((EnclosedObjectElement) objectElement).getExpression();
          objectElements.getObjectElements().remove(index);
        }
        leftExpression = DflFactoryUtils.encloseExpressionInObjectElement(expression);
      }

      DflFactoryUtils.BinaryFunctionWrapper appendBinaryFunction = DflFactoryUtils.createAppend();
      appendBinaryFunction.setLeft(leftExpression);
      appendBinaryFunction.setRight(DflFactoryUtils.encloseExpressionInObjectElement(mapFunctionWrapper.get()));
      // Both branches end here: the append is enclosed as an object element and inserted at the
      // index found above, which moves later entries one place right.
      objectElements.getObjectElements().add(index, DflFactoryUtils.encloseExpressionInObjectElement(appendBinaryFunction.get()));
    }
  }

  private KeyValuePair findKeyValuePair(EObject object) {
    KeyValuePair keyValuePair = null;
    // Returns the object itself when it is already a KeyValuePair. Otherwise it recurses on the
    // object's container until a KeyValuePair is reached.
    if (object instanceof KeyValuePair) {
      keyValuePair = (KeyValuePair) object;
    } else {
      keyValuePair = findKeyValuePair(object.eContainer());
    }
    return keyValuePair;
  }

  // Walks up from object to the ancestor whose container is subject.
  private EObject findRootChild(EObject subject, EObject object) {
    EObject rootChild = object;
    // When the object's container is already subject, the object itself is returned. Subject must
    // be an ancestor of the object.
    if (rootChild.eContainer() != subject) {
      rootChild = findRootChild(subject, rootChild.eContainer());
    }
    return rootChild;
  }

}
