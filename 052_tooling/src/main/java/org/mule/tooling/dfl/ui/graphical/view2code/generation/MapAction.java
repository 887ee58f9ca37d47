/*
 * Creates a new target field whose value maps over the source. The key is the target's local name.
 * The map call's left side is the source selection, built relative to the container's context
 * variables, and its right side is a two-parameter lambda named through
 * GraphicalToolHelper.resolveVariableName. A complex-list target gets an empty object as the
 * lambda body, and any other target returns the item variable itself. The finished pair is added
 * to the container at the current segment of the target context.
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
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class MapAction extends AbstractGraphicalAction {
  
  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }
  
  private void execute(XtextResource state, MappingInformation mappingInformation) {
    MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
    TargetInformation targetInformation = mappingInformation.getTargetInformation();
    
    Document document = (Document) state.getContents().get(0);

    KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();

    Key key = DFLFactory.eINSTANCE.createKey();
    StringLiteral keyLiteral = DFLFactory.eINSTANCE.createStringLiteral();
    // Only the local part is used, so no namespace is defined or assigned for this key.
    QName qName = targetMappingNode.getReference().getQName();
    keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));
    key.setValue(keyLiteral);

    keyValuePair.setKey(key);

    AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());

    Expression expression = relativeReference.createSelectionExpression(document);
    
    DflFactoryUtils.BinaryFunctionWrapper mapLambda = DflFactoryUtils.createMapLambda();
    mapLambda.setLeft(expression);
    
    FunctionParameter functionParameterObject = DFLFactory.eINSTANCE.createFunctionParameter();
    FunctionParameter functionParameterIndex = DFLFactory.eINSTANCE.createFunctionParameter();
    String variableName = GraphicalToolHelper.resolveVariableName(targetInformation, relativeReference);
    // The index name is derived from the item name, so order gives indexOfOrder.
    String indexOfVariableName = "indexOf" + StringUtils.capitalize(variableName);
    functionParameterObject.setName(variableName);
    functionParameterIndex.setName(indexOfVariableName);
    

    // Both branches use the same two parameters and differ only in the lambda body: an empty
    // key-value object, or a reference to the item by name so each item maps to itself.
    if (targetMappingNode.isComplexList()) {
      MultipleKeyValuePairObj mapLambdaBody = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
      mapLambda.setRight(DflFactoryUtils.createClojureOperator(functionParameterObject, functionParameterIndex, mapLambdaBody));
    }else{
      VariableReference variableReference = DFLFactory.eINSTANCE.createVariableReference();
      variableReference.setReference(variableName);
      mapLambda.setRight(DflFactoryUtils.createClojureOperator(functionParameterObject, functionParameterIndex, variableReference));
    }

    // Finally connect the lambda to the key-pair
    
    keyValuePair.setValue(mapLambda.get());
    
    // The pair is added only after the lambda is attached as its value.
    targetInformation.getTargetContainer()
                     .addObject(keyValuePair, targetInformation.getTargetContext()
                                                               .getCurrentSegment());
  }
  
}
