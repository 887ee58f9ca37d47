package org.mule.tooling.metadata.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.mule.tooling.mule.xml.exception.MuleXmlException;
import org.mule.tooling.mule.xml.schemas.XSDGeneratorUtils;

/**
 * XML metadata helpers: the schemas an example document implies.
 */
public final class XmlMetadataUtils {

  private XmlMetadataUtils() {}

  /** The schemas inferred from the example document (the schema generator of the Mule dependencies reads a file). */
  public static List<String> generateXSD(Reader example) throws IOException, MuleXmlException {
    File sample = File.createTempFile("example", ".xml");
    try {
      Files.write(sample.toPath(), IOUtils.toString(example).getBytes(StandardCharsets.UTF_8));
      return XSDGeneratorUtils.generateXSD(sample);
    } finally {
      sample.delete();
    }
  }
}
