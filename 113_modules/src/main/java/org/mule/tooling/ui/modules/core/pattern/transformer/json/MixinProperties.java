/*
 * Holds one mixin's class pair and moves it to and from a property map under two fixed keys.
 * MixinTableGroup gives each mixin its own sub-map, so the same two keys repeat once per entry.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.json;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class MixinProperties {

	public static final String PROP_MIXIN_CLASS = "mixin.class";

	public static final String PROP_TARGET_CLASS = "target.class";

	private String mixinClass;
	private String targetClass;

	/**
	 * Constructor.
	 */
	public MixinProperties() {
		super();
	}

	/**
	 * Initialize the fields from the property map.
	 * 
	 * @param props
	 *            Property map.
	 */
	public void loadFrom(PropertyCollectionMap props) {
		// A missing key loads as an empty string, never null.
		setMixinClass(props.getProperty(PROP_MIXIN_CLASS, ""));
		setTargetClass(props.getProperty(PROP_TARGET_CLASS, ""));
	}

	/**
	 * Save the fields to the property map.
	 * 
	 * @param props
	 *            Property map.
	 */
	public void saveTo(PropertyCollectionMap props) {
		props.addProperty(PROP_MIXIN_CLASS, getMixinClass());
		props.addProperty(PROP_TARGET_CLASS, getTargetClass());
	}

	public String getMixinClass() {
		return mixinClass;
	}

	public void setMixinClass(String mixinClass) {
		this.mixinClass = mixinClass;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

}
