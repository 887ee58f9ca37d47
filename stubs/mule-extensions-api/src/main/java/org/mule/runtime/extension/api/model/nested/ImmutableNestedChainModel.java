// Stand-in for outside code: org.mule.runtime.extension.api.model.nested.ImmutableNestedChainModel, with the members its callers use.
package org.mule.runtime.extension.api.model.nested;

public class ImmutableNestedChainModel {
}
