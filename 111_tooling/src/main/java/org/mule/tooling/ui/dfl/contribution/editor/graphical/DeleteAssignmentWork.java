/*
 * Deletes every existing key-value pair held in a container of pairs from the Xtext model, running
 * as a unit of work on the editor's resource. Each pair is found again inside the given resource
 * through its URI fragment before it is changed, so the edits act on that resource's own objects.
 * For XML output, a pair nested in a map call is removed as that whole call, and an object pattern
 * left with no elements is cleared from its parent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.MultipleKeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class DeleteAssignmentWork extends IUnitOfWork.Void<XtextResource> {

  private MultipleKeyValuePairContainer multipleKeyValuePairContainer;

  public DeleteAssignmentWork(MultipleKeyValuePairContainer multipleKeyValuePairContainer) {
    this.multipleKeyValuePairContainer = multipleKeyValuePairContainer;
  }

  @Override
  public void process(XtextResource state) throws Exception {
    Document document = (Document) state.getContents().get(0);
    // The last output directive decides whether the output is treated as XML, which changes what
    // gets removed below.
    Optional<OutputDirective> outputDirective = DFLModelHelper.getLastOutputDirective(document);
    boolean isXml = MappingUtils.isOutputDefinedAsXml(outputDirective);
    for (KeyValuePairContainer keyValuePairContainer : multipleKeyValuePairContainer) {
      EObject keyValuePair = keyValuePairContainer.getEObject();
      Resource eResource = keyValuePair.eResource();
      // Pairs no longer attached to any resource are skipped, since they have no URI fragment to
      // resolve.
      if (eResource != null) {
        String uriFragment = EcoreUtil2.getURIFragment(keyValuePair);
        EObject eObject = state.getEObject(uriFragment);
        if (isXml) {
          // Walks up four containers, and each step goes on only when the previous container has
          // the expected type, so a mismatch anywhere leaves a null and keeps the pair itself as
          // the object to remove.
          EObject firstContainer = eObject.eContainer();
          EObject secondContainer =
              firstContainer instanceof MultipleKeyValuePairObj ? firstContainer.eContainer() : null;
          EObject thirdContainer =
              secondContainer instanceof ClojureOperator ? secondContainer.eContainer() : null;
          EObject fourthContainer =
              thirdContainer instanceof ClojureOperatorOrOrExpression ? thirdContainer.eContainer() : null;
          // When the fourth container is a call to a function named map, that whole call becomes
          // the object to remove instead of the pair.
          eObject = DflFactoryUtils.isFunctionNamed(fourthContainer, "map") ? fourthContainer : eObject;
        }
        ObjectPattern pattern = getObjectPattern(eObject);
        if (pattern instanceof ObjectElements) {
          ObjectElements objectElements = (ObjectElements) pattern;
          EList<ObjectElement> elements = objectElements.getObjectElements();
          // Removal only happens when the owning pattern is an ObjectElements list; any other
          // pattern kind, or no pattern, leaves the model unchanged.
          elements.remove(eObject);
          // If there are no more elements then the pattern should be removed as well
          if (elements.isEmpty() && pattern.eContainer() instanceof MultipleKeyValuePairObj) {
            ((MultipleKeyValuePairObj) pattern.eContainer()).setPattern(null);
          }
        }
      }
    }
  }

  /**
   * Returns the direct container when it is a pattern, otherwise the pattern of an enclosing
   * MultipleKeyValuePairObj, and null when neither case applies.
   */
  private ObjectPattern getObjectPattern(EObject eObject) {
    ObjectPattern pattern = null;
    EObject eContainer = eObject.eContainer();
    if (eContainer instanceof ObjectPattern) {
      pattern = (ObjectPattern) eContainer;
    } else if (eContainer instanceof MultipleKeyValuePairObj) {
      MultipleKeyValuePairObj multipleKeyValuePairObj = (MultipleKeyValuePairObj) eContainer;
      pattern = multipleKeyValuePairObj.getPattern();
    }
    return pattern;
  }
}
