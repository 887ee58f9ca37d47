/*
 * Plain holder for object-to-JSON settings: a mapper reference, a source class and a list of
 * serialization mixins. The list starts empty, and its getter hands out the stored list itself, so
 * a caller that adds to it changes this object.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.json;

import java.util.ArrayList;
import java.util.List;

public class ObjectToJsonTransformerProperties {

	private String mapperRef;

	private String sourceClass;

	private List<MixinProperties> serializationMixins = new ArrayList<MixinProperties>();

	public String getMapperRef() {
		return mapperRef;
	}

	public void setMapperRef(String mapperRef) {
		this.mapperRef = mapperRef;
	}

	public String getSourceClass() {
		return sourceClass;
	}

	public void setSourceClass(String sourceClass) {
		this.sourceClass = sourceClass;
	}

	public List<MixinProperties> getSerializationMixins() {
		return serializationMixins;
	}

	public void setSerializationMixins(
			List<MixinProperties> serializationMixins) {
		this.serializationMixins = serializationMixins;
	}

}
