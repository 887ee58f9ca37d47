/*
 * Builds a boolean DFL call to the binary function named by BINARY_FUNCTION_STARTS_WITH. The left
 * child supplies the data operand and the right child the pattern operand.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * Children: data,pattern
 *
 */
public class StartsWithModelGenerator extends BinaryModelGenerator {

  @Override
  public MigrationDataType dataType() {
    return MigrationDataType.BOOLEAN;
  }

  @Override
  protected EObject doGet() {
    // Operands are placed into the wrapper, and the wrapper's get supplies the finished model node
    // that this method returns, rather than the wrapper itself.
    BinaryFunctionWrapper createStartsWith = DflFactoryUtils.newWrappedBinaryFunction(DflFactoryUtils.BINARY_FUNCTION_STARTS_WITH);
    createStartsWith.setLeft((Expression) getLeft().get());
    createStartsWith.setRight((Expression) getRight().get());
    return createStartsWith.get();
  }


}
