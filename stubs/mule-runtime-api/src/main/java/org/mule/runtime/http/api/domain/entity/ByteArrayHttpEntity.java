// Stand-in for outside code: org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity, with the members its callers use.
package org.mule.runtime.http.api.domain.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayHttpEntity implements HttpEntity {

  private final byte[] bytes;

  public ByteArrayHttpEntity(byte[] bytes) {
    this.bytes = bytes;
  }

  @Override
  public InputStream getContent() {
    return new ByteArrayInputStream(bytes);
  }

  @Override
  public byte[] getBytes() {
    return bytes;
  }

  @Override
  public boolean isStreaming() {
    return false;
  }
}
