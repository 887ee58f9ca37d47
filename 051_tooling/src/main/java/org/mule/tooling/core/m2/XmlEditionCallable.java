/*
 * A callback that edits XML through an XmlEditingHelper and returns a boolean.
 */
package org.mule.tooling.core.m2;

public interface XmlEditionCallable {

    public boolean editXml(XmlEditingHelper helper);

}
