// Stand-in for outside code: org.mule.weave.v2.hover.HoverMessage, with the members its callers use.
package org.mule.weave.v2.hover;

import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

/** What hovering a name shows: its type and its documentation. */
public class HoverMessage {

  private final WeaveType resultType;
  private final Option<String> markdownDocs;

  public HoverMessage(WeaveType resultType, Option<String> markdownDocs) {
    this.resultType = resultType;
    this.markdownDocs = markdownDocs;
  }

  public WeaveType resultType() {
    return resultType;
  }

  public Option<String> markdownDocs() {
    return markdownDocs;
  }
}
