/*
 * Builds DefaultDeclarationSession instances through their builder, with a mocked
 * RuntimeToolingService as the agent. Maven, the serializer and the expression language are mocks,
 * and the runtime extension model provider returns one demo extension. The demo configuration has
 * a required host parameter and a region parameter backed by a regions value provider that needs a
 * connection. The first test expects a single agent session: created once, used for a connection
 * test and a value lookup, then disposed. The other two expect failed results for an unknown
 * configuration and for a parameter with no value provider, and the second also verifies that the
 * agent never creates or disposes a session.
 */
package org.mule.tooling.client.internal.session;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.connection.ConnectionManagementType;
import org.mule.runtime.api.meta.model.parameter.ParameterRole;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel;
import org.mule.runtime.extension.api.model.connection.ImmutableConnectionProviderModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.ImmutableConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.declaration.session.DeclarationSession;
import org.mule.tooling.client.api.value.resolver.ResolvedValue;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * A declaration session as its builder makes it: a connection test and the values of a parameter are validated
 * locally, then answered by the session the agent makes (once, on first use) and disposed with it.
 */
class DeclarationSessionJobTest {

  /**
   * JUnit makes a new test instance for each test, so each test gets its own mock and stubs and
   * verifications do not carry over.
   */
  private final RuntimeToolingService agent = mock(RuntimeToolingService.class);

  @Test
  void aSessionTestsItsConfigurationsConnectionAndResolvesValuesOnTheAgent() {
    // Any declaration yields session id session-1, which the later stubs key on.
    when(agent.createDeclarationSession(any())).thenReturn("session-1");
    // Answers only for session-1 and the ref name cfg that config() sets; other arguments get
    // Mockito's default null.
    when(agent.testConnection("session-1", "cfg")).thenReturn(ImmutableConnectionValidationResult.success());
    ConfigurationElementDeclaration config = config();
    // eq matches by equals, so the session must pass a declaration equal to config together with
    // the name region.
    when(agent.getValues(eq("session-1"), eq(config), eq("region"))).thenReturn(ValueResult.resultFrom(values("eu", "us")));

    DeclarationSession session = builder().withConfigurationElementDeclarations(asList(config)).build();

    // The lookup is by ref name cfg, not by the configuration's name config.
    assertTrue(session.testConnection("cfg").isValid());
    ValueResolverResult regions = session.getValues(config, "region", false);
    assertTrue(regions.isSuccess());
    // Only the ids are compared, as sets, because values() returns a HashSet with no order.
    assertEquals(new HashSet<>(asList("eu", "us")), regions.getResolvedValues().stream().map(ResolvedValue::getId).collect(toSet()));

    // verify without a count means exactly once, so a second session creation would fail here.
    session.dispose();
    verify(agent).createDeclarationSession(any());
    verify(agent).disposeDeclarationSession("session-1");
  }

  @Test
  void aConfigurationTheSessionLacksIsAnInvalidConnectionWithoutReachingTheAgent() {
    DeclarationSession session = builder().withConfigurationElementDeclarations(asList(config())).build();

    ConnectionValidationResult result = session.testConnection("other");

    assertFalse(result.isValid());
    // The message is expected to quote the unknown name in single quotes.
    assertTrue(result.getMessage().contains("'other'"));
    session.dispose();
    verify(agent, never()).createDeclarationSession(any());
    verify(agent, never()).disposeDeclarationSession(any());
  }

  @Test
  void theValuesOfAParameterWithoutValueProviderAreAFailedResult() {
    DeclarationSession session = builder().withConfigurationElementDeclarations(asList(config())).build();

    // host was built with a null value provider, so this lookup is expected to fail with code
    // INVALID_PARAMETER.
    ValueResolverResult result = session.getValues(config(), "host", false);

    assertFalse(result.isSuccess());
    assertEquals("INVALID_PARAMETER", result.getFailures().get(0).getFailureCode());
  }

  /**
   * The serializer, Maven client and expression language mocks are never stubbed; the extension
   * model provider returns demo as the one runtime extension model.
   */
  private DefaultDeclarationSession.DefaultDeclarationSessionBuilder builder() {
    ImmutableExtensionModel demo = extension();
    MuleRuntimeExtensionModelProvider runtime = mock(MuleRuntimeExtensionModelProvider.class);
    when(runtime.getRuntimeExtensionModels()).thenReturn(asList(demo));
    return new DefaultDeclarationSession.DefaultDeclarationSessionBuilder(mock(Serializer.class), agent, mock(MavenClient.class),
                                                                          runtime, mock(ExpressionLanguage.class));
  }

  /**
   * The value provider mock has name and id regions and part order 1. It takes no parameters and
   * requires a connection. host is required and has no provider, while region is optional and uses
   * it.
   */
  private static ImmutableExtensionModel extension() {
    ValueProviderModel regions = mock(ValueProviderModel.class);
    when(regions.getProviderName()).thenReturn("regions");
    when(regions.getProviderId()).thenReturn("regions");
    when(regions.getPartOrder()).thenReturn(1);
    when(regions.getParameters()).thenReturn(emptyList());
    when(regions.requiresConnection()).thenReturn(true);
    ImmutableParameterModel host = parameter("host", true, null);
    ImmutableParameterModel region = parameter("region", false, regions);
    // A connection provider named connection with NONE management type.
    ImmutableConnectionProviderModel connection =
        new ImmutableConnectionProviderModel("connection", "", emptyList(), ConnectionManagementType.NONE, true, emptySet(), null,
                                             null, emptySet(), null, emptySet());
    ImmutableConfigurationModel configModel =
        new ImmutableConfigurationModel("config", "", asList(new ImmutableParameterGroupModel("General", "", asList(host, region),
                                                                                                   emptyList(), false, null, null,
                                                                                                   emptySet())),
                                        emptyList(), asList(connection), emptyList(), emptySet(), null, null, emptySet(), null);
    return new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, asList(configModel),
                                       emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
                                       null, new XmlDslModel("demo", "http://www.example.org/schema/demo"),
                                       emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                       emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), null);
  }

  /**
   * Builds a parameter with the given name, required flag and value provider. It supports
   * expressions and has the BEHAVIOUR role, and every other slot is empty or null.
   */
  private static ImmutableParameterModel parameter(String name, boolean required, ValueProviderModel valueProvider) {
    return new ImmutableParameterModel(name, "", null, false, required, false, false, ExpressionSupport.SUPPORTED, null,
                                       ParameterRole.BEHAVIOUR, null, null, null, valueProvider, emptyList(), emptySet(), null,
                                       emptySet(), emptyList());
  }

  /**
   * Declares a config of extension demo with name config and ref name cfg, host set to localhost
   * in group General, and a connection named connection. region is left unset.
   */
  private static ConfigurationElementDeclaration config() {
    ConfigurationElementDeclaration config = new ConfigurationElementDeclaration("demo");
    config.setName("config");
    config.setRefName("cfg");
    ParameterGroupElementDeclaration group = new ParameterGroupElementDeclaration("General");
    ParameterElementDeclaration host = new ParameterElementDeclaration("host");
    host.setValue(ParameterSimpleValue.of("localhost"));
    group.addParameter(host);
    config.addParameterGroup(group);
    ConnectionElementDeclaration connection = new ConnectionElementDeclaration("demo");
    connection.setName("connection");
    config.setConnection(connection);
    return config;
  }

  /**
   * Each id becomes an anonymous Value with that id as both id and display name. These objects
   * keep Object's identity equality, so a repeated id would give a second entry in the set.
   */
  private static Set<Value> values(String... ids) {
    Set<Value> values = new HashSet<>();
    for (String id : ids) {
      values.add(new Value() {

        @Override
        public String getId() {
          return id;
        }

        @Override
        public String getDisplayName() {
          return id;
        }
      });
    }
    return values;
  }
}
