/*
 * Builds a map call: the left generator gives the collection and the right gives the body of a
 * lambda whose value and index parameters take the names passed to the constructor. The result is
 * reported as an array, and both children are rebuilt on every get.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

class MapLambdaExpressionModelGenerator extends BinaryModelGenerator {
	private String indexVarName;
	private String valueVarName;

	/**
	 * The index name comes first here, but the lambda is given the value parameter first and the
	 * index parameter second.
	 */
	public MapLambdaExpressionModelGenerator(String indexVarName, String valueVarName) {
		this.indexVarName = indexVarName;
		this.valueVarName = valueVarName;
	}


	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.ARRAY;
	}


	@Override
	protected EObject doGet() {
		BinaryFunctionWrapper mapLambda = DflFactoryUtils.newWrappedBinaryFunction(DflFactoryUtils.BINARY_FUNCTION_MAP);
		mapLambda.setLeft((Expression) getLeft().get());
		FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		valueParameter.setName(valueVarName);
		
		FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		indexParameter.setName(indexVarName);
		mapLambda.setRight(DflFactoryUtils.createClojureOperator(valueParameter, indexParameter, (Expression) getRight().get()));
		return mapLambda.get();
	}

}
