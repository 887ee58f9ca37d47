// Stand-in for outside code: org.mule.weave.v2.sdk.WeaveResourceFactory, with the members its callers use.
package org.mule.weave.v2.sdk;

public class WeaveResourceFactory {

  public static WeaveResource fromContent(String content) {
    return new WeaveResource("", content);
  }
}
