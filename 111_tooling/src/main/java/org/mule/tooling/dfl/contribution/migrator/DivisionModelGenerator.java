/*
 * Builds a division node from its left and right operands, both of which must produce Expression
 * objects or the casts fail; the result is typed NUMBER.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Division;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class DivisionModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet() {
		Division division = DFLFactory.eINSTANCE.createDivision();
		division.setLeft((Expression) getLeft().get());
		division.setRight((Expression) getRight().get());
		return division;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.NUMBER;
	}

}
