/*
 * Wraps its one child's expression as the sole parameter of a call named min and reports a number
 * type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class MinModelGenerator implements IDFLModelGenerator {
	
	private IDFLModelGenerator generator;

	@Override
	public EObject get() {
		FunctionCall min = DFLFactory.eINSTANCE.createFunctionCall();
		min.setName("min");
		min.getParameters().add((Expression) generator.get());
		return min;
	}

	@Override
	public void addChild(IDFLModelGenerator generator) {
		// A later child replaces an earlier one; calling get with no child throws
		// NullPointerException.
		this.generator = generator;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.NUMBER;
	}

}
