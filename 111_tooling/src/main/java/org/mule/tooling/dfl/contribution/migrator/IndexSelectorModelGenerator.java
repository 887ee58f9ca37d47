/*
 * Builds an index access: the first child's expression becomes the data of a dynamic selector of
 * type "[" and the index string becomes an integer literal inside it. For example, index "2" over
 * a child that produces some data yields a selector holding the literal 2 over that data.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dm.migrator.MigrationDataType;

public class IndexSelectorModelGenerator implements IDFLModelGenerator {

	private String index;
	private MigrationDataType returnType;
	private List<IDFLModelGenerator> children;

	public IndexSelectorModelGenerator(MigrationDataType returnType, String index) {
		this.index = index;
		this.returnType = returnType;
		this.children = new ArrayList<>();
	}


	@Override
	public DynamicSelector get() {
		// Only the first child is used; with no child, get throws IndexOutOfBoundsException.
		Expression from = (Expression) children.get(0).get();
		DynamicSelector dynamicSelector = DFLFactory.eINSTANCE.createDynamicSelector();
		dynamicSelector.setType("[");
		dynamicSelector.setData(from);
		IntegerLiteral indexSelection = DFLFactory.eINSTANCE.createIntegerLiteral();
		// The index must be a numeric string, because new BigDecimal throws NumberFormatException
		// otherwise; "2" becomes 2.
		indexSelection.setValue(new BigDecimal(index));
		dynamicSelector.setExpression(indexSelection);
		return dynamicSelector;
	}

	@Override
	public void addChild(IDFLModelGenerator generator) {
		this.children.add(generator);
	}

	@Override
	public MigrationDataType dataType() {
		return returnType;
	}

}
