/*
 * Turns two child generators into a DFL range, typed as an array. It wraps them in the binary
 * function named by BINARY_FUNCTION_TO, with the start on the left and the end on the right.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class RangeModelGenerator extends BinaryModelGenerator {

  @Override
  public MigrationDataType dataType() {
    return MigrationDataType.ARRAY;
  }

  @Override
  protected EObject doGet() {
    // The left child is the range start and is generated before the wrapper exists. The right
    // child is generated afterwards, while it is set as the end.
    Expression from = (Expression) getLeft().get();
    BinaryFunctionWrapper range = DflFactoryUtils.newWrappedBinaryFunction(DflFactoryUtils.BINARY_FUNCTION_TO);
    range.setLeft(from);
    range.setRight((Expression) getRight().get());
    return range.get();
  }

}
