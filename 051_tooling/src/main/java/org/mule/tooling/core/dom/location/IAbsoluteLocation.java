/*
 * Element location given as a start and an end value.
 */
package org.mule.tooling.core.dom.location;

public interface IAbsoluteLocation extends IElementLocation {
	public int getStart();
	public int getEnd();
}
