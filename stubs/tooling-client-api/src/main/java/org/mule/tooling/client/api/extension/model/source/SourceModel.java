// Stand-in for outside code: org.mule.tooling.client.api.extension.model.source.SourceModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.source;

public interface SourceModel {

  String getName();
}
