/*
 * Builds a DFL Or node whose two operands come from the left and right child generators held by
 * BinaryModelGenerator. The result is reported as boolean.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class OrModelGenerator extends BinaryModelGenerator {

  /**
   * Each call makes a new Or node and has both children generate their expressions again.
   */
  public EObject doGet() {
    Or or = DFLFactory.eINSTANCE.createOr();
    or.setLeft((Expression) getLeft().get());
    or.setRight((Expression) getRight().get());
    return or;
  }

  @Override
  public MigrationDataType dataType() {
    return MigrationDataType.BOOLEAN;
  }

}
