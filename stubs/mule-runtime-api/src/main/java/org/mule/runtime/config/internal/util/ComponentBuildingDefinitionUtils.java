// Stand-in for outside code: org.mule.runtime.config.internal.util.ComponentBuildingDefinitionUtils, with the members its callers use.
package org.mule.runtime.config.internal.util;

public class ComponentBuildingDefinitionUtils {
}
