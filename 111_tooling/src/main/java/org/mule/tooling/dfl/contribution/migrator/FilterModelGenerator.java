/*
 * Builds a filter call in the DFL model: the left generator supplies the collection and the right
 * one supplies the body of a two-parameter lambda whose parameter names come from the constructor.
 * The result is reported as an array. Both child generators are invoked again on each build, so
 * each get yields a new tree.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class FilterModelGenerator extends BinaryModelGenerator{

	private String valueVarName;
	private String indexVarName;
	/**
	 * Takes the index name first and the value name second, while the lambda is given the value
	 * parameter first and the index parameter second.
	 */
	public FilterModelGenerator(String indexVarName, String valueVarName) {
		this.indexVarName = indexVarName;
		this.valueVarName = valueVarName;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.ARRAY;
	}

	@Override
	protected EObject doGet() {
		
		BinaryFunctionWrapper filter = DflFactoryUtils.newWrappedBinaryFunction(DflFactoryUtils.BINARY_FUNCTION_FILTER);
		
		filter.setLeft((Expression) getLeft().get());
		FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		
		valueParameter.setName(valueVarName);
		
		FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		indexParameter.setName(indexVarName);
		filter.setRight(DflFactoryUtils.createClojureOperator(valueParameter, indexParameter, (Expression) getRight().get()));
		
		
		return filter.get();
	}


}
