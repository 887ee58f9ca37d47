// Stand-in for outside code: org.mule.runtime.core.api.util.PropertiesUtils, with the members its callers use.
package org.mule.runtime.core.api.util;

public class PropertiesUtils {
}
