/*
 * Supplies the property page definitions for a given selection object.
 */
package org.mule.tooling.model.module;

import java.util.List;

public interface IPropertyPagesProvider {

  public List<PropertyPageDefinition> getPropertyPages(Object selection);
}
