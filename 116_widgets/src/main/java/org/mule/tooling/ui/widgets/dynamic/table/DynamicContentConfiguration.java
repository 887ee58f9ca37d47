/*
 * Saved state of one row, keyed by the id of its content type.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

public interface DynamicContentConfiguration {

    String getId();

    void setId(String id);

}
