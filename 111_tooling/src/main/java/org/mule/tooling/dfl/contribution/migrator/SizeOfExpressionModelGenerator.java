/*
 * Builds a DFL function call named by UNARY_FUNCTION_SIZE_OF, whose only parameter is the
 * expression produced by the single child generator. Each get creates a new call node and
 * regenerates the child.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class SizeOfExpressionModelGenerator implements IDFLModelGenerator {

  /**
   * Holds one child, set by addChild. A later call replaces the earlier child, and get throws
   * NullPointerException if none was added.
   */
  private IDFLModelGenerator generator;

  @Override
  public EObject get() {
    FunctionCall sizeOf = DFLFactory.eINSTANCE.createFunctionCall();
    sizeOf.setName(DflFactoryUtils.UNARY_FUNCTION_SIZE_OF);
    sizeOf.getParameters().add((Expression) this.generator.get());
    return sizeOf;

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
