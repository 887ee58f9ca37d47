/*
 * Builds a less-than-or-equal comparison with the left generator's expression as the first operand
 * and the right one's as the second, and reports a boolean type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class LessEqualModelGenerator extends BinaryModelGenerator {


	@Override
	public EObject doGet(){
		LessThanEqual lessThan= DFLFactory.eINSTANCE.createLessThanEqual();
		lessThan.setLeft((Expression) getLeft().get());
		lessThan.setRight((Expression) getRight().get());
		return lessThan;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

}
