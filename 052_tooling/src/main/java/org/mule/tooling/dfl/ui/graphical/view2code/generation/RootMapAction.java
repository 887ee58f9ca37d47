/*
 * Adds a map over a source selection to the target container at the current segment. The source
 * reference is made relative to the container's context variables and becomes the map's left side.
 * The right side is a closure with an element parameter and an index parameter, and its body is
 * always an empty object literal. The bare map expression is added without being enclosed as an
 * object element.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import org.apache.commons.lang.StringUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;

public class RootMapAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }

  private void execute(XtextResource state, MappingInformation mappingInformation) {
    final MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    final TargetInformation targetInformation = mappingInformation.getTargetInformation();

    final Document document = (Document) state.getContents().get(0);

    final AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(),
            targetInformation.getTargetContainer().getContextVariables());
    Expression sourceExpression = relativeReference.createSelectionExpression(document);


    DflFactoryUtils.BinaryFunctionWrapper mapFunctionWrapper = DflFactoryUtils.createMapLambda();

    // Unlike the append and XML variants, the body here does not depend on whether the target is a
    // complex list.
    MultipleKeyValuePairObj multipleKeyValuePairObj = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
    FunctionParameter objectParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    String objectInName = GraphicalToolHelper.resolveVariableName(targetInformation, relativeReference);
    // For an element parameter named line, this gives indexOfLine. The index parameter is named
    // even though the body does not reference it.
    String objectIndexName = "indexOf" + StringUtils.capitalize(objectInName);
    objectParameter.setName(objectInName);
    indexParameter.setName(objectIndexName);

    mapFunctionWrapper.setLeft(sourceExpression);
    mapFunctionWrapper.setRight(DflFactoryUtils.createClojureOperator(objectParameter, indexParameter, multipleKeyValuePairObj));
    // The container and the segment both come from the same target information that supplied the
    // context variables.
    targetInformation.getTargetContainer().addObject(mapFunctionWrapper.get(),
        targetInformation.getTargetContext().getCurrentSegment());
  }
}
