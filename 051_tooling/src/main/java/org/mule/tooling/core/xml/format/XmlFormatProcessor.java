/*
 * Defines one step that rewrites a single line of XML text and returns the result, so that
 * XmlFormatter can chain several steps.
 */
package org.mule.tooling.core.xml.format;

public interface XmlFormatProcessor {

  String process(String line);
}
