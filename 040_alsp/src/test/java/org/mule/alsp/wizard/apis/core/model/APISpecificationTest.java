/*
 * Checks that APISpecification builds filenames from its format: two OpenAPI 3.0 specifications
 * that differ only in format get .yaml and .json. A null base name must throw
 * NullPointerException.
 */
package org.mule.alsp.wizard.apis.core.model;

import org.junit.Assert;
import org.junit.Test;

public class APISpecificationTest {

  @Test
  public void mustAddProperExtensionAsSuffixBasedOnFormat() throws Exception {
    APISpecification openApi30yaml = new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_3_0_0, APISpecFormat.YAML);
    APISpecification openApi30json = new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_3_0_0, APISpecFormat.JSON);

    String openApi30yamlFilename = openApi30yaml.completeFilenameWithExtension("test");
    String openApi30jsonFilename = openApi30json.completeFilenameWithExtension("test");

    Assert.assertEquals("test.yaml", openApi30yamlFilename);
    Assert.assertEquals("test.json", openApi30jsonFilename);
  }

  @Test(expected = NullPointerException.class)
  public void mustFailIfAFilenameIsNotSpecified() throws Exception {
    // This specification uses a different version from the first test, so only the null argument
    // is expected to cause the failure.
    APISpecification apiSpecification = new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_2_0_0, APISpecFormat.YAML);

    apiSpecification.completeFilenameWithExtension(null);
  }

}
