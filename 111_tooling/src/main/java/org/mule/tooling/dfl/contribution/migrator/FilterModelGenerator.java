package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterLambda;
import org.mule.tooling.dfl.dFL.FunctionDefinition;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionWithParameters;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * Builds a filter lambda: the left generator supplies the collection and the right supplies the
 * body of the lambda.
 */
public class FilterModelGenerator extends BinaryModelGenerator{

	private String valueVarName;
	private String indexVarName;
	/**
	 * The constructor takes the index name first, but the lambda declares the value parameter
	 * first.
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
		
		FilterLambda filter = DFLFactory.eINSTANCE.createFilterLambda();
		
		filter.setElement((Expression) getLeft().get());
		FunctionWithParameters functionDefinition = DFLFactory.eINSTANCE.createFunctionLiteral();
		FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		
		// The value parameter must be added before the index parameter because lambda parameters
		// are positional.
		valueParameter.setName(valueVarName);
		functionDefinition.getParameters().add(valueParameter);
		
		FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		indexParameter.setName(indexVarName);
		functionDefinition.getParameters().add(indexParameter);
		// The body can refer to the two names set above, so the right expression should be written
		// against them.
		functionDefinition.setExpression((Expression) getRight().get());
		
		filter.setFunction((FunctionDefinition) functionDefinition);
		
		return filter;
	}


}
