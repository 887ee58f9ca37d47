/*
 * Builds a DFL using node that binds a variable, named at construction, to the left child's
 * expression, with the right child's expression as the body. The node's type is taken from the
 * body generator, so it follows whatever the right child reports.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class UsingModelGenerator extends BinaryModelGenerator {


  private String variableName;

  public UsingModelGenerator(String variableName) {
    this.variableName = variableName;
  }

  /**
   * For example, name x with left generating 1 and right generating a body that reads x yields one
   * node holding that body and a single parameter: a definition of x with initial value 1.
   */
  public EObject doGet() {
    Using usingNode = DFLFactory.eINSTANCE.createUsing();
    usingNode.setExpression((Expression) getRight().get());
    VariableDefinition variable = DFLFactory.eINSTANCE.createVariableDefinition();
    variable.setName(variableName);
    variable.setInitialValue((Expression) getLeft().get());
    usingNode.getParameters().add(variable);


    return usingNode;
  }

  @Override
  public MigrationDataType dataType() {
    return getRight().dataType();

  }

}
