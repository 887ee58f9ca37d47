/*
 * Asserts that each of the three APISpecFormat constants used here appends its own extension after
 * a dot to a base filename. A null base name must throw NullPointerException rather than produce a
 * string.
 */
package org.mule.alsp.wizard.apis.core.model;

import org.junit.Assert;
import org.junit.Test;

public class APISpecFormatTest {

  @Test
  public void mustAddProperExtensionAsSuffixBasedOnFormat() throws Exception {
    Assert.assertEquals("test.raml", APISpecFormat.RAML.completeFilenameWithExtension("test"));
    Assert.assertEquals("test.yaml", APISpecFormat.YAML.completeFilenameWithExtension("test"));
    Assert.assertEquals("test.json", APISpecFormat.JSON.completeFilenameWithExtension("test"));
  }

  @Test(expected = NullPointerException.class)
  public void mustFailIfAFilenameIsNotSpecified() throws Exception {
    APISpecFormat.RAML.completeFilenameWithExtension(null);
  }

}
