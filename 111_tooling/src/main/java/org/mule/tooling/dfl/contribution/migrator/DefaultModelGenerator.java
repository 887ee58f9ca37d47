/*
 * Builds a default-value expression from its two operands: the left operand becomes the element
 * and the right one its default. The result is typed UNKNOWN, since either operand's value may
 * come out.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class DefaultModelGenerator extends BinaryModelGenerator {

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.UNKNOWN;
	}

	@Override
	protected EObject doGet() {
		DefaultValueExpression defaultValue = DFLFactory.eINSTANCE.createDefaultValueExpression();
		defaultValue.setElement((Expression) getLeft().get());
		defaultValue.setDefault((Expression) getRight().get());
		return defaultValue;
	}

}
