/*
 * Marker subtype of SelectorOrFunction; inherits the name and adds nothing.
 */
package org.mule.tooling.dfl.dFL;

public interface Selector extends SelectorOrFunction
{
}
