package org.mule.tooling.core.dom.location.impl;

import org.mule.tooling.core.dom.location.IAbsoluteLocation;

/**
 * An element's location as its start and end offsets in the document.
 */
public class DefaultAbsoluteLocation implements IAbsoluteLocation {

  private final int start;
  private final int end;

  public DefaultAbsoluteLocation(int start, int end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public int getStart() {
    return start;
  }

  @Override
  public int getEnd() {
    return end;
  }

  @Override
  public String toString() {
    return "[" + start + ", " + end + "]";
  }
}
