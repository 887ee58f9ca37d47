/*
 * Holds named string properties in a hash map and reads them back as strings, ints, longs or
 * booleans, with defaults supplied by the caller. Equality and hash code depend only on the stored
 * name/value pairs.
 */
package org.mule.tooling.model.messageflow.decorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.Property;

public class PropertiesMap {

	private Map<String, String> propMap = new HashMap<String, String>();

	public PropertiesMap() {
		super();
	}

	/**
	 * A later property with the same name overwrites an earlier one. A null list leaves the map
	 * empty.
	 */
	public PropertiesMap(List<? extends IReadOnlyProperty> properties) {
		super();
		if(properties != null){
			for(IReadOnlyProperty prop :properties){
				propMap.put(prop.getName(), prop.getValue());
			}
		}
	}
	
	/**
	 * A name mapped to null, which the list constructor can store, also yields the default.
	 */
	public String getProperty(String name, String defaultValue){
		String result = propMap.get(name);
		if(result == null){
			return defaultValue;
		}
		return result;
	}
	
	public boolean hasProperty(String name){
		return propMap.keySet().contains(name);
	}
	
	public String removeProperty(String name){ 
		return propMap.remove(name);
	}
	
	/**
	 * Missing or unparseable values give the default: "12" gives 12, while "abc" or "" give
	 * defaultValue.
	 */
	public int getIntProperty(String name, int defaultValue){
		String value = getProperty(name, null);
		if(value != null){
			try{
				return Integer.parseInt(value);
			}catch(NumberFormatException e){
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	public long getLongProperty(String name, long defaultValue){
		String value = getProperty(name, null);
		if(value != null){
			try{
				return Long.parseLong(value);
			}catch(NumberFormatException e){
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Unlike the numeric readers, a present value never falls back to the default. Only "true", in
	 * any case, is true, so "yes" gives false.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue){
		String value = getProperty(name, null);
		if(value != null){
			return Boolean.parseBoolean(value);
		}
		return defaultValue;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((propMap == null) ? 0 : propMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PropertiesMap other = (PropertiesMap) obj;
		if (propMap == null) {
			if (other.propMap != null)
				return false;
		} else if (!propMap.equals(other.propMap))
			return false;
		return true;
	}

	/**
	 * A null value deletes the name rather than storing null.
	 */
	public void addProperty(String name, String value) {
		if (value == null) {
			propMap.remove(name);
		} else {
			propMap.put(name, value);
		}
	}

	/**
	 * Builds a new Property per entry. The list order follows the hash map's iteration, not
	 * insertion order.
	 */
	public List<Property> asPropertyList() {
		List<Property> result = new ArrayList<Property>();
		Set<String> keys = propMap.keySet();
		for(String name : keys){
			Property prop = new Property();
			prop.setName(name);
			prop.setValue(propMap.get(name));
			result.add(prop);
		}
		return result;
	}

	@Override
	public String toString() {
		return propMap.toString();
	}

    public boolean isEmpty() {
        return propMap.isEmpty();
    }

    /**
     * Returns the property names
     */
    public Set<String> keySet() {
        return propMap.keySet();
    }


}
