// Stand-in for outside code: org.mule.weave.v2.sdk.WeaveResource, with the members its callers use.
package org.mule.weave.v2.sdk;

/** A script's text and where it comes from. */
public class WeaveResource {

  private final String url;
  private final String content;

  public WeaveResource(String url, String content) {
    this.url = url;
    this.content = content;
  }

  public static WeaveResource apply(String url, String content) {
    return new WeaveResource(url, content);
  }

  public static WeaveResource apply(org.mule.weave.v2.editor.VirtualFile file) {
    return new WeaveResource(file.url(), file.read());
  }

  public static WeaveResource anonymous(String content) {
    return new WeaveResource("anonymous", content);
  }

  public String url() {
    return url;
  }

  public String content() {
    return content;
  }
}
