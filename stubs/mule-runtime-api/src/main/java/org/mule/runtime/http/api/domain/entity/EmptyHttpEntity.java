// Stand-in for outside code: org.mule.runtime.http.api.domain.entity.EmptyHttpEntity, with the members its callers use.
package org.mule.runtime.http.api.domain.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EmptyHttpEntity implements HttpEntity {

  @Override
  public InputStream getContent() {
    return new ByteArrayInputStream(new byte[0]);
  }

  @Override
  public byte[] getBytes() {
    return new byte[0];
  }

  @Override
  public boolean isStreaming() {
    return false;
  }
}
