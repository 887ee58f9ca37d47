/*
 * Marks connector-kind Mule projects; it adds no members.
 */
package org.mule.tooling.core.model;

public interface IMuleConnectorProject extends IMuleProject {
}
