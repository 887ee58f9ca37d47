/*
 * Writes a source selection into the target container at the current segment, after first
 * collapsing an empty target object. Suppose the container object is an object literal with no
 * pattern or with an empty element list, and its parent is a Content. Then the Content's element
 * is cleared and the target switches to that Content, so the selection takes the empty object's
 * place. The source reference is then made relative to the chosen container's variables and passed
 * through castingExpression before addObject.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetFinderContext;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;

public class RootAssignmentAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }

  private void execute(XtextResource state, MappingInformation mappingInformation) {
    final MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    final MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();

    final TargetInformation targetInformation = mappingInformation.getTargetInformation();
    TargetContainer targetContainer = targetInformation.getTargetContainer();
    final TargetFinderContext targetContext = targetInformation.getTargetContext();

    EObject object = targetContainer.getObjectContainer();

    final Document document = (Document) state.getContents().get(0);

    if (object instanceof MultipleKeyValuePairObj) {
      MultipleKeyValuePairObj multipleKeyValuePairObj = (MultipleKeyValuePairObj) object;

      ObjectPattern pattern = multipleKeyValuePairObj.getPattern();
      if (pattern == null) {
        // A missing pattern is replaced by an empty element list, which the emptiness check below
        // then treats as an empty object.
        pattern = DFLFactory.eINSTANCE.createObjectElements();
        multipleKeyValuePairObj.setPattern(pattern);
      }
      if (pattern instanceof ObjectElements) {
        ObjectElements objectElements = (ObjectElements) pattern;
        if (objectElements.getObjectElements().isEmpty()) {
          EObject parent = object.eContainer();
          if (parent instanceof Content) {
            Content content = (Content) parent;
            content.setElement(null);
            // Later steps use this reassigned container, both for its context variables and for
            // addObject.
            targetContainer = new TargetContainer(content);
          }
        }
      }
    }

    // This must run after the retargeting above, because the context variables come from whichever
    // container was finally chosen.
    final AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(), targetContainer.getContextVariables());

    Expression sourceExpression = relativeReference.createSelectionExpression(document);
    // The result of castingExpression replaces the selection, so addObject receives the possibly
    // wrapped expression.
    sourceExpression = castingExpression(sourceExpression, sourceMappingNode, targetMappingNode);
    targetContainer.addObject(sourceExpression, targetContext.getCurrentSegment());
  }

}
