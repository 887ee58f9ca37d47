/*
 * Assembles a MetaData value from a payload model plus named property models grouped by scope. It
 * starts either empty or with a copy of an existing MetaData. Callers chain payload and property
 * calls, then call build. Each build creates a fresh DefaultMetaData from the builder's current
 * state, so one builder can be reused.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;

public class MetaDataBuilder {

	/**
	 * Defaults to an unknown model, so build still works when payload is never set.
	 */
	private MetaDataModel payload = new DefaultUnknownMetaDataModel();
	private Map<MetaDataPropertyScope, Map<String, MetaDataModel>> properties = new HashMap<MetaDataPropertyScope, Map<String,MetaDataModel>>();
	
	public MetaDataBuilder() {
		
	}
	
	/**
	 * Copies the payload and the fields of every scope, so every scope gets an entry, even if its
	 * map is empty.
	 */
	public MetaDataBuilder(MetaData metadata) {
		this.payload = metadata.getPayload();
		for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
			addPropertiesWith(metadata, scope);
		}
	}

	private void addPropertiesWith(MetaData metadata, MetaDataPropertyScope scope) {
		MetaDataProperties flowVars = metadata.getProperties(scope);
		Set<MetaDataField> fields = flowVars.getFields();
		Map<String, MetaDataModel> properties = new HashMap<String, MetaDataModel>();
		for (MetaDataField field : fields) {
			// A later field with the same name replaces an earlier one, so duplicate names
			// collapse to a single entry.
			properties.put(field.getName(), field.getMetaDataModel());
		}
		this.properties.put(scope, properties);
	}
	
	public MetaDataBuilder payload(MetaDataModel payload) {
		this.payload = payload;
		return this;
	}
	
	/**
	 * Creates the scope's map on first use. Setting the same name twice in one scope keeps only
	 * the last model: property(scope, "x", a) then property(scope, "x", b) leaves just b.
	 */
	public MetaDataBuilder property(MetaDataPropertyScope scope, String name, MetaDataModel model) {
		if(!properties.containsKey(scope)){
			properties.put(scope,  new HashMap<String, MetaDataModel>());
		}
		properties.get(scope).put(name, model);
		return this;
	}
	
	public MetaData build(){
		DefaultMetaData defaultMetaData = new DefaultMetaData(payload);
		Set<Map.Entry<MetaDataPropertyScope, Map<String, MetaDataModel>>> entrySet = properties.entrySet();
		for (Map.Entry<MetaDataPropertyScope, Map<String, MetaDataModel>> entry : entrySet) {
			Set<Map.Entry<String, MetaDataModel>> properties = entry.getValue().entrySet();
			for (Map.Entry<String, MetaDataModel> property : properties) {
				// Each property is added with no field properties, passed as an empty array.
				defaultMetaData.addProperty(entry.getKey(), property.getKey(), property.getValue(), new MetaDataFieldProperty[0]);
			}
		}
		return defaultMetaData;
	}
}
