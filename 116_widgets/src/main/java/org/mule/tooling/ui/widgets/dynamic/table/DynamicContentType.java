/*
 * Describes one kind of row content by label and id, and keeps the factory that creates a new
 * DynamicContent for it. toString returns the label, so list widgets show the label.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

public class DynamicContentType {

	/**
	 * Called each time a row builds its content, so each row gets its own instance.
	 */
	public interface ParameterBuilder {
		public DynamicContent create();
	}

	private String _label;
	private String _id;
	private ParameterBuilder _factory;

	public DynamicContentType(String label, String id, ParameterBuilder factory) {
		_factory = factory;
		_label = label;
		_id = id;
	}

	public String getId() {
		return _id;
	}

	public String getLabel() {
		return _label;
	}

	public ParameterBuilder getFactory() {
		return _factory;
	}

	@Override
	public String toString() {
		return this.getLabel();
	}

}
