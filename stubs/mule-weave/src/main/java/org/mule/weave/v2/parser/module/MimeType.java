// Stand-in for outside code: org.mule.weave.v2.parser.module.MimeType, with the members its callers use.
package org.mule.weave.v2.parser.module;

/** A media type, {@code type/subtype}. */
public class MimeType {

  private final String mainType;
  private final String subtype;

  public MimeType(String mainType, String subtype) {
    this.mainType = mainType;
    this.subtype = subtype;
  }

  public static MimeType fromSimpleString(String mimeType) {
    int slash = mimeType.indexOf('/');
    return new MimeType(mimeType.substring(0, slash), mimeType.substring(slash + 1));
  }

  public String subtype() {
    return subtype;
  }

  /** {@code type/subtype}; the stand-in's media types carry no parameters. */
  public String toStringWithoutParameters() {
    return mainType + "/" + subtype;
  }

  @Override
  public String toString() {
    return mainType + "/" + subtype;
  }
}
