/*
 * Negates its one child's expression by wrapping it in a Negated element and reports a boolean
 * type.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Negated;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class NotExpressionModelGenerator implements IDFLModelGenerator {

	private IDFLModelGenerator generator;

	@Override
	public EObject get() {
		Negated negated = DFLFactory.eINSTANCE.createNegated();
		negated.setExpression((Expression) generator.get());
		return negated;
	}

	@Override
	public void addChild(IDFLModelGenerator generator) {
		// Each call replaces the previous child; calling get before any addChild throws
		// NullPointerException.
		this.generator = generator;
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.BOOLEAN;
	}
}
