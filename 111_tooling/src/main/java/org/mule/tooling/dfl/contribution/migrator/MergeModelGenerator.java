/*
 * Joins the left and right generators' expressions, left first, with the append function from
 * DflFactoryUtils and reports the result as an array.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class MergeModelGenerator extends BinaryModelGenerator {

	public MergeModelGenerator() {
	}

	@Override
	public EObject doGet(){
		// createAppend returns a wrapper; its get yields the model element that is returned.
		BinaryFunctionWrapper append= DflFactoryUtils.createAppend();
		append.setLeft((Expression) getLeft().get());
		append.setRight((Expression) getRight().get());
		return append.get();
	}


	@Override
	public MigrationDataType dataType() {
		return MigrationDataType.ARRAY;
	}

}
