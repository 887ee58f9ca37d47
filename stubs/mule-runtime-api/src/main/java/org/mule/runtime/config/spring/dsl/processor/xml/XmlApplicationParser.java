// Stand-in for outside code: org.mule.runtime.config.spring.dsl.processor.xml.XmlApplicationParser, with the members its callers use.
package org.mule.runtime.config.spring.dsl.processor.xml;

public class XmlApplicationParser {
}
