/*
 * Builds a find call whose first operand is the left generator's expression and whose second is a
 * lambda with parameters named match and index, with the right generator's expression as its body.
 * Its data type is reported as unknown.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class FindModelGenerator extends BinaryModelGenerator{

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.UNKNOWN;
	}

	@Override
	protected EObject doGet() {
		
		BinaryFunctionWrapper find = DflFactoryUtils.newWrappedBinaryFunction("find");
		
		find.setLeft((Expression) getLeft().get());
		FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		
		valueParameter.setName("match");
		
		FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		indexParameter.setName("index");
		// The value parameter goes first and the index parameter second, the same order the filter
		// and map generators pass to createClojureOperator.
		find.setRight(DflFactoryUtils.createClojureOperator(valueParameter, indexParameter, (Expression) getRight().get()));
		
		
		return find.get();
	}





}
