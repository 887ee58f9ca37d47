/*
 * Builds display strings that locate an attribute helper: its caption, prefixed first by its group
 * label and then by the page name whenever these are not blank.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class AttributeHelperUtils {

  public static String getTitle(AttributeHelper attributeHelper, AttributesPropertyPage attributesPropertyPage) {
    return getPathToElement(attributeHelper, attributesPropertyPage, " > ");
  }

  public static String getPath(AttributeHelper attributeHelper, AttributesPropertyPage attributesPropertyPage) {
    return getPathToElement(attributeHelper, attributesPropertyPage, "/");
  }

  /**
   * Prefixes are added innermost first, so the result reads page, group, caption. Page General,
   * group Advanced and caption Timeout give General > Advanced > Timeout as a title or
   * General/Advanced/Timeout as a path. A null page is skipped.
   */
  public static String getPathToElement(AttributeHelper attributeHelper, AttributesPropertyPage attributesPropertyPage, String separator) {
    String title = attributeHelper.getCaption();
    if(StringUtils.isNotBlank(attributeHelper.getGroupLabel())){
      title = attributeHelper.getGroupLabel() + separator + title;
    }
    if(attributesPropertyPage != null && StringUtils.isNotBlank(attributesPropertyPage.getName())) {
      title = attributesPropertyPage.getName() + separator + title;
    }
    return title; 
  }
}
