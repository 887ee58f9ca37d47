package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FindLambda;
import org.mule.tooling.dfl.dFL.FunctionDefinition;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionWithParameters;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * Builds a find lambda over the left expression, with the right expression as its body.
 */
public class FindModelGenerator extends BinaryModelGenerator{

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.UNKNOWN;
	}

	@Override
	protected EObject doGet() {
		
		FindLambda find = DFLFactory.eINSTANCE.createFindLambda();
		
		find.setElement((Expression) getLeft().get());
		FunctionWithParameters functionDefinition = DFLFactory.eINSTANCE.createFunctionLiteral();
		FunctionParameter valueParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		
		// The parameter names are fixed, so the right expression must refer to "match" and "index"
		// to reach the current item and its position.
		valueParameter.setName("match");
		// The value parameter comes before the index parameter, matching the positional order of
		// the lambda.
		functionDefinition.getParameters().add(valueParameter);
		
		FunctionParameter indexParameter = DFLFactory.eINSTANCE.createFunctionParameter();
		indexParameter.setName("index");
		functionDefinition.getParameters().add(indexParameter);
		functionDefinition.setExpression((Expression) getRight().get());
		
		find.setFunction((FunctionDefinition) functionDefinition);
		
		return find;
	}





}
