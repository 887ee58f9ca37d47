// Stand-in for outside code: org.mule.runtime.api.meta.model.stereotype.ImmutableStereotypeModel, with the members its callers use.
package org.mule.runtime.api.meta.model.stereotype;

public class ImmutableStereotypeModel {
}
