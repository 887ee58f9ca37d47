// Stand-in for Xtext UI's org.eclipse.xtext.ui.label.DefaultDescriptionLabelProvider: labels of indexed elements,
// their names.
package org.eclipse.xtext.ui.label;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.xtext.resource.IEObjectDescription;

public class DefaultDescriptionLabelProvider extends LabelProvider {

  @Override
  public String getText(Object element) {
    if (element instanceof IEObjectDescription) {
      return ((IEObjectDescription) element).getName().toString();
    }
    return super.getText(element);
  }
}
