// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.xml.XmlApplicationParser, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor.xml;

public class XmlApplicationParser {
}
