/*
 * Supplies text content; InMemoryFile's content handlers extend this to add writing.
 */
package org.mule.tooling.utils;

public interface IContentReader {
    String getContent();
}
