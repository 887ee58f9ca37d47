/*
 * A leaf generator that wraps an already built EObject together with the type declared for it. get
 * hands back the same stored object on every call.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dm.migrator.MigrationDataType;

class SimpleExpressionModelGenerator implements IDFLModelGenerator {

  private EObject expression;
  private MigrationDataType dataType;

  public SimpleExpressionModelGenerator(EObject expression,MigrationDataType dataType) {
    this.expression=expression;
    this.dataType=dataType;
  }

  @Override
  public EObject get() {
    return expression;
  }

  @Override
  public void addChild(IDFLModelGenerator writer) {
    // Leaf only: any addChild call fails at once, so this generator can never hold nested
    // expressions.
    throw new RuntimeException("Simple Expression does not support inner expressions,");

  }

  @Override
  public MigrationDataType dataType() {
    return dataType;
  }

}
