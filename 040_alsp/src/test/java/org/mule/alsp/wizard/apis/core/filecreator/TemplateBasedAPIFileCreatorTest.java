/*
 * Checks that TemplateBasedAPIFileCreator, built over an InMemoryAPITemplateFactory, writes to its
 * destination for both an API specification and an API fragment. The destination is a Mockito mock
 * of the Eclipse IFile, so no workspace file is touched. Each test only verifies that create was
 * called once with some InputStream, any force flag and any monitor, without checking the written
 * content.
 */
package org.mule.alsp.wizard.apis.core.filecreator;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APIFragmentType;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecType;
import org.mule.alsp.wizard.apis.core.model.APISpecVersion;
import org.mule.alsp.wizard.apis.core.model.APISpecification;
import org.mule.alsp.wizard.apis.core.template.APITemplateFactory;
import org.mule.alsp.wizard.apis.core.template.InMemoryAPITemplateFactory;

public class TemplateBasedAPIFileCreatorTest {

  private TemplateBasedAPIFileCreator apiFileCreator;

  @Before
  public void setup() {
    APITemplateFactory apiTemplateFactory = new InMemoryAPITemplateFactory();
    this.apiFileCreator = new TemplateBasedAPIFileCreator(apiTemplateFactory);
  }

  @Test
  public void mustCreateAndWriteAFileWithTheApiSpecificationContent() throws Exception {
    // An unstubbed mock returns false from exists(), so a writer that checks for an existing file
    // takes the create path verified below.
    IFile mockDestination = Mockito.mock(IFile.class);
    APISpecification raml10 = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);

    this.apiFileCreator.create(mockDestination, raml10);

    Mockito.verify(mockDestination).create(ArgumentMatchers.any(InputStream.class), ArgumentMatchers.anyBoolean(), ArgumentMatchers.any());
  }

  @Test
  public void mustCreateAndWriteAFileWithTheApiFragmentContent() throws Exception {
    IFile mockDestination = Mockito.mock(IFile.class);
    APISpecification raml10 = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);
    // The factory test expects this RAML 1.0 DATA_TYPE pairing to produce a non-empty template.
    APIFragment ramlDataType = new APIFragment(raml10, APIFragmentType.DATA_TYPE);

    this.apiFileCreator.create(mockDestination, ramlDataType);

    Mockito.verify(mockDestination).create(ArgumentMatchers.any(InputStream.class), ArgumentMatchers.anyBoolean(), ArgumentMatchers.any());
  }

}
