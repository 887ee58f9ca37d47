package org.mule.tooling.runtime.ui.launchconfig;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the policy properties table: the properties of its PolicyPropertyData input.
 */
public class PolicyContentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof PolicyPropertyData) {
      return ((PolicyPropertyData) inputElement).getProperties().toArray();
    }
    return new Object[0];
  }
}
