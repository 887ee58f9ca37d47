/*
 * Builds a not-equal comparison of the left and right generators' expressions and reports a
 * boolean type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class NotEqualModelGenerator extends BinaryModelGenerator{

	@Override
	public EObject doGet(){
		NotEqual notEqual= DFLFactory.eINSTANCE.createNotEqual();
		// Both children must yield Expression instances, or these casts throw ClassCastException.
		notEqual.setLeft((Expression) getLeft().get());
		notEqual.setRight((Expression) getRight().get());
		return notEqual;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}
}
