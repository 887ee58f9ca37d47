/*
 * Holds the flat list of PolicyProperty rows for all checked projects that serves as the table
 * input. Rows are added and removed per project from a Policy model, read and written by property
 * name for the viewer, and exported as a project to property-to-value map. The list is the same
 * object the viewer reads, so changes here show after a refresh.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.policies.model.Configuration;
import org.mule.policies.model.Policy;

/**
 * The PolicyPropertyData is the model for the TableViewer
 *
 */
public class PolicyPropertyData {

	private List<PolicyProperty> properties = new ArrayList<PolicyProperty>();

	/**
	 * A project variable is represented by a row in the table
	 *
	 *
	 * @param projectName
	 * @param policyModel
	 * @param values
	 */
	public void addProjectVars(final String projectName,
			final Policy policyModel, final Map<String, String> values) {
		// Stored values override defaults only for keys present with a non-null value; a null map
		// keeps every default.
		List<PolicyProperty> propertiesFromModel = getPropertiesFromModel(
				projectName, policyModel, values);

		getProperties().addAll(propertiesFromModel);
	}

	private List<PolicyProperty> getPropertiesFromModel(
			final String projectName, final Policy policyModel,
			final Map<String, String> values) {
		// Lists.transform returns a lazy view that builds new PolicyProperty objects on each
		// access, so the copies made by addAll are the ones that live in the list.
		return Lists.transform(policyModel.configuration(),
				new Function<Configuration, PolicyProperty>() {

					@Override
					public PolicyProperty apply(Configuration policyVariable) {
						PolicyProperty policyProperty = new PolicyProperty(
								projectName, policyVariable);
						if (values != null) {
							String propertyValue = values.get(policyVariable
									.propertyName());
							if (propertyValue != null)
								policyProperty.setValue(propertyValue);
						}
						return policyProperty;
					}
				});
	}

	public Map<String, Map<String, String>> getPropertiesForProjectMap() {

		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		List<PolicyProperty> propertiesList = getProperties();

		// Example: rows (A, x=1), (A, y=2), (B, x=3) give {A: {x=1, y=2}, B: {x=3}}; a repeated
		// name within one project keeps the last value.
		for (PolicyProperty property : propertiesList) {
			String projectName = property.getProjectName();

			Map<String, String> innerMap = map.get(projectName);
			if (innerMap != null) {
				innerMap.put(property.getPropertyName(), property.getValue());
			} else {
				HashMap<String, String> newInnerMap = new HashMap<String, String>();
				newInnerMap.put(property.getPropertyName(), property.getValue());
				map.put(projectName, newInnerMap);
			}
		}

		return map;
	}

	public void removeProjectVars(final String projectName,
			final Policy policyModel) {
		// Works because equals compares only project and property name, so freshly built rows
		// match the stored ones whatever their values; null values skip the value lookups.
		getProperties().removeAll(
				getPropertiesFromModel(projectName, policyModel, null));
	}

	/**
	 * @return the properties of all project variables
	 */
	public List<PolicyProperty> getProperties() {
		return properties;
	}

	/**
	 * Returns the first row with this name from any project, or null; when projects share a name
	 * only the earlier-added row is reached.
	 */
	private PolicyProperty getProperty(String propertyName) {
		for (PolicyProperty policyProperty : properties) {
			if (policyProperty.getPropertyName().equals(propertyName)) {
				return policyProperty;
			}
		}
		return null;
	}

	public String getPropertyValue(String propertyName) {
		return getProperty(propertyName) != null ? (getProperty(propertyName))
				.getValue() : "";
	}

	public void setPropertyValue(String propertyName, String value) {
		PolicyProperty property = getProperty(propertyName);
		if (property != null)
			property.setValue(value);
	}

	/**
	 * Replaces the list reference, so the caller's list becomes the live model.
	 */
	public void setProperties(List<PolicyProperty> properties) {
		this.properties = properties;
	}

	public void clear() {
		properties.clear();
	}
}
