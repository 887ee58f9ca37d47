// Stand-in for outside code: org.mule.runtime.extension.api.model.ImmutableExtensionModel, with the members its callers use.
package org.mule.runtime.extension.api.model;

public class ImmutableExtensionModel {
}
