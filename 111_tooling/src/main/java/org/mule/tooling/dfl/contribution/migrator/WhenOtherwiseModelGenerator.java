/*
 * Builds a DFL If node from exactly three children taken in the order they were added: the value
 * when true, then the condition, then the value otherwise. Its type is reported as unknown.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class WhenOtherwiseModelGenerator implements IDFLModelGenerator {

  private List<IDFLModelGenerator> children = new ArrayList<>();

  @Override
  public EObject get() {
    If when = DFLFactory.eINSTANCE.createIf();
    
    // The count is enforced only here, not in addChild, so a wrong number of children surfaces
    // when get runs. For example, two children throw IllegalStateException reporting 2.
    if(children.size()!=3){
      throw new IllegalStateException("When otherwise exepects 3 parameters but got "+children.size());
    }
    // Index 0 goes to the true branch and index 1 to the condition, so callers must add children
    // value first rather than condition first.
    when.setTrueStatement((Expression) children.get(0).get());
    when.setCondition((Expression) children.get(1).get());
    when.setFalseStatement((Expression) children.get(2).get());
    return when;

  }

  @Override
  public void addChild(IDFLModelGenerator generator) {
    this.children.add(generator);

  }

  @Override
  public MigrationDataType dataType() {
    return MigrationDataType.UNKNOWN;
  }

}
