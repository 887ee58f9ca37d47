/*
 * Extends the expression filter page with the shared global filter fields, placed above the
 * expression fields in the same group. Loading and saving run the parent's step first and then the
 * group's, and both steps read or write one ExpressionFilterProperties object.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.expression.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.expression.ExpressionFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.expression.ExpressionPropertiesPage;

public class ExpressionGlobalPropertiesPage extends
    ExpressionPropertiesPage {

  /**
   * Assigned in addItems, which runs while the page is being built. loadFrom and saveTo use it, so
   * they depend on addItems having run.
   */
  private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;
  
  public ExpressionGlobalPropertiesPage(IMuleProject project,
      Composite parent) {
    super(project, parent);
  }

  @Override
  protected void addItems(Group mainGroup) {
    
    // add the global filter props
    globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(
        mainGroup, 105);
    
    // The global group is created before the parent's items, so its controls come first in
    // mainGroup's rows.
    super.addItems(mainGroup);
  }
  
  @Override
  protected void loadFrom(
      ExpressionFilterProperties expressionFilterProperties) {
    super.loadFrom(expressionFilterProperties);

    // now the global filter properties
    globalFilterPropertiesGroup.loadFrom(expressionFilterProperties);
  }
  
  @Override
  protected void saveTo(
      ExpressionFilterProperties expressionFilterProperties) {
    super.saveTo(expressionFilterProperties);

    // now the global filter properties
    globalFilterPropertiesGroup.saveTo(expressionFilterProperties);
  }
}
