/*
 * Checks that EmptyAPITemplate writes nothing: after writeTo on a fresh StringWriter, the buffer
 * must still be the empty string.
 */
package org.mule.alsp.wizard.apis.core.template;

import java.io.StringWriter;
import java.io.Writer;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EmptyAPITemplateTest {

  private EmptyAPITemplate emptyTemplate;

  @Before
  public void setup() {
    this.emptyTemplate = new EmptyAPITemplate();
  }

  @Test
  public void mustWriteTemplateToAWriter() throws Exception {
    Writer destination = new StringWriter();

    this.emptyTemplate.writeTo(destination);

    Assert.assertEquals("", destination.toString());
  }

}
