// Stand-in for outside code: the API kit's RAML-to-CSDL transform, in plain form. Each type of the RAML file's
// `types` becomes an entity type and an entity set (the type's name with an "s"); a property marked
// `(odata.key): true` is a key, one with `required: false` is nullable.
package org.mule.apikit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class RAMLToCSDL implements TransformToCSDL {

  private static final Map<String, String> EDM_TYPES = Map.of("string", "Edm.String", "integer", "Edm.Int32", "number",
      "Edm.Decimal", "boolean", "Edm.Boolean", "date-only", "Edm.Date", "datetime", "Edm.DateTimeOffset");

  @Override
  @SuppressWarnings("unchecked")
  public InputStream transform(File definition) throws Exception {
    Map<String, Object> raml;
    try (Reader reader = new InputStreamReader(new FileInputStream(definition), StandardCharsets.UTF_8)) {
      // The file is loaded as plain YAML, so this stub does not follow a RAML 1.0 !include or a
      // library brought in with uses, as a RAML processor would. SnakeYAML's default constructor
      // throws on the !include tag it does not know.
      raml = new Yaml().load(reader);
    }
    Map<String, Object> types = raml == null ? null : (Map<String, Object>) raml.get("types");
    if (types == null || types.isEmpty()) {
      throw new IllegalArgumentException(definition.getName() + " declares no types");
    }
    StringBuilder entities = new StringBuilder();
    StringBuilder sets = new StringBuilder();
    for (Map.Entry<String, Object> type : types.entrySet()) {
      Map<String, Object> properties = type.getValue() instanceof Map
          ? (Map<String, Object>) ((Map<String, Object>) type.getValue()).getOrDefault("properties", Collections.emptyMap())
          : Collections.emptyMap();
      StringBuilder keys = new StringBuilder();
      StringBuilder props = new StringBuilder();
      // This stub keeps a property key that ends in "?" as the property name, question mark and
      // all, and the mark does not make the property nullable. RAML 1.0 reads that mark as an
      // optional property whose name has no "?".
      for (Map.Entry<String, Object> property : properties.entrySet()) {
        Map<String, Object> facets = property.getValue() instanceof Map ? (Map<String, Object>) property.getValue()
            : Map.of("type", String.valueOf(property.getValue()));
        String ramlType = String.valueOf(facets.getOrDefault("type", "string"));
        String edmType = EDM_TYPES.get(ramlType);
        if (edmType == null) {
          throw new IllegalArgumentException(type.getKey() + "." + property.getKey() + ": no OData type for " + ramlType);
        }
        if (Boolean.TRUE.equals(facets.get("(odata.key)"))) {
          keys.append("<PropertyRef Name=\"").append(property.getKey()).append("\"/>");
        }
        props.append("\n        <Property Name=\"").append(property.getKey()).append("\" Type=\"").append(edmType)
            .append("\" Nullable=\"").append(Boolean.FALSE.equals(facets.get("required"))).append("\"/>");
      }
      if (keys.length() == 0) {
        throw new IllegalArgumentException(type.getKey() + " has no (odata.key) property");
      }
      entities.append("\n      <EntityType Name=\"").append(type.getKey()).append("\">\n        <Key>").append(keys)
          .append("</Key>").append(props).append("\n      </EntityType>");
      sets.append("\n        <EntitySet Name=\"").append(type.getKey()).append("s\" EntityType=\"odata.")
          .append(type.getKey()).append("\"/>");
    }
    String csdl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">\n  <edmx:DataServices>\n"
        + "    <Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"odata\">" + entities
        + "\n      <EntityContainer Name=\"ODataService\">" + sets + "\n      </EntityContainer>\n    </Schema>\n"
        + "  </edmx:DataServices>\n</edmx:Edmx>\n";
    return new ByteArrayInputStream(csdl.getBytes(StandardCharsets.UTF_8));
  }
}
