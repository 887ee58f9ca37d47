/*
 * Scores how well a matcher fits a wrapped XML element.
 */
package org.mule.tooling.core.builder.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;

public interface ICanMatchElement
  {
    int matches(IElementWrapper element);
  }
