/*
 * Defines a Maven dependency that can be listed for selection with a name, coordinates,
 * description and nested dependencies.
 */
package org.mule.tooling.ui.properties.internal;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface ModuleSelection extends MavenDependency {
	public String getName();
	public String getGav(); 
	public String getDescription();
	public List<ModuleSelection> getDependencies();
}
