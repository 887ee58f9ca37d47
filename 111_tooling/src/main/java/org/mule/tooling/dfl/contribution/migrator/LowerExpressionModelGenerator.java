/*
 * Wraps the single child's expression as the only parameter of a call to the lower function and
 * reports a string type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class LowerExpressionModelGenerator implements IDFLModelGenerator {
	
	private IDFLModelGenerator generator;

	@Override
	public EObject get() {
		FunctionCall lower = DFLFactory.eINSTANCE.createFunctionCall();
		lower.setName(DflFactoryUtils.UNARY_FUNCTION_LOWER);
		lower.getParameters().add((Expression) generator.get());
		return lower;
	}

	@Override
	public void addChild(IDFLModelGenerator generator) {
		// Each call replaces the previous child; calling get before any addChild throws
		// NullPointerException.
		this.generator = generator;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.STRING;
	}

}
