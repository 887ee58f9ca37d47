/*
 * Collects child generators and, on each get, builds a function call with the given name whose
 * parameters are the children's expressions in the order the children were added. The caller also
 * supplies the reported type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class FunctionCallExpressionModelGenerator implements IDFLModelGenerator {

	private String name;
	private List<IDFLModelGenerator> children;
	private MigrationDataType returnType;
	
	public FunctionCallExpressionModelGenerator(String name, MigrationDataType returnType) {
		this.name = name;
		this.returnType = returnType;
		this.children = new ArrayList<>();
	}

	@Override
	public EObject get() {
		FunctionCall functionCall = DFLFactory.eINSTANCE.createFunctionCall();
		functionCall.setName(name);
		// With no children the call has no parameters; every child must yield an Expression, or
		// the cast throws ClassCastException.
		for (IDFLModelGenerator arg : children) {
			functionCall.getParameters().add((Expression) arg.get());
		}
		return functionCall;
	}

	@Override
	public void addChild(IDFLModelGenerator generator) {
		children.add(generator);
	}

	@Override
	public MigrationDataType dataType() {
		return returnType;
	}

}
