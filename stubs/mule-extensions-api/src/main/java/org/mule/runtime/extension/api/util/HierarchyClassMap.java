// Stand-in for outside code: org.mule.runtime.extension.api.util.HierarchyClassMap, with the members its callers use.
package org.mule.runtime.extension.api.util;

public class HierarchyClassMap {
}
