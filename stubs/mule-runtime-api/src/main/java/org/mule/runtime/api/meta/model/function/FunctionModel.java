// Stand-in for outside code: org.mule.runtime.api.meta.model.function.FunctionModel, with the members its callers use.
package org.mule.runtime.api.meta.model.function;

public interface FunctionModel {
}
