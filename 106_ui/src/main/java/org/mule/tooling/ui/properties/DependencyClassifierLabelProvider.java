/*
 * Column labels show a dependency's classifier through ClassifierType's display mapping; other
 * elements fall back to the default text.
 */
package org.mule.tooling.ui.properties;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class DependencyClassifierLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {
    if (element instanceof IDependency) {
      return ClassifierType.mapClassifier(((IDependency) element).getClassifier());
    }
    return super.getText(element);
  }
}
