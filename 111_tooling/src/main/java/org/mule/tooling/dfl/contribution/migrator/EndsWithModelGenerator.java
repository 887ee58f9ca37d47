/*
 * Builds an ends-with call through the binary function wrapper from DflFactoryUtils, filling its
 * left and right sides from the two operands and returning the wrapped node. The result is typed
 * BOOLEAN.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class EndsWithModelGenerator extends BinaryModelGenerator {

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}

	@Override
	protected EObject doGet() {
		BinaryFunctionWrapper createEndsWith = DflFactoryUtils.newWrappedBinaryFunction(DflFactoryUtils.BINARY_FUNCTION_ENDS_WITH);
		createEndsWith.setLeft((Expression) getLeft().get());
		createEndsWith.setRight((Expression) getRight().get());
		return createEndsWith.get();
	}

}
