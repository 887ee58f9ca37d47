// Stand-in for outside code: the API kit's OData scaffolder, in plain form. For each entity set of the CSDL it
// writes one flow per operation (list, read, create, update, delete) into <name>.xml, named after the CSDL file
// (odata.csdl.xml gives odata.xml); where that file exists, its flows stay and only the missing ones are added.
package org.mule.apikit.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.apikit.ScaffoldingConfig;
import org.mule.apikit.ScaffoldingResult;
import org.mule.apikit.odata.ODataModelMapper;

public class ODataScaffolder {

  private static final String[] OPERATIONS = {"list", "read", "create", "update", "delete"};

  private final ODataModelMapper mapper;

  public ODataScaffolder(ODataModelMapper mapper) {
    this.mapper = mapper;
  }

  public ScaffoldingResult scaffold(ScaffoldingConfig config) throws Exception {
    List<String> entitySets = mapper.entitySets(config.getApi());
    if (entitySets.isEmpty()) {
      return new ScaffoldingResult(Collections.emptyMap(),
                                   List.of(new ScaffoldingResult.Error(config.getApi().getName() + " has no entity set")));
    }
    String fileName = config.getApi().getName().replaceFirst("\\.?csdl\\.xml$", "");
    fileName = (fileName.isEmpty() ? "odata" : fileName) + ".xml";
    InputStream existing = config.getMuleConfigurations().get(fileName);
    String xml = existing == null
        ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mule xmlns=\"http://www.garletia.org/schema/mule/core\">\n</mule>\n"
        : new String(existing.readAllBytes(), StandardCharsets.UTF_8);
    StringBuilder flows = new StringBuilder();
    for (String entitySet : entitySets) {
      for (String operation : OPERATIONS) {
        String name = operation + "-" + entitySet;
        if (!xml.contains("name=\"" + name + "\"")) {
          flows.append("  <flow name=\"").append(name).append("\">\n    <logger level=\"INFO\" message=\"")
              .append(operation).append(' ').append(entitySet).append("\"/>\n  </flow>\n");
        }
      }
    }
    int end = xml.lastIndexOf("</mule>");
    if (end < 0) {
      return new ScaffoldingResult(Collections.emptyMap(),
                                   List.of(new ScaffoldingResult.Error(fileName + " is not a Mule configuration")));
    }
    xml = xml.substring(0, end) + flows + xml.substring(end);
    return new ScaffoldingResult(Map.of(fileName, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))),
                                 Collections.emptyList());
  }
}
