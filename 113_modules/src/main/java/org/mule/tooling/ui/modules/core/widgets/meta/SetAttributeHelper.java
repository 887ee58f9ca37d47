/*
 * Holds metadata for an attribute whose value is picked from a set of enum options, adding an
 * option list and a delimiter to what the parent helper records.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collection;
import java.util.List;

public final class SetAttributeHelper extends AttributeHelper {

	/**
	 * Starts null; only setOptions assigns it, so getOptions returns null until that call.
	 */
	private List<EnumOption> options=null;
	private String delimiter=null;
	
	public SetAttributeHelper(String id, Class<?> type, boolean required,Collection<EnumOption> options) {
		super(id, type, required);
	}

	public List<EnumOption> getOptions() {
		return options;
	}

	public void setOptions(List<EnumOption> options) {
		this.options = options;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	
	
	
	
	
	


}
