/*
 * Supplies the class used as the map key and one new platform component instance.
 */
package org.mule.tooling.platform.component;

public interface IPlatformComponentFactory<T extends IPlatformComponent> {

	Class<T> getServiceInterface();
	
	T createServiceImplementation();
}
