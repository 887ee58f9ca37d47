/*
 * Removes one attribute from its enclosing attribute list in the Xtext model, and drops the list
 * from its key once it becomes empty.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.Key;

public class DeleteAttributeAssignmentWork extends IUnitOfWork.Void<XtextResource> {

  private AttributeElement attributeElement;

  public DeleteAttributeAssignmentWork(AttributeElement multipleKeyValuePairContainer) {
    this.attributeElement = multipleKeyValuePairContainer;
  }

  @Override
  public void process(XtextResource state) throws Exception {
    Resource eResource = attributeElement.eResource();
    if (eResource != null) {
      // The attribute is found again in the given resource by its URI fragment, so the removal
      // acts on that resource's own object; an attribute not attached to any resource is ignored.
      String uriFragment = EcoreUtil2.getURIFragment(attributeElement);
      EObject eObject = state.getEObject(uriFragment);
      Attributes pattern = getAttributesContainer(eObject);
      if (pattern != null) {
        pattern.getAttributes().remove(eObject);
        if (pattern.getAttributes().isEmpty()) {
          EObject eContainer = pattern.eContainer();
          // Only a Key container has its emptied attribute list cleared.
          if (eContainer instanceof Key) {
            ((Key) eContainer).setAttributes(null);
          }
        }
      }
    }
  }

  /**
   * Returns the direct container only when it is an Attributes list, otherwise null, in which case
   * process removes nothing.
   */
  private Attributes getAttributesContainer(EObject eObject) {
    Attributes pattern = null;
    EObject eContainer = eObject.eContainer();
    if (eContainer instanceof Attributes) {
      pattern = (Attributes) eContainer;
    }
    return pattern;
  }
}
