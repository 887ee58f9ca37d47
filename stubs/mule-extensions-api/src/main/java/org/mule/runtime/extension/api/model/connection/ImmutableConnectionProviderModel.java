// Stand-in for outside code: org.mule.runtime.extension.api.model.connection.ImmutableConnectionProviderModel, with the members its callers use.
package org.mule.runtime.extension.api.model.connection;

public class ImmutableConnectionProviderModel {
}
