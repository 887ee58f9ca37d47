package org.mule.tooling.core.meta;

import java.util.HashMap;
import java.util.Map;

/**
 * The design information of a project (design-info.json): the sample data of its components, by component id
 * and then by sample name.
 */
public class DesignInformation {

  private Map<String, Map<String, String>> sampleData = new HashMap<>();

  public Map<String, Map<String, String>> getSampleData() {
    return sampleData;
  }

  public void setSampleData(Map<String, Map<String, String>> sampleData) {
    this.sampleData = sampleData;
  }
}
