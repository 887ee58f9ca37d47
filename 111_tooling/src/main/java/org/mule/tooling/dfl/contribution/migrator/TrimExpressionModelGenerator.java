/*
 * Generates a string-typed DFL call to the unary function named by UNARY_FUNCTION_TRIM, passing
 * the single child's expression as its only argument. Each get builds a fresh call node and has
 * the child generate again.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class TrimExpressionModelGenerator implements IDFLModelGenerator {

  /**
   * Only the latest child is kept, because addChild overwrites the field. get dereferences it
   * without a check, so it throws NullPointerException while no child has been added.
   */
  private IDFLModelGenerator generator;

  @Override
  public EObject get() {
    FunctionCall createTrim = DFLFactory.eINSTANCE.createFunctionCall();
    createTrim.setName(DflFactoryUtils.UNARY_FUNCTION_TRIM);
    createTrim.getParameters().add((Expression) this.generator.get());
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
