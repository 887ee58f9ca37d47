// Stand-in for outside code: the runtime API's media type.
package org.mule.runtime.api.metadata;

import java.nio.charset.Charset;
import java.util.Optional;

public final class MediaType {

  public static final MediaType ANY = new MediaType("*", "*", null);
  public static final MediaType APPLICATION_XML = new MediaType("application", "xml", null);

  private final String primaryType;
  private final String subType;
  private final Charset charset;

  private MediaType(String primaryType, String subType, Charset charset) {
    this.primaryType = primaryType;
    this.subType = subType;
    this.charset = charset;
  }

  public static MediaType create(String primaryType, String subType) {
    return new MediaType(primaryType, subType, null);
  }

  public static MediaType create(String primaryType, String subType, Charset charset) {
    return new MediaType(primaryType, subType, charset);
  }

  /** Parses "type/subtype[; charset=NAME]". */
  public static MediaType parse(String value) {
    // Only a charset parameter is kept; any other parameter after a ";" is dropped, unlike the
    // runtime's media type, which keeps its parameters.
    String[] parts = value.split(";");
    String[] types = parts[0].trim().split("/", 2);
    Charset charset = null;
    for (int i = 1; i < parts.length; i++) {
      String[] kv = parts[i].trim().split("=", 2);
      if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("charset")) {
        charset = Charset.forName(kv[1].trim().replace("\"", ""));
      }
    }
    return new MediaType(types[0], types.length > 1 ? types[1] : "*", charset);
  }

  public String getPrimaryType() {
    return primaryType;
  }

  public String getSubType() {
    return subType;
  }

  public Optional<Charset> getCharset() {
    return Optional.ofNullable(charset);
  }

  public MediaType withCharset(Charset charset) {
    return new MediaType(primaryType, subType, charset);
  }

  public MediaType withoutParameters() {
    return new MediaType(primaryType, subType, null);
  }

  public boolean matches(MediaType other) {
    return (primaryType.equals("*") || other.primaryType.equals("*") || primaryType.equalsIgnoreCase(other.primaryType))
        && (subType.equals("*") || other.subType.equals("*") || subType.equalsIgnoreCase(other.subType));
  }

  public String toRfcString() {
    return primaryType + "/" + subType + (charset != null ? "; charset=" + charset.name() : "");
  }

  @Override
  public String toString() {
    return toRfcString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MediaType && toRfcString().equalsIgnoreCase(((MediaType) o).toRfcString());
  }

  @Override
  public int hashCode() {
    return toRfcString().toLowerCase().hashCode();
  }
}
