// Stand-in for outside code: org.mule.runtime.core.internal.el.mvel.function.PropertyAccessFunction, with the members its callers use.
package org.mule.runtime.core.internal.el.mvel.function;

public class PropertyAccessFunction {
}
