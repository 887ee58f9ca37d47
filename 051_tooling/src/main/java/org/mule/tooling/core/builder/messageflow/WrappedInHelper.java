/*
 * Encodes an XML element's name, namespace prefix, namespace URI and attributes as one string
 * joined by double quotes, and decodes that string back into a QName and an attribute map. For
 * example, an element wrap with prefix p, namespace URI urn:x and attribute a="1" encodes as
 * wrap"p"urn:x"a"1. Fields are found by position, so decoding depends on no field containing a
 * double quote.
 */
package org.mule.tooling.core.builder.messageflow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class WrappedInHelper {

  private String wrappedInString;

  /**
   * The name, prefix and namespace fields always come first; attribute pairs start at index 3.
   */
  private static final int FIXED_PARAMETERS_SIZE = 3;

  private static final int INDEX_NAMESPACE = 2;

  private static final int INDEX_PREFIX = 1;

  private static final int INDEX_NAME = 0;

  private static final String SEPARATOR = "\"";

  public WrappedInHelper(String wrappedInString) {
    this.wrappedInString = wrappedInString;
  }

  public WrappedInHelper(Element element) {
    initialize(element);
  }

  /**
   * Stores the element's name, ns prefix, ns uri and attributes in the wrapper-const string, in the following format:
   * 
   * ElentName"NsPrefix"NsURI"AttributeNameN"AttributeValueN
   * 
   * Each part of this will be separated by the "
   * 
   */
  private void initialize(Element element) {
    String[] wrappedInElements = new String[FIXED_PARAMETERS_SIZE];

    wrappedInElements[INDEX_NAME] = element.getName();
    wrappedInElements[INDEX_PREFIX] = element.getNamespacePrefix();
    wrappedInElements[INDEX_NAMESPACE] = element.getNamespaceURI();

    // StringUtils.join writes a null array entry as an empty string, so an element without a
    // prefix encodes as, for example, name""urn:x.
    this.wrappedInString = StringUtils.join(wrappedInElements, SEPARATOR);

    // Add now it's attributes
    List<Attribute> attributes = element.attributes();
    for (Attribute attribute : attributes) {
      // Attribute.getName gives the local name, so any attribute prefix is not stored; each
      // attribute adds two fields.
      wrappedInString += SEPARATOR + attribute.getName() + SEPARATOR + attribute.getValue();
    }
  }

  public static WrappedInHelper create(Element element) {
    return new WrappedInHelper(element);
  }

  public static WrappedInHelper create(String wrappedInString) {
    return new WrappedInHelper(wrappedInString);
  }

  public String getWrappedInString() {
    return wrappedInString;
  }

  public QName getWrapperQname() {
    // A limit of -1 keeps trailing empty strings, so a final attribute with an empty value still
    // yields its field; for example, w"p"u"a" splits into w, p, u, a and an empty string.
    String[] splittedWrapper = wrappedInString.split(SEPARATOR, -1);
    Namespace namespace = new Namespace(splittedWrapper[INDEX_PREFIX], splittedWrapper[INDEX_NAMESPACE]);
    return new QName(splittedWrapper[INDEX_NAME], namespace);
  }

  /**
   * The attributes are found after the fixed parameters, they are stored by pairs.
   */
  public Map<String, String> getAttributes() {
    String[] splittedWrapper = wrappedInString.split(SEPARATOR, -1);
    Map<String, String> attributes = new HashMap<String, String>();

    // Fields are read two at a time from index 3, so indices 3 and 4 form the first pair and 5 and
    // 6 the second; if a name repeats, the later value replaces the earlier one.
    for (int i = FIXED_PARAMETERS_SIZE; i < splittedWrapper.length; i = i + 2) {
      attributes.put(splittedWrapper[i], splittedWrapper[i + 1]);
    }
    return attributes;
  }

}
