/*
 * Names the two kinds of source; isInline is true only for INLINE.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

public enum SourceType {
  INLINE, FILE;

  public boolean isInline() {
    return INLINE.equals(this);
  }

}
