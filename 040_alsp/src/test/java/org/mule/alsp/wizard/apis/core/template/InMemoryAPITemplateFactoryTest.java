/*
 * Checks which template InMemoryAPITemplateFactory returns for a specification or a fragment, by
 * rendering each result to text and comparing. A RAML 1.0 specification in RAML format yields a
 * starter document with a header, a placeholder title and a version line. A DATA_TYPE fragment of
 * that specification yields only the fragment header. Combinations the factory does not know, such
 * as RAML in JSON format, must still yield a non-null template whose text is empty, rather than
 * null or an exception.
 */
package org.mule.alsp.wizard.apis.core.template;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APIFragmentType;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecType;
import org.mule.alsp.wizard.apis.core.model.APISpecVersion;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

public class InMemoryAPITemplateFactoryTest {

  private APITemplateFactory templateFactory;

  @Before
  public void setup() {
    this.templateFactory = new InMemoryAPITemplateFactory();
  }

  @Test
  public void mustGenerateATemplateFromAValidApiSpec() throws Exception {
    APISpecification raml10Spec = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);

    APITemplate template = this.templateFactory.create(raml10Spec);

    Assert.assertNotNull(template);
    // Lines are joined with a bare newline and there is no trailing newline, so the comparison is
    // exact.
    Assert.assertEquals("#%RAML 1.0\ntitle: <YOUR_TITLE>\nversion: v1", asString(template));
  }

  @Test
  public void mustGenerateATemplateFromAValidApiFragment() throws Exception {
    APISpecification raml10Spec = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);
    APIFragment dataTypeFragment = new APIFragment(raml10Spec, APIFragmentType.DATA_TYPE);

    APITemplate template = this.templateFactory.create(dataTypeFragment);

    Assert.assertNotNull(template);
    Assert.assertEquals("#%RAML 1.0 DataType", asString(template));
  }

  @Test
  public void mustGenerateAnEmptyTemplateForUnknownApiSpec() throws Exception {
    //NOTE: this is not a valid spec for RAML 1.0
    APISpecification invalidRaml10Spec = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.JSON);

    APITemplate template = this.templateFactory.create(invalidRaml10Spec);

    Assert.assertNotNull(template);
    Assert.assertEquals("", asString(template));
  }

  @Test
  public void mustGenerateAnEmptyTemplateForUnknownApiFragment() throws Exception {
    //NOTE: this is not a valid spec for RAML 1.0, therefore a fragment of an
    //invalid spec will produce an empty template
    APISpecification invalidRaml10Spec = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.JSON);
    // Both the format and the fragment kind (TRAIT) differ from the known DataType case.
    APIFragment dataTypeFragment = new APIFragment(invalidRaml10Spec, APIFragmentType.TRAIT);

    APITemplate template = this.templateFactory.create(dataTypeFragment);

    Assert.assertNotNull(template);
    Assert.assertEquals("", asString(template));
  }

  /**
   * Renders a template through writeTo's return value, whose toString must give back what was
   * written; each call uses a fresh StringWriter so that no earlier output is mixed in.
   */
  private String asString(APITemplate template) {
    return template.writeTo(new StringWriter()).toString();
  }

}
