/*
 * Element location given as start and end lines and columns.
 */
package org.mule.tooling.core.dom.location;

public interface ILineLocation extends IElementLocation {
	public int getLineNumber();
	public int getEndLineNumber();
	public int getColumnNumber();
	public int getEndColumnNumber();
}
