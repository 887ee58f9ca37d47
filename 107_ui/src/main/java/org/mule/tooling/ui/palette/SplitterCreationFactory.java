/*
 * GEF creation factory for a palette splitter: getNewObject returns the same SplitterDefinition
 * passed to the constructor on every call, and getObjectType reports SplitterDefinition.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.SplitterDefinition;

public class SplitterCreationFactory implements CreationFactory {


  private SplitterDefinition splitter;

  public SplitterCreationFactory(SplitterDefinition pattern) {
    this.splitter = pattern;
  }

  public SplitterDefinition getSplitterDefinition() {
    return splitter;
  }

  @Override
  public Object getNewObject() {
    return splitter;
  }

  @Override
  public Object getObjectType() {
    return SplitterDefinition.class;
  }
}
