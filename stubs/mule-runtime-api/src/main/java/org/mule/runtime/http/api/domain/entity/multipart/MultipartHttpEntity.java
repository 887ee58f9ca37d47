// Stand-in for outside code: org.mule.runtime.http.api.domain.entity.multipart.MultipartHttpEntity.
package org.mule.runtime.http.api.domain.entity.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.mule.runtime.http.api.domain.entity.HttpEntity;

/** A multipart/form-data body made of parts, separated by the entity's boundary. */
public class MultipartHttpEntity implements HttpEntity {

  private final List<HttpPart> parts;
  private final String boundary = "mule" + UUID.randomUUID().toString().replace("-", "");

  public MultipartHttpEntity(List<HttpPart> parts) {
    this.parts = parts;
  }

  public String getBoundary() {
    return boundary;
  }

  @Override
  public InputStream getContent() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (HttpPart part : parts) {
      StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
          .append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"');
      if (part.getFileName() != null) {
        head.append("; filename=\"").append(part.getFileName()).append('"');
      }
      head.append("\r\n");
      if (part.getContentType() != null) {
        head.append("Content-Type: ").append(part.getContentType()).append("\r\n");
      }
      head.append("\r\n");
      out.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
      out.writeBytes(part.getContent());
      out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
    }
    out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    return new ByteArrayInputStream(out.toByteArray());
  }

  @Override
  public byte[] getBytes() {
    return ((ByteArrayInputStream) getContent()).readAllBytes();
  }

  @Override
  public boolean isStreaming() {
    return false;
  }
}
