/*
 * Accepts or rejects a type name through one boolean check.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

public interface TypesManagerFilter {

	boolean isValid(String type);
}
