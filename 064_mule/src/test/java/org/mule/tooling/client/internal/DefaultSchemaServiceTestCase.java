/*
 * Tests DefaultSchemaService.getSchema against a mocked SchemaGetterUtils. When the utility yields
 * a schema file, the service returns that file's text; when it yields nothing, the result is
 * empty.
 */
package org.mule.tooling.client.internal;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.internal.utils.SchemaGetterUtils;

@RunWith(MockitoJUnitRunner.class)
public class DefaultSchemaServiceTestCase {

  private static final String CONFIGS_MULE_SPRING_XSD = "configs/mule-spring.xsd";

  private DefaultSchemaService defaultSchemaService;

  @Mock
  private SchemaGetterUtils schemaGetterUtils;

  @Before
  public void setUp() {
    defaultSchemaService = new DefaultSchemaService(schemaGetterUtils);
  }

  @Test
  public void shouldReturnSchemaFile() throws IOException {
    // A real XSD fixture on the test classpath provides readable content for the service.
    URL sourceJarURL = Thread.currentThread().getContextClassLoader().getResource(CONFIGS_MULE_SPRING_XSD);
    File xsdSchemaFile = new File(sourceJarURL.getPath());
    when(schemaGetterUtils.getSchemaFile(any(File.class))).thenReturn(of(xsdSchemaFile));

    // The jar file is a bare mock because getSchemaFile is stubbed with any(File), so the jar
    // itself is never read.
    File mockJarFile = mock(File.class);
    Optional<String> schema = defaultSchemaService.getSchema(mockJarFile);

    assertTrue(schema.isPresent());
    // Splitting on every line-ending style keeps the count the same whichever line endings the
    // fixture uses; 108 is the fixture's line count.
    String[] lines = schema.get().split("\r\n|\r|\n");
    assertEquals(108, lines.length);
  }

  @Test
  public void shouldNotReturnSchemaFile() throws IOException {
    // With no schema file found, the service yields an empty Optional rather than failing.
    when(schemaGetterUtils.getSchemaFile(any(File.class))).thenReturn(empty());

    File mockJarFile = mock(File.class);
    Optional<String> schema = defaultSchemaService.getSchema(mockJarFile);
    assertFalse(schema.isPresent());
  }

}
