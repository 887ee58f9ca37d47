/*
 * Extends AttributeHelper with three settable values: an options calculator, a delimiter character
 * and a boolean list controller, each null until its setter is called.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IBooleanListController;

public class MultiSelectAttributeHelper extends AttributeHelper {
	
	private IOptionsCalculator calculator;
	/**
	 * Held as a boxed Character, so null is a valid value meaning no delimiter has been set.
	 */
	private Character delimiter;
	private IBooleanListController booleanListController;

	public MultiSelectAttributeHelper(String id, Class<?> type, boolean required) {
		super(id, type, required);
	}

	public IOptionsCalculator getOptionsCalculator() {
		return calculator;
	}

	public void setOptionsCalculator(IOptionsCalculator calculator) {
		this.calculator = calculator;
	}

	public void setDelimiter(Character delimiter) {
		this.delimiter = delimiter;
	}

	public Character getDelimiter() {
		return delimiter;
	}
	
	public IBooleanListController getBooleanListController() {
		return booleanListController;
	}

	public void setBooleanListController(IBooleanListController booleanListController) {
		this.booleanListController = booleanListController;
	}
}
