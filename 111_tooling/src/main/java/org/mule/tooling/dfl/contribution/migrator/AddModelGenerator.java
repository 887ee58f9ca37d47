/*
 * Builds the DFL model for adding two child generators, either as a string append or as a numeric
 * plus, and reports the result type from the types of the two children.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils.BinaryFunctionWrapper;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class AddModelGenerator extends BinaryModelGenerator  {

	@Override
	public EObject doGet() {
		// Append is chosen when either side is a STRING, unless the left side is an ARRAY or
		// OBJECT. For example, left NUMBER with right STRING gives append, but left ARRAY with
		// right STRING falls through to Plus.
		if ((getLeft().dataType()==MigrationDataType.STRING || getRight().dataType()==MigrationDataType.STRING) && getLeft().dataType()!=MigrationDataType.ARRAY && getLeft().dataType()!=MigrationDataType.OBJECT) {
			BinaryFunctionWrapper append = DflFactoryUtils.createAppend();
			append.setLeft((Expression) getLeft().get());
			append.setRight((Expression) getRight().get());
			return append.get();
		} else {
			Plus plus = DFLFactory.eINSTANCE.createPlus();
			plus.setLeft((Expression) getLeft().get());
			plus.setRight((Expression) getRight().get());
			return plus;	
		}
	}
	
	@Override
	public MigrationDataType dataType() {
		// STRING outranks NUMBER, so left STRING with right NUMBER reports STRING; if neither side
		// is STRING or NUMBER the type is UNKNOWN.
		if (getLeft().dataType()==MigrationDataType.STRING || getRight().dataType()==MigrationDataType.STRING) {
			return MigrationDataType.STRING;
		}
		if (getLeft().dataType()==MigrationDataType.NUMBER || getRight().dataType()==MigrationDataType.NUMBER) {
			return MigrationDataType.NUMBER;
		}
		return MigrationDataType.UNKNOWN;
	}

}
