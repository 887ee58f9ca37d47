/*
 * Marker type with no methods, shared by the kinds of element location.
 */
package org.mule.tooling.core.dom.location;

public interface IElementLocation {
}
