package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * Builds a type test on the left expression.
 */
public class IsModelGenerator extends BinaryModelGenerator {

	public IsModelGenerator() {
	}

	@Override
	public EObject doGet(){
		Is is = DFLFactory.eINSTANCE.createIs();
		is.setElement((Expression) getLeft().get());
		// The right generator must produce a type rather than an Expression, or this cast fails.
		is.setType((TypeExpression) getRight().get());
		return is;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

}
