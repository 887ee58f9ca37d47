// Stand-in for outside code: org.mule.runtime.core.util.PropertiesUtils, with the members its callers use.
package org.mule.runtime.core.util;

public class PropertiesUtils {
}
