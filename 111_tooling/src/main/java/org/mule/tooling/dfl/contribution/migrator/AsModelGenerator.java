package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class AsModelGenerator extends BinaryModelGenerator {

	@Override
	public EObject doGet() {
		As as = DFLFactory.eINSTANCE.createAs();
		as.setElement((Expression) getLeft().get());
		as.setType((TypeExpression) getRight().get());
		return as;
	}
	
	@Override
	public MigrationDataType dataType() {
		// The right child must yield a type. Its upper-cased name is matched to a
		// MigrationDataType constant, so a type named "string" gives STRING.
		TypeExpression type = (TypeExpression) getRight().get();
		try {
			return MigrationDataType.valueOf(DFLScriptMigrator.getTypeName(type).toUpperCase());
		} catch (IllegalArgumentException e) {
			// not supported option
			return MigrationDataType.UNKNOWN;
		}
	}
}
