/*
 * Carries a binary payload as an InputStream plus four text attributes: content type, extension,
 * size and name. Values arrive through the constructor or the setters and are read back through
 * the getters. Equality and hashing both cover all five fields.
 */
package org.mule.extension.salesforce.api.citizen;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

import org.mule.extension.salesforce.api.utility.ExcludeFromGeneratedCoverage;

public class BinaryFile implements Serializable {

  /**
   * The stream is kept exactly as given and is never read or buffered here, so whoever reads it
   * through getContent advances the one shared stream.
   */
  private InputStream content;
  private String contentType;
  private String extension;
  /**
   * Size is stored as text and is never parsed or checked, so any string, including null, is
   * accepted.
   */
  private String size;
  private String name;

  public BinaryFile(InputStream content, String contentType, String extension, String size, String name) {
    this.content = content;
    this.contentType = contentType;
    this.extension = extension;
    this.size = size;
    this.name = name;
  }

  public InputStream getContent() {
    return content;
  }

  public String getContentType() {
    return contentType;
  }

  public String getExtension() {
    return extension;
  }

  public String getName() {
    return name;
  }

  public String getSize() {
    return size;
  }

  @ExcludeFromGeneratedCoverage
  public void setContent(InputStream content) {
    this.content = content;
  }

  @ExcludeFromGeneratedCoverage
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  @ExcludeFromGeneratedCoverage
  public void setExtension(String extension) {
    this.extension = extension;
  }

  @ExcludeFromGeneratedCoverage
  public void setSize(String size) {
    this.size = size;
  }

  @ExcludeFromGeneratedCoverage
  public void setName(String name) {
    this.name = name;
  }

  @ExcludeFromGeneratedCoverage
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BinaryFile that = (BinaryFile) o;
    // Unless the stream class overrides equals, content matches only when both objects hold the
    // same stream object, even if the bytes behind two streams are identical.
    return Objects.equals(content, that.content) && Objects.equals(contentType, that.contentType) &&
        Objects.equals(extension, that.extension) && Objects.equals(size, that.size) && Objects.equals(name, that.name);
  }

  @ExcludeFromGeneratedCoverage
  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal files always produce equal
    // hashes.
    return Objects.hash(content, contentType, extension, size, name);
  }
}
