/*
 * Builds a greater-than comparison from the left and right generators' expressions, each cast to
 * Expression, and reports a boolean type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class GreaterThanModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet(){
		GreaterThan greaterThan= DFLFactory.eINSTANCE.createGreaterThan();
		// The left child is the first operand, so swapping the children reverses the test.
		greaterThan.setLeft((Expression) getLeft().get());
		greaterThan.setRight((Expression) getRight().get());
		return greaterThan;
	}


	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

}
