/*
 * Plain holder for JSON-to-object settings: a mapper reference, a list of deserialization mixins
 * and a return class. The mixin list starts empty, and its getter returns the list object itself,
 * not a copy.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.json;

import java.util.ArrayList;
import java.util.List;

public class JsonToObjectTransformerProperties {

	private String mapperRef;

	private List<MixinProperties> deserializationMixins = new ArrayList<MixinProperties>();

	private String returnClass;

	public String getMapperRef() {
		return mapperRef;
	}

	public void setMapperRef(String mapperRef) {
		this.mapperRef = mapperRef;
	}

	public List<MixinProperties> getDeserializationMixins() {
		return deserializationMixins;
	}

	public void setDeserializationMixins(
			List<MixinProperties> deserializationMixins) {
		this.deserializationMixins = deserializationMixins;
	}

}
