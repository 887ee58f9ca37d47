/*
 * Builds a DFL dynamic selector that applies the right child's expression to the left child's
 * data, using the "[" selector type. The result type is not inferred from the children; it is
 * whatever the constructor received.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class RangeSelectorModelGenerator extends BinaryModelGenerator {

  /**
   * Fixed at construction and returned unchanged by dataType.
   */
  private MigrationDataType returnType;

  public RangeSelectorModelGenerator(MigrationDataType returnType) {
    this.returnType = returnType;
  }

  @Override
  public MigrationDataType dataType() {
    return returnType;
  }

  @Override
  protected EObject doGet() {
    Expression from = (Expression) getLeft().get();
    DynamicSelector rangeSelector = DFLFactory.eINSTANCE.createDynamicSelector();
    // The selector type "[" is set before data and expression, and the node is returned without
    // further changes.
    rangeSelector.setType("[");
    rangeSelector.setData(from);
    rangeSelector.setExpression((Expression) getRight().get());
    return rangeSelector;
  }

}
