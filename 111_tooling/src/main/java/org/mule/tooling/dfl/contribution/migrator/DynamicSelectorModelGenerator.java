/*
 * Builds a bracket selector: the left operand is the data and the right operand the expression
 * inside the brackets, as in data[key]. The result type is the one passed to the constructor; it
 * is not derived here.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class DynamicSelectorModelGenerator extends BinaryModelGenerator {

	private MigrationDataType returnType;

	public DynamicSelectorModelGenerator(MigrationDataType returnType) {
		this.returnType = returnType;
	}

	@Override
	public MigrationDataType dataType() {
		return returnType;
	}

	@Override
	protected EObject doGet() {
        DynamicSelector dynamicSelector = DFLFactory.eINSTANCE.createDynamicSelector();
        dynamicSelector.setType("[");
        dynamicSelector.setData((Expression) getLeft().get());
        dynamicSelector.setExpression((Expression) getRight().get());        
        return dynamicSelector;
	}

}
