/*
 * Generates a string-typed DFL call to the unary function named by UNARY_FUNCTION_UPPER. Its one
 * parameter is the expression generated by the single child.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class UpperExpressionModelGenerator implements IDFLModelGenerator {

  /**
   * Set by addChild, which keeps only the most recent child. get uses it unchecked, so calling get
   * before any child is added throws NullPointerException.
   */
  private IDFLModelGenerator generator;

  @Override
  public EObject get() {
    FunctionCall upper = DFLFactory.eINSTANCE.createFunctionCall();
    upper.setName(DflFactoryUtils.UNARY_FUNCTION_UPPER);
    upper.getParameters().add((Expression) generator.get());
    return upper;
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
