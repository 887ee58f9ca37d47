/*
 * Gives callers one untyped context object, whatever its source.
 */
package org.mule.tooling.dfl.ui.actions;

public interface IContextProvider {
    Object getContext();
}
