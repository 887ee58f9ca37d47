/*
 * Runs DataSense over a parsed flow of three processors: an http:request, a db:select and a
 * logger. The runtime's metadata provider is mocked so that only the location ending in /1 gets an
 * operation model, whose output is an array of id/name rows; every other location gets a failure.
 * The test checks that the select's output keeps its field names through a JSON round trip and
 * through Kryo serialization. It also checks that the request yields neither a model nor
 * notifications, and that the logger's location is never asked of the runtime.
 */
package org.mule.tooling.client.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.datasense.api.DataSenseComponentInfo;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.CachedDataSenseProvider;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.ast.api.xml.AstXmlParser;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.persistence.JsonSupport;
import org.mule.tooling.client.internal.MetadataProvider.MetadataRequest;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.serialization.KryoServerSerializer;

/**
 * A connector's operation the client has no model of (a db:select): DataSense takes its output from what the runtime
 * describes; a component the runtime describes nothing of (an http:request) gives no error; a core one is not asked.
 */
class DataSenseConnectorOutputTest {

  /**
   * Configuration parsed from memory. The db config gives the select its config-ref, and the
   * flow's processors sit at indexes 0 (request), 1 (select) and 2 (logger), which are the
   * locations resolved below.
   */
  private static final String CONFIG = "<mule xmlns=\"http://www.garletia.org/schema/mule/core\""
      + " xmlns:db=\"http://www.garletia.org/schema/mule/db\" xmlns:http=\"http://www.garletia.org/schema/mule/http\">"
      + "<db:generic-config name=\"shop\" url=\"jdbc:postgresql://localhost/shop\"/>"
      + "<flow name=\"customersFlow\"><http:request path=\"/\"/><db:select config-ref=\"shop\"/><logger/></flow></mule>";

  @Test
  void selectOutputComesFromTheRuntimeAndOtherNamespacesStaySilent() throws Exception {
    // The row type is a Java-format object with a numeric id and a string name, in that order.
    ObjectTypeBuilder row = BaseTypeBuilder.create(MetadataFormat.JAVA).objectType();
    row.addField().key("id").value(BaseTypeBuilder.create(MetadataFormat.JAVA).numberType());
    row.addField().key("name").value(BaseTypeBuilder.create(MetadataFormat.JAVA).stringType());
    MetadataType rows = BaseTypeBuilder.create(MetadataFormat.JAVA).arrayType().of(row).build();
    // as read from the agent's answer
    MetadataType served = JsonSupport.gson(false).fromJson(JsonSupport.gson(false).toJson(rows, MetadataType.class), MetadataType.class);

    // Records each location the mocked runtime is asked for, in call order; the last assertion
    // compares the recorded list with the expected one.
    List<String> asked = new ArrayList<>();
    MetadataProvider runtime = mock(MetadataProvider.class);
    // Answers by location. A location ending in /1 (the select) gets a success whose operation
    // output is the rows type read back from JSON; any other location gets a metadata failure.
    when(runtime.getOperationMetadata(any())).thenAnswer(invocation -> {
      String location = ((MetadataRequest) invocation.getArgument(0)).getLocation().toString();
      asked.add(location);
      return location.endsWith("/1")
          ? MetadataResult.success(new ComponentMetadataDescriptor<OperationModel>(new ImmutableOperationModel(
              "select", "", emptyList(), emptyList(), new ImmutableOutputModel("", served, true, emptySet()), null, true, null,
              true, false, false, null, emptySet(), null, null, emptySet(), emptySet(), null)))
          : MetadataResult.failure("The runtime stand-in resolves no metadata of http:request");
    });
    // For any request the artifact hands out the mocked provider, and it has no parent artifact.
    DataSenseArtifact artifact = mock(DataSenseArtifact.class);
    when(artifact.getMetadataProvider(any())).thenReturn(runtime);
    when(artifact.getParent()).thenReturn(Optional.empty());
    // Wraps the AST parsed from the in-memory config under the name shop.xml, with no extension
    // models and a resource lookup that always finds nothing.
    ApplicationModel application = new DefaultApplicationModel("shop", AstXmlParser.builder().build()
        .parse(List.of(new Pair<>("shop.xml", new ByteArrayInputStream(CONFIG.getBytes(UTF_8))))), emptyList(),
                                                               resource -> Optional.empty());
    // The cached provider reads through DataSenseMetadataCacheAdapter over the artifact and falls
    // back on the default provider. That provider takes its metadata from
    // ToolingDataSenseMetadataProvider, created with the artifact and 1000.
    DataSenseProvider provider = new CachedDataSenseProvider(application, new DataSenseMetadataCacheAdapter(artifact),
                                                             new DefaultDataSenseProvider(() -> emptySet(),
                                                                                          new ToolingDataSenseMetadataProvider(artifact, 1000)));

    // The select is resolved first, then the request, then the logger; the asked list records this
    // order.
    DataSenseComponentInfo select =
        new DefaultDataSense().resolveComponent(Location.builderFromStringRepresentation("customersFlow/processors/1").build(),
                                                application, provider).get();
    DataSenseComponentInfo request =
        new DefaultDataSense().resolveComponent(Location.builderFromStringRepresentation("customersFlow/processors/0").build(),
                                                application, provider).get();
    // The logger's result is not kept, because only the absence of its location from asked is
    // checked.
    new DefaultDataSense().resolveComponent(Location.builderFromStringRepresentation("customersFlow/processors/2").build(),
                                            application, provider);

    // The output type that DataSense took from the operation model the runtime answered with.
    ArrayType output = (ArrayType) select.getOperationModel().get().getOutput().getType();
    // handed to the studio as the tooling client serializes its answers
    ArrayType handed = new KryoServerSerializer().deserialize(new KryoServerSerializer().serialize(output));
    // The field names must survive both the JSON round trip and Kryo, in the order they were
    // declared.
    assertEquals(List.of("id", "name"), ((ObjectType) handed.getType()).getFields().stream()
        .map(ObjectFieldType::getKeyName).collect(toList()));
    // The runtime's failure for the request shows up neither as an operation model nor as a
    // notification.
    assertFalse(request.getOperationModel().isPresent());
    assertTrue(request.getDataSenseNotifications().isEmpty());
    // Exactly two calls and none for /2, so the core logger never reached the runtime.
    assertEquals(List.of("customersFlow/processors/1", "customersFlow/processors/0"), asked);
  }
}
