/*
 * Works like MetadataTypesCalculator, except that its metadata lookup also carries a list of key
 * parts read from the widget's XML definition through init.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.w3c.dom.Element;

public class MultiLevelMetadataTypesCalculator extends MetadataTypesCalculator implements IElementBasedInitializable {

  /**
   * Filled only by init and passed as the key components of every lookup.
   */
  private List<String> keyComponents = new ArrayList<>();

  @Override
  protected List<EnumOption> calculateOptions(IMessageFlowNode currentNode, IMessageFlowNode updatedCurrentNode, String metadataCacheKey, IMuleProject muleProject, MuleConfiguration muleConfiguration, String componentPath, String editorId) {
    return MetadataRetrievalManager.getConfiglessEnumOptionsMetadataKeys(muleProject, muleConfiguration, currentNode, updatedCurrentNode, metadataCacheKey, true, keyComponents, componentPath, editorId);
  }

  @Override
  public void init(Element element) {
    // A missing attribute comes back from the DOM as an empty string. The list then stays empty,
    // so lookups match the base class.
    String keyParts = element.getAttribute("keyParts");
    if (StringUtils.isNotEmpty(keyParts)) {
      // Parts are split on commas with no trimming, so "a, b" yields "a" and " b". Each init call
      // adds to the existing list.
      String[] parts = keyParts.split(",");
      for (String part : parts) {
        keyComponents.add(part);
      }
    }
  }
}
