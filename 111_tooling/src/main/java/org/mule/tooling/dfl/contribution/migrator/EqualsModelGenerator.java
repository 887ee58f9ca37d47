/*
 * Builds an equality node from its left and right operands; the comparison result is typed
 * BOOLEAN.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class EqualsModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet() {
		Equal equals = DFLFactory.eINSTANCE.createEqual();
		// Both operands must produce Expression objects, or the casts throw ClassCastException.
		equals.setLeft((Expression) getLeft().get());
		equals.setRight((Expression) getRight().get());
		return equals;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

}
