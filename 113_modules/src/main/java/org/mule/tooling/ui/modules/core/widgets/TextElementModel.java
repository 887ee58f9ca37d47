/*
 * Models an XML element that holds only text. It allows no child elements, skips unknown children,
 * has an empty attribute set and can carry an InnerTextValidator for its content. The constructor
 * fixes a qualified name and a display prefix, which getName uses.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.dom.QNameUtils;

public class TextElementModel implements ElementModel {

  /**
   * Starts empty, and nothing in this class adds to it; getAllProperties returns this same set.
   */
  private final HashSet<AttributeModel> attributes = new HashSet<AttributeModel>();

  private final QName name;

  private final String prefix;

  private final InnerTextValidator innerTextValidator;

  public TextElementModel(QName localName) {
    this(localName, null);
  }

  public TextElementModel(QName localName, InnerTextValidator innerTextValidator) {
    this.innerTextValidator = innerTextValidator;
    // A name without a prefix gets one from the last path segment of its namespace URI.
    if (localName.getPrefix().length() == 0) {
      this.name = QNameUtils.get(localName.getLocalPart(), calcPref(localName.getNamespaceURI()), localName.getNamespaceURI());
    } else {
      this.name = localName;
    }
    String namespacePrefix = this.name.getPrefix();
    // As a result, getName shows core elements bare, such as "flow", and other elements with a
    // colon, such as "db:query" for prefix db.
    if (!namespacePrefix.equals("core")) {
      this.prefix = namespacePrefix + ":";
    } else {
      this.prefix = "";
    }

  }

  private String calcPref(String namespaceURI) {
    // Takes the text after the last slash, so a URI ending in "/schema/db" gives "db"; a URI with
    // no slash is returned whole, since lastIndexOf yields -1.
    return namespaceURI.substring(namespaceURI.lastIndexOf('/') + 1);
  }

  @Override
  public boolean isAllowedChild(ElementModel resolveElement) {
    return false;
  }

  @Override
  public boolean isAllowedCompletionChild(ElementModel resolveElement) {
    return false;
  }

  @Override
  public String getName() {
    return prefix + name.getLocalPart();
  }

  @Override
  public HashSet<AttributeModel> getAllProperties() {
    return attributes;
  }

  public boolean shouldIncNumber() {
    return false;
  }

  @Override
  public String getUrl() {
    return name.getNamespaceURI();
  }

  public String getDescription() {
    return "";
  }

  public boolean mayHaveChilds() {
    return false;
  }

  @Override
  public Image getIconImage() {
    return null;
  }

  public boolean isAbstract() {
    return false;
  }

  public String getPrefix() {
    // Returns the raw QName prefix, without the colon that getName adds.
    return name.getPrefix();
  }

  public void validateChildren(DomainEditingModelObject parentNode, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number) {
  }

  @Override
  public String getShortName() {
    return name.getLocalPart();
  }

  public boolean skipUnknownChildren() {
    // Returns true so unknown children are skipped, while isAllowedChild rejects every child.
    return true;
  }

  public InnerTextValidator getTextValidator() {
    return innerTextValidator;
  }

  public String getCompletionProposalDocName() {
    return null;
  }

  public void validate(DomainEditingModelObject thisNode, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number) {

  }

  public boolean isShownInXML() {
    return true;
  }
}
