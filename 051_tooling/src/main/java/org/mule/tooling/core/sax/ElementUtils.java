/*
 * Static helpers over dom4j elements: one recognises the core description element by its local
 * name together with its namespace URI, and the other joins an element's direct character content
 * into one string. Neither keeps state, and both read only the element passed in.
 */
package org.mule.tooling.core.sax;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.CDATA;
import org.dom4j.Element;
import org.dom4j.Node;
import org.mule.tooling.core.dom.IElementWrapper;

public class ElementUtils {

  /**
   * Check if the element is a documentation element.
   * Example:
   *    element.getName() --> description
   *    element.getQName().getNamespaceURI() --> http://www.garletia.org/schema/mule/core
   * @param element
   * @return true if the element is a core "description" element
   */
  public static boolean isDocumentationElement(IElementWrapper element) {
        if(element.getName().equals("description")){
          if("http://www.garletia.org/schema/mule/core".equals(element.getQName().getNamespaceURI())) {
                return true;
          }
        }

        return false;
  }

  /**
   * This reads only direct content, not descendants. CDATA is appended as it stands, and text
   * nodes are appended only when they are not blank. Comments, child elements and other node types
   * are skipped. CDATA is tested first because it is also a Node, and its node type is not
   * TEXT_NODE. Example: content [text "  ", CDATA "a<b", text "x "] gives "a<bx ". Empty content
   * gives "".
   */
  public static String getTextOf( org.dom4j.Element element ) {
        StringBuilder textBuilder = new StringBuilder();
        List<?> content = element.content();
        for (Object object : content) {
            if (object instanceof CDATA) {
                CDATA cdata = (CDATA) object;
                textBuilder.append(cdata.getText());
            } else if (object instanceof Node) {
                Node node = (Node) object;
                 if(node.getNodeType() == Node.TEXT_NODE) {
                     if(!StringUtils.isBlank(node.getText())){
                         textBuilder.append(node.getText());
                     }
                 }
            } else {
                throw new IllegalArgumentException("Invalid node type");
            }
        }

        String text = textBuilder.toString();
        return text;
    }
}
