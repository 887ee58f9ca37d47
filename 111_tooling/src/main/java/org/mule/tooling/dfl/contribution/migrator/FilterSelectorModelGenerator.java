/*
 * Wraps the left generator's expression in a filter selector whose selecting expression comes from
 * the right generator. The data type is whatever the constructor was given, since the selector
 * fixes none itself.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class FilterSelectorModelGenerator extends BinaryModelGenerator{

	private MigrationDataType returnType;

	public FilterSelectorModelGenerator(MigrationDataType returnType) {
		this.returnType = returnType;
	}

	@Override
	public MigrationDataType dataType() {
		return returnType;
	}

	@Override
	protected EObject doGet() {
		FilterSelector filterSelector = DFLFactory.eINSTANCE.createFilterSelector();
		filterSelector.setData((Expression) getLeft().get());
		filterSelector.setExpression((Expression) getRight().get());
		return filterSelector;
	}


}
