// Stand-in for outside code: org.mule.runtime.extension.api.model.function.ImmutableFunctionModel, with the members its callers use.
package org.mule.runtime.extension.api.model.function;

public class ImmutableFunctionModel {
}
