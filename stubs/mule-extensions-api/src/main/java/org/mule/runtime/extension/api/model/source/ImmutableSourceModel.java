// Stand-in for outside code: org.mule.runtime.extension.api.model.source.ImmutableSourceModel, with the members its callers use.
package org.mule.runtime.extension.api.model.source;

public class ImmutableSourceModel {
}
