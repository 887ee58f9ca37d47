/*
 * Generates a nested DFL call. The "replace" binary function takes the first two children. That
 * node is then the left operand of a "with" binary function, whose right operand is built from
 * parameters match and index plus the third child's expression. The result is typed as string.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class ReplaceModelGenerator implements IDFLModelGenerator {

  /**
   * Positional and filled in addChild order: index 0 becomes replace's left operand, 1 its right
   * operand, and 2 the body after match and index. Fewer than three children makes get throw
   * IndexOutOfBoundsException, and any extra children are ignored.
   */
  private List<IDFLModelGenerator> children = new ArrayList<>();

  @Override
  public EObject get() {
    // This replace node is not returned on its own. It becomes the left operand of the with node
    // built below, so the returned tree has replace nested inside with.
    BinaryFunctionWrapper createReplaceWith = DflFactoryUtils.newWrappedBinaryFunction("replace");
    createReplaceWith.setLeft((Expression) children.get(0).get());
    createReplaceWith.setRight((Expression) children.get(1).get());

    // The replacement body is wrapped in a lambda with parameters named match and index.
    // This lets the third child's expression refer to those names.
    FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    valueParameter.setName("match");

    FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
    indexParameter.setName("index");
    BinaryFunctionWrapper with = DflFactoryUtils.newWrappedBinaryFunction("with");
    with.setLeft(createReplaceWith.get());
    with.setRight(DflFactoryUtils.createClojureOperator(valueParameter, indexParameter, (Expression) children.get(2).get()));

    return with.get();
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
