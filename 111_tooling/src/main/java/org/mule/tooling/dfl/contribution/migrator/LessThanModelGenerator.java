/*
 * Builds a strict less-than comparison with the left generator's expression as the first operand
 * and the right one's as the second, and reports a boolean type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class LessThanModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet(){
		LessThan lessThan= DFLFactory.eINSTANCE.createLessThan();
		lessThan.setLeft((Expression) getLeft().get());
		lessThan.setRight((Expression) getRight().get());
		return lessThan;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

}
