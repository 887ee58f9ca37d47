package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Trim;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class TrimExpressionModelGenerator implements IDFLModelGenerator {

  /**
   * Holds a single child: a later addChild replaces the earlier one. If no child was ever added,
   * get() throws NullPointerException.
   */
  private IDFLModelGenerator generator;

  @Override
  public EObject get() {
    Trim createTrim = DFLFactory.eINSTANCE.createTrim();
    createTrim.setExpression((Expression) this.generator.get());
    return createTrim;

  }

  @Override
  public void addChild(IDFLModelGenerator generator) {
    this.generator = generator;
  }

  @Override
  public MigrationDataType dataType() {
    return MigrationDataType.STRING;
  }

}
