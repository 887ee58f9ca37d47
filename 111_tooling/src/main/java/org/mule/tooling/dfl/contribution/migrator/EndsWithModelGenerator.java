package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.EndsWith;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * Builds an endsWith test with the left operand as the data and the right as the suffix. It always
 * reports BOOLEAN.
 */
public class EndsWithModelGenerator extends BinaryModelGenerator {

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

	@Override
	protected EObject doGet() {
		EndsWith createEndsWith = DFLFactory.eINSTANCE.createEndsWith();
		createEndsWith.setData((Expression) getLeft().get());
		createEndsWith.setFilter((Expression) getRight().get());
		return createEndsWith;
	}

}
