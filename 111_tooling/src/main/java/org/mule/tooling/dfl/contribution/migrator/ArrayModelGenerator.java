/*
 * Collects child generators into a DFL array literal: each child's model is built as soon as the
 * child is added and appended in arrival order, and get returns the wrapper's array model.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.ArrayWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

final class ArrayModelGenerator implements IDFLModelGenerator {

	private ArrayWrapper array;

	public ArrayModelGenerator() {
		array = DflFactoryUtils.createArray();
	}

	@Override
	public void addChild(IDFLModelGenerator writer) {
		// The child is built at add time, so it must already be complete, and its model must be an
		// Expression or the cast throws ClassCastException.
		array.add((Expression) writer.get());
	}

	@Override
	public EObject get() {
		return array.get();
	}

	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.ARRAY;
	}
}
