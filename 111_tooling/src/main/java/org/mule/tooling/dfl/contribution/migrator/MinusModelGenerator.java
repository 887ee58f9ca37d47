/*
 * Builds a subtraction with the left generator's expression as the first operand and the right
 * one's as the second; dataType returns BOOLEAN.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class MinusModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet(){
		Minus minus = DFLFactory.eINSTANCE.createMinus();
		// Operand order matters: swapping the children negates the result.
		minus.setLeft((Expression) getLeft().get());
		minus.setRight((Expression) getRight().get());
		return minus;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

}
