// Stand-in for outside code: org.mule.weave.v2.parser.module.MimeType, with the members its callers use.
package org.mule.weave.v2.parser.module;

/** A media type without parameters, such as {@code application/json}. */
public class MimeType {

  private final String mainType;
  private final String subtype;

  public MimeType(String mainType, String subtype) {
    this.mainType = mainType;
    this.subtype = subtype;
  }

  /** Reads {@code main/sub}, dropping any {@code ;} parameters. */
  public static MimeType fromSimpleString(String mimeType) {
    String bare = mimeType.split(";")[0].trim().toLowerCase();
    int slash = bare.indexOf('/');
    if (slash <= 0 || slash == bare.length() - 1) {
      throw new IllegalArgumentException("Invalid mime type: " + mimeType);
    }
    return new MimeType(bare.substring(0, slash), bare.substring(slash + 1));
  }

  public String mainType() {
    return mainType;
  }

  public String subtype() {
    return subtype;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MimeType && toString().equals(other.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return mainType + "/" + subtype;
  }
}
