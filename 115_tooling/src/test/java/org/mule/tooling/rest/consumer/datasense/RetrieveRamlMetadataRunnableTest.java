/*
 * Parses one inline RAML 0.8 document through a loader that serves it at a single file location.
 * It then drives the DataSense job's input and output metadata resolution, and the RamlUtils
 * lookups, against that document's resources. /users has a form POST and a GET with a
 * schema-backed 200 and an example-only 404. The nested /{id} has a PUT with two successful
 * responses. Each test calls raml() itself, so no parsed state is shared between tests.
 */
package org.mule.tooling.rest.consumer.datasense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.UnknownMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.StructureIdentifierMetaDataModelProperty;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.tellanor.editor.compatibility.RamlCompatibilityService;
import org.tellanor.editor.compatibility.SingletonResourceLoaderFactory;
import org.tellanor.editor.compatibility.model.ActionWrapper;
import org.tellanor.editor.compatibility.model.RamlWrapper;

/**
 * The request and response metadata of a RAML method, as the HTTP editors' DataSense job builds them.
 */
class RetrieveRamlMetadataRunnableTest {

  /**
   * The 200 and 201 bodies name the global schema "user". The 404 and PUT 200 bodies carry only
   * inline examples, and PUT 204 has no body at all.
   */
  private static final String RAML = String.join("\n",
      "#%RAML 0.8",
      "title: Users",
      "baseUri: http://api.example.com/{version}",
      "version: v1",
      "schemas:",
      "  - user: |",
      "      {\"type\": \"object\", \"properties\": {\"name\": {\"type\": \"string\"}, \"age\": {\"type\": \"integer\"}}}",
      "/users:",
      "  post:",
      "    body:",
      "      application/x-www-form-urlencoded:",
      "        formParameters:",
      "          name:",
      "            type: string",
      "          role:",
      "            enum: [admin, guest]",
      "    responses:",
      "      201:",
      "        body:",
      "          application/json:",
      "            schema: user",
      "  get:",
      "    responses:",
      "      200:",
      "        body:",
      "          application/json:",
      "            schema: user",
      "      404:",
      "        body:",
      "          application/json:",
      "            example: '{\"error\": \"none\"}'",
      "  /{id}:",
      "    put:",
      "      responses:",
      "        200:",
      "          body:",
      "            application/json:",
      "              example: '{\"id\": 1}'",
      "        204:",
      "          description: updated");

  /**
   * Every location the loader is asked for, in request order; raml() appends to it on each fetch.
   */
  private final List<String> fetched = new ArrayList<>();

  private RamlWrapper raml() {
    return RamlCompatibilityService.loadingFrom(new SingletonResourceLoaderFactory(location -> {
      fetched.add(location);
      // Any other location yields null, so only this one document can be read, and nothing it
      // might include.
      return "file:/api/users.raml".equals(location) ? new ByteArrayInputStream(RAML.getBytes(StandardCharsets.UTF_8)) : null;
    })).createRaml("file:/api/users.raml");
  }

  /**
   * The tests hand the parsed RAML and the action straight to the resolve methods.
   */
  private RetrieveRamlMetadataRunnable runnable(String resource, String method) {
    return new RetrieveRamlMetadataRunnable(null, "api/users.raml", resource, method, "listener-config");
  }

  @Test
  void responseMetadataComesFromTheGlobalSchemaOfTheOnlySuccessfulResponse() {
    RamlWrapper raml = raml();
    // Action lookup accepts the method in either case: "GET" here and "post" below, against the
    // lower-case keys in the RAML.
    ActionWrapper get = RamlUtils.getResource(raml, "/users").getAction("GET");

    MetaData output = runnable("/users", "GET").resolveOutputMetadata(get, raml);

    DefinedMapMetaDataModel payload = (DefinedMapMetaDataModel) output.getPayload();
    // The keys follow the order of the schema's properties: name, then age.
    assertEquals(List.of("name", "age"), payload.getKeys());
    assertNotNull(payload.getProperty(StructureIdentifierMetaDataModelProperty.class));
  }

  @Test
  void requestMetadataOfAFormHoldsItsParametersWithTheirTypes() {
    RamlWrapper raml = raml();
    ActionWrapper post = RamlUtils.getResource(raml, "/users").getAction("post");

    MetaData input = runnable("/users", "POST").resolveInputMetadata(post, raml);

    DefinedMapMetaDataModel payload = (DefinedMapMetaDataModel) input.getPayload();
    List<MetaDataField> fields = payload.getFields();
    assertEquals("name", fields.get(0).getName());
    // A form parameter declared with type string maps to STRING. Fields keep the RAML order, name
    // then role.
    assertEquals(DataType.STRING, fields.get(0).getMetaDataModel().getDataType());
    assertEquals("role", fields.get(1).getName());
    // role has only an enum and no type, and it maps to ENUM.
    assertEquals(DataType.ENUM, fields.get(1).getMetaDataModel().getDataType());
    assertNotNull(payload.getProperty(StructureIdentifierMetaDataModelProperty.class));
  }

  @Test
  void noBodyOrMoreThanOneSuccessfulResponseGivesEmptyMetadata() {
    RamlWrapper raml = raml();
    ActionWrapper get = RamlUtils.getResource(raml, "/users").getAction("GET");
    ActionWrapper put = RamlUtils.getResource(raml, "/users/{id}").getAction("PUT");

    // GET declares no request body, so its input payload is unknown.
    assertTrue(runnable("/users", "GET").resolveInputMetadata(get, raml).getPayload() instanceof UnknownMetaDataModel);
    // PUT has two 2xx responses, 200 and 204, so no single response is picked even though only 200
    // has a body. GET, by contrast, had just one 2xx, and its 404 did not count against it.
    assertTrue(runnable("/users/{id}", "PUT").resolveOutputMetadata(put, raml).getPayload() instanceof UnknownMetaDataModel);
  }

  @Test
  void resourcesAreListedWithTheirFullPathsAndUnknownMethodsAreRefused() {
    RamlWrapper raml = raml();

    // Nested resources are flattened to their full paths, in declaration order.
    assertEquals(List.of("/users", "/users/{id}"), raml.flattenResourcePaths());
    // Method names come back upper-cased, in RAML order: post before get.
    assertEquals(List.of("POST", "GET"), RamlUtils.getResource(raml, "/users").getActionNames());
    // DELETE is a real HTTP method but is not declared on /users, so the lookup gives null.
    assertEquals(null, RamlUtils.getActionFromMethodName("DELETE", RamlUtils.getResource(raml, "/users")));
    assertEquals(null, RamlUtils.getActionFromMethodName("FETCH", RamlUtils.getResource(raml, "/users")));
    assertNotNull(RamlUtils.findSchema(raml, "user"));
    // Text that names no declared schema comes back unchanged, so inline schema text passes
    // through as it is.
    assertEquals("{\"a\":1}", RamlUtils.findSchema(raml, "{\"a\":1}"));
  }
}
