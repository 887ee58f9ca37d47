// Stand-in for outside code: org.mule.runtime.module.extension.internal.loader.utils.FieldValueProviderNameUtils, with the members its callers use.
package org.mule.runtime.module.extension.internal.loader.utils;

public interface FieldValueProviderNameUtils {
}
