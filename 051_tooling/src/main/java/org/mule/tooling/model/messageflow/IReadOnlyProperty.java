/*
 * A property seen only as a name and a text value.
 */
package org.mule.tooling.model.messageflow;

public interface IReadOnlyProperty {

    String getName();

    String getValue();
}
