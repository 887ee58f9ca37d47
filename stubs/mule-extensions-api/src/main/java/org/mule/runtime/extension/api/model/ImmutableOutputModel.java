// Stand-in for outside code: org.mule.runtime.extension.api.model.ImmutableOutputModel, with the members its callers use.
package org.mule.runtime.extension.api.model;

public class ImmutableOutputModel {
}
