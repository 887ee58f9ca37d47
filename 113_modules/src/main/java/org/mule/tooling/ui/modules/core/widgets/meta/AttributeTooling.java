/*
 * Command-line converter that turns a plain-text attribute description file, one attribute per
 * line, into an XML attributes document. The output is written beside the input, with ".xml"
 * appended to the file name. main reads the fixed input path line by line, parse turns each line
 * into one element under the root, and a JAXP transformer writes the indented result.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttributeTooling {
  public static void main(String[] args) {
    String path = "C:\\Mule-Tooling\\org.mule.tooling.ui.modules.core\\src\\org\\mule\\tooling\\ui\\modules\\core\\endpoint\\https\\outbound.desc";

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.newDocument();
      Element root = doc.createElement("attributes");

      // The namespace is set as a plain attribute on the root element.
      root.setAttribute("xmlns", "http://www.garletia.org/schema/mule/tooling.attributes");
      doc.appendChild(root);

      try {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        while (true) {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          root.appendChild(parse(doc, line));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      File file = new File(path);
      StreamResult result2 = new StreamResult(new File(file.getParentFile(), file.getName() + ".xml"));
      transformer.transform(new DOMSource(doc), result2);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Splits on whitespace: token 0 is the attribute name, and when token 2 is "yes" or "no", token
   * 1 is the element type and the description starts at token 3.
   */
  private static Node parse(Document doc, String line) {
    ArrayList<String> elemens = new ArrayList<String>();
    StringTokenizer stringTokenizer = new StringTokenizer(line);
    while (stringTokenizer.hasMoreElements()) {
      String token = (String) stringTokenizer.nextElement();
      elemens.add(token);
    }
    String type = "string";
    // Example: "port int yes Port number" becomes an int element with name "port", required "true"
    // and description "Port number". For "timeout int 30 seconds", token 2 is not a flag, so the
    // type stays string, offset becomes 2 and the description is "30 seconds".
    int offset = 3;
    // A line with fewer than three tokens, such as a blank one, throws here; main's outer catch
    // prints the exception and no file is written.
    boolean equals = elemens.get(2).equals("yes");
    boolean equals2 = elemens.get(2).equals("no");
    if (equals || equals2) {
      type = elemens.get(1);
    } else {
      offset = 2;
    }

    Element createElement = doc.createElement(type);
    createElement.setAttribute("name", elemens.get(0));
    // A "no" flag, or no flag at all, gives required="false".
    if (equals) {
      createElement.setAttribute("required", "true");
    } else {
      createElement.setAttribute("required", "false");

    }
    StringBuilder bld = new StringBuilder();
    for (int i = offset; i < elemens.size(); i++) {
      bld.append(elemens.get(i));
      bld.append(' ');
    }
    // Tokens are rejoined with single spaces, so runs of whitespace collapse to one space.
    createElement.setAttribute("description", bld.toString().trim());

    return createElement;

  }

}
