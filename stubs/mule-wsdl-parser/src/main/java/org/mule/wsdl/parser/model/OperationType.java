// Stand-in for outside code: org.mule.wsdl.parser.model.OperationType, with the members its callers use.
package org.mule.wsdl.parser.model;

import org.mule.metadata.api.model.MetadataType;

public class OperationType {

  private final MetadataType headers;
  private final MetadataType body;

  public OperationType(MetadataType headers, MetadataType body) {
    this.headers = headers;
    this.body = body;
  }

  public MetadataType getHeaders() {
    return headers;
  }

  public MetadataType getBody() {
    return body;
  }
}
