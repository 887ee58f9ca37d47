/*
 * Builds a multiplication from the left and right generators' expressions and reports the BOOLEAN
 * type from dataType.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class MultiplyModelGenerator extends BinaryModelGenerator {

	
	@Override
	public EObject doGet(){
		Multiply multiply = DFLFactory.eINSTANCE.createMultiply();
		// If either child does not yield an Expression, the cast throws ClassCastException.
		multiply.setLeft((Expression) getLeft().get());
		multiply.setRight((Expression) getRight().get());
		return multiply;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}


}
