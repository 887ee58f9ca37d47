// Stand-in for outside code: org.mule.runtime.http.api.domain.entity.InputStreamHttpEntity, with the members its callers use.
package org.mule.runtime.http.api.domain.entity;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamHttpEntity implements HttpEntity {

  private final InputStream stream;

  public InputStreamHttpEntity(InputStream stream) {
    this.stream = stream;
  }

  @Override
  public InputStream getContent() {
    return stream;
  }

  @Override
  public byte[] getBytes() throws IOException {
    return stream.readAllBytes();
  }

  @Override
  public boolean isStreaming() {
    return true;
  }
}
