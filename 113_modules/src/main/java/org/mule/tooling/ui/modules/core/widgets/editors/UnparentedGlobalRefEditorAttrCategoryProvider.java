/*
 * Builds an attribute category by reading the flow.xml resource that sits beside this class,
 * ignoring the page it is given.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

/**
 * Provides the attribute category read from the bundled flow.xml resource.
 */
public final class UnparentedGlobalRefEditorAttrCategoryProvider implements AttributeCategoryProvider {

  @Override
  public AttributeCategory getAttributeCategory(AttributesPropertyPage page) {
    // The category starts empty and readAttributes fills it in place, so the same object is
    // returned once reading finishes.
    AttributeCategory atr = new AttributeCategory("", null);
    InputStream input = null;
    try {
      input = UnparentedGlobalRefEditorAttrCategoryProvider.class.getResourceAsStream("flow.xml");
      AttributeReader.readAttributes(atr, input, null, null);
      return atr;
    } finally {
      IOUtils.closeQuietly(input);
    }
  }
}
