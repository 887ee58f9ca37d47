/*
 * Static helpers that turn field metadata and parsed object literals into names and labels for
 * content-assist proposals. A name is rendered as prefix#local when its QName carries a non-blank
 * prefix. Before rendering, a prefix can be swapped for one declared by the document's namespace
 * directives. getCurrentFields collects the keys already written in an object literal. A shared
 * namespace-directive finder and output-type resolver are exposed as constants.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StyledString;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

@SuppressWarnings("restriction")
public final class ProposalHelper {

  public static final NamespaceDirectivesFinder NAMESPACE_FINDER = new NamespaceDirectivesFinder();
  public static final OutputTypeResolver OUTPUT_TYPE_RESOLVER = new OutputTypeResolver();

  private ProposalHelper() {
    // This is not supposed to be instantiated this is supposed to be utility helper.
  }

  /**
   * Builds a label such as "ns#name : Type" from getNameWithNSPrefix and the string form of the
   * field's type.
   */
  public static String processField(IDFLField field) {
    QName fieldName = field.getName();
    String nameWithPrefix = getNameWithNSPrefix(fieldName);
    return nameWithPrefix + " : " + field.getType();
  }

  public static String getNameWithNSPrefix(QName name) {
    // The local part goes through adjustWithQuotes here but not in getStyledNameWithNSPrefix, so
    // the two can render the same name differently.
    final String localPart = ScaffoldingHelper.adjustWithQuotes(name.getLocalPart());
    return StringUtils.isNotBlank(name.getPrefix()) ? name.getPrefix() + "#" + localPart : localPart;
  }

  public static StyledString getStyledNameWithNSPrefix(QName name) {
    String prefix = name.getPrefix();
    String localPart = name.getLocalPart();
    if (StringUtils.isNotBlank(prefix)) {
      return new StyledString(prefix + "#", Stylers.DFL_NAMESPACE_STYLER).append(localPart);
    } else {
      return new StyledString(localPart);
    }
  }

  /**
   * The first directive whose value equals the field's namespace URI wins. Its name becomes the
   * new prefix, and the URI and local part are kept. When no directive matches, the original QName
   * comes back unchanged, old prefix included.
   */
  public static QName getNameWithAdjustedPrefix(QName fieldName, List<NamespaceDirective> namespaces) {
    for (NamespaceDirective namespace : namespaces) {
      if (namespace.getValue().equals(fieldName.getNamespaceURI())) {
        return new QName(fieldName.getNamespaceURI(), fieldName.getLocalPart(), namespace.getName());
      }
    }
    return fieldName;
  }

  /**
   * Only a MultipleKeyValuePairObj whose pattern is ObjectElements yields names; any other model,
   * null included, gives an empty list. Keys whose value is not a StringLiteral are skipped.
   */
  public static List<QName> getCurrentFields(EObject model) {
    final List<QName> filterFields = new ArrayList<QName>();
    if (model instanceof MultipleKeyValuePairObj) {
      ObjectPattern pattern = ((MultipleKeyValuePairObj) model).getPattern();
      if (pattern instanceof ObjectElements) {
        EList<ObjectElement> elements = ((ObjectElements) pattern).getObjectElements();
        List<KeyValuePair> filterByType = CoreUtils.filterByType(elements, KeyValuePair.class);
        for (KeyValuePair keyValuePair : filterByType) {
          Key key = keyValuePair.getKey();
          if (key.getValue() instanceof StringLiteral) {
            filterFields.add(DFLModelHelper.toQName(key.getNamespace(), ((StringLiteral) key.getValue()).getValue()));
          }
        }
        return filterFields;
      }
    }
    return filterFields;
  }

  /**
   * Removes every single and double quote anywhere in the text, not only at the ends; for example,
   * it's becomes its.
   */
  public static String removeQuotes(String text) {
    return text.replace("'", "").replace("\"", "");
  }

}
