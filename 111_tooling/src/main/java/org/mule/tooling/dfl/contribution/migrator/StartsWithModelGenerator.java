package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.StartsWith;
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
    // The left child is the data being tested and the right child the prefix pattern, matching the
    // data,pattern order above.
    StartsWith createStartsWith = DFLFactory.eINSTANCE.createStartsWith();
    createStartsWith.setData((Expression) getLeft().get());
    createStartsWith.setFilter((Expression) getRight().get());
    return createStartsWith;
  }


}
