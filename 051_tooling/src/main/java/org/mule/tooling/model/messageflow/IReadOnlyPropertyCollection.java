/*
 * Fixes the read capability to read-only collections and read-only properties throughout.
 */
package org.mule.tooling.model.messageflow;

public interface IReadOnlyPropertyCollection extends
    IPropertyCollectionReadCapability<IReadOnlyPropertyCollection, IReadOnlyProperty> {

}
