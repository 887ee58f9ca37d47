package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionDefinition;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionWithParameters;
import org.mule.tooling.dfl.dFL.ReplaceWith;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * Expects exactly three children in this order: element, search value, replacement body. With
 * fewer than three, get() throws IndexOutOfBoundsException, and any extra children are ignored.
 */
public class ReplaceModelGenerator implements IDFLModelGenerator {

  private List<IDFLModelGenerator> children = new ArrayList<>();

  @Override
  public EObject get() {
    ReplaceWith createReplaceWith = DFLFactory.eINSTANCE.createReplaceWith();
    createReplaceWith.setElement((Expression) children.get(0).get());
    createReplaceWith.setSearchValue((Expression) children.get(1).get());

    // The replacement body is wrapped in a function literal with parameters named match and index.
    // This lets the third child's expression refer to those names.
    FunctionWithParameters functionDefinition = DFLFactory.eINSTANCE.createFunctionLiteral();
    FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    valueParameter.setName("match");
    functionDefinition.getParameters().add(valueParameter);

    FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    indexParameter.setName("index");
    functionDefinition.getParameters().add(indexParameter);
    functionDefinition.setExpression((Expression) children.get(2).get());
    createReplaceWith.setFunction((FunctionDefinition) functionDefinition);

    return createReplaceWith;
  }

  @Override
  public void addChild(IDFLModelGenerator generator) {
    children.add(generator);

  }

  @Override
  public MigrationDataType dataType() {
    return MigrationDataType.STRING;
  }

}
