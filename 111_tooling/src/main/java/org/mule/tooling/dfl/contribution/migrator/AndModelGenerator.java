/*
 * Builds a DFL And node from the models of the left and right child generators; it always reports
 * BOOLEAN, whatever the children's types are.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class AndModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet() {
		And and = DFLFactory.eINSTANCE.createAnd();
		and.setLeft((Expression) getLeft().get());
		and.setRight((Expression) getRight().get());
		return and;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}
	
}
