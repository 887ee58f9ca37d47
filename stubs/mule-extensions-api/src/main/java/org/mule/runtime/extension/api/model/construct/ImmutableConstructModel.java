// Stand-in for outside code: org.mule.runtime.extension.api.model.construct.ImmutableConstructModel, with the members its callers use.
package org.mule.runtime.extension.api.model.construct;

public class ImmutableConstructModel {
}
