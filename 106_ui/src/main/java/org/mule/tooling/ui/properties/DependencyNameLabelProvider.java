/*
 * Renders a dependency cell as its name followed by its organization id in gray parentheses,
 * shortening long ids, and gives the full organization id as the tooltip.
 */
package org.mule.tooling.ui.properties;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.mule.tooling.ui.core.Stylers;

public class DependencyNameLabelProvider extends StyledCellLabelProvider {

  private static final int MAX_ORG_LENGTH = 20;

  private String getOrg(IDependency dep) {
    String id = dep.getOrganizationId();
    final String orgDisplayed;
    // Ids longer than 20 characters keep their first 8 and last 8 characters (the suffix starts at
    // length - 8) joined by two dots, so a 25-character id becomes 18 characters before the
    // parentheses are added.
    if (id.length() > MAX_ORG_LENGTH) {
      String prefix = id.substring(0, 8);
      String sufix = id.substring(id.length() - 10 + 2);
      orgDisplayed = prefix + ".." + sufix;
    } else {
      orgDisplayed = id;
    }
    return "(" + orgDisplayed + ")";
  }

  @Override
  public void update(ViewerCell cell) {
    Object element = cell.getElement();
    // Other element types leave the cell as it is.
    if (element instanceof IDependency) {
      StyledString styledString = new StyledString();
      IDependency dependency = (IDependency) element;
      String name = dependency.getName();
      styledString.append(name + " ");
      String org = getOrg(dependency);
      styledString.append(org, Stylers.GRAY_STYLER);
      cell.setStyleRanges(styledString.getStyleRanges());
      cell.setText(styledString.getString());
    }

  }

  @Override
  public String getToolTipText(Object element) {
    if (element instanceof IDependency) {
      return ((IDependency) element).getOrganizationId();
    }
    return super.getToolTipText(element);
  }
}
