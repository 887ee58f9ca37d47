/*
 * Pairs a display label with an id and an optional model object. toString shows the label, but
 * ordering compares ids, so a sorted list can differ from alphabetical label order.
 */
package org.mule.tooling.ui.widgets.treetable;

public class ContentType<T> implements Comparable<ContentType<T>> {

	private String label;
	private String id;
	private T model;

	/**
	 * With this constructor the model stays null.
	 */
	public ContentType(String label, String id) {
		this.label = label;
		this.id = id;
	}

	public ContentType(String label, String id, T model) {
		this(label, id);
		this.model = model;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public T getModel() {
		return model;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	@Override
	public int compareTo(ContentType<T> o) {
		return getId().compareTo(o.getId());
	}

}
