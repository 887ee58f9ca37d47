// Stand-in for outside code: org.mule.runtime.http.api.domain.entity.HttpEntity, with the members its callers use.
package org.mule.runtime.http.api.domain.entity;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {

  InputStream getContent();

  byte[] getBytes() throws IOException;

  boolean isStreaming();
}
