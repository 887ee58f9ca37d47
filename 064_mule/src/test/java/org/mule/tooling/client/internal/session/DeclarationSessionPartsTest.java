/*
 * Tests three pieces of the declaration session against a hand-built extension named demo, served
 * through a mocked runtime extension model provider, so no runtime or artifact resolution is
 * involved. The agent is a Mockito mock that answers every session creation with a fixed id, which
 * lets the first test tell a refused configuration from one that reached the agent. The validator
 * test and the value-filter test build their inputs from the same small helpers: config makes a
 * declaration referenced as cfg, group wraps one simple parameter in a General group, and provider
 * and parameter mock value provider metadata.
 */
package org.mule.tooling.client.internal.session;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.emptySet;
import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterRole;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.OperationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionProvider;
import org.mule.tooling.client.internal.session.filter.ValueFilter;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;

/**
 * The parts of a declaration session that work before the runtime: its configurations are checked, then the session is
 * made on the agent; calls naming a configuration it lacks are refused; values of multi-level keys are narrowed to the
 * level the declaration reaches.
 */
class DeclarationSessionPartsTest {

  /**
   * Built once per test instance and read by the first two tests; its only extension model is the
   * one assembled in extensionModelProvider.
   */
  private final ExtensionModelProvider extensions = extensionModelProvider();

  @Test
  void theSessionIsMadeOnTheAgentOnlyWhenItsConfigurationsHaveTheirRequiredParameters() {
    RuntimeToolingService agent = mock(RuntimeToolingService.class);
    // Any argument gets the same id, so the later assertion on the id checks that the provider
    // hands back what the agent returned.
    when(agent.createDeclarationSession(any())).thenReturn("session-1");

    // Passing null leaves out the whole parameter group rather than adding host with a null value.
    RemoteDeclarationSessionProvider withoutHost = new RemoteDeclarationSessionProvider(extensions, agent, session(config(null)));
    // A missing required parameter is reported through the result, not thrown, and the message is
    // expected to quote the parameter name.
    assertFalse(withoutHost.getRemoteDeclarationSession().isSuccess());
    assertTrue(withoutHost.getRemoteDeclarationSession().getException().getMessage().contains("'host'"));

    RemoteDeclarationSessionProvider withHost =
        new RemoteDeclarationSessionProvider(extensions, agent, session(config("localhost")));
    // With host present the call is expected to reach the mocked agent, so the session id is the
    // stubbed one.
    assertEquals("session-1", withHost.getRemoteDeclarationSession().getId());
    assertTrue(withHost.isDeployed());
  }

  @Test
  void callsOnAConfigurationTheSessionLacksAreRefused() throws Exception {
    // The validator knows one configuration declaration, whose reference name is cfg.
    SessionCallValidator validator =
        new SessionCallValidator(extensions, new ConfigurationDeclarationProvider(asList(config("localhost"))));

    // Passes only if no exception is thrown, because cfg matches the reference name set in config.
    validator.validateConfig("cfg");
    SessionCallValidationException refused = assertThrows(SessionCallValidationException.class,
                                                          () -> validator.validateConfig("other"));
    // A name matching no declared configuration is refused with this failure code rather than a
    // generic error.
    assertEquals("COMPONENT_NOT_FOUND", refused.getFailureCode());
  }

  @Test
  void valuesOfAMultiLevelKeyAreNarrowedToTheDeclaredLevel() {
    // Both mocks share the provider name geo and differ only in part order, which is what ties
    // country (part 1) and state (part 2) together as levels of one key.
    ValueProviderModel country = provider(1);
    ValueProviderModel state = provider(2);
    java.util.List<ParameterModel> parameters = asList(parameter("country", country), parameter("state", state));
    ParameterizedModel operation = mock(ParameterizedModel.class);
    when(operation.getAllParameterModels()).thenReturn(parameters);
    OperationElementDeclaration declaration = new OperationElementDeclaration("demo");
    // Only country is declared, with US, so the declaration reaches the first level of the key.
    declaration.addParameterGroup(group("country", "US"));

    // The tree has US at the top with NY and CA below it; asking for state, part 2, is expected to
    // follow the declared country US one level down and return its children, giving NY and CA.
    Set<Value> states = new ValueFilter().filter(state, operation, declaration,
                                                 Collections.singleton(value("US", value("NY"), value("CA"))));

    // Ids are compared because the anonymous values in value do not override equals.
    assertEquals(new HashSet<>(asList("NY", "CA")), states.stream().map(Value::getId).collect(toSet()));
  }

  private static ExtensionModelProvider extensionModelProvider() {
    // The session test relies on host being required, since a configuration without it must fail
    // and name it.
    ImmutableParameterModel host = new ImmutableParameterModel("host", "", null, false, true, false, false,
                                                               ExpressionSupport.SUPPORTED, null, ParameterRole.BEHAVIOUR, null,
                                                               null, null, null, emptyList(), emptySet(), null, emptySet(),
                                                               emptyList());
    // The model name config and the group name General match the names the declarations set in
    // config and group.
    ImmutableConfigurationModel config =
        new ImmutableConfigurationModel("config", "", asList(new ImmutableParameterGroupModel("General", "", asList(host),
                                                                                              emptyList(), false, null, null,
                                                                                              emptySet())),
                                        emptyList(), emptyList(), emptyList(), emptySet(), null, null, emptySet(), null);
    // Named demo, the same extension name the configuration and operation declarations use.
    ImmutableExtensionModel demo = new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, asList(config),
                                                               emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
                                                               null, new XmlDslModel("demo", "http://www.example.org/schema/demo"),
                                                               emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                                               emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), null);
    MuleRuntimeExtensionModelProvider runtime = mock(MuleRuntimeExtensionModelProvider.class);
    when(runtime.getRuntimeExtensionModels()).thenReturn(asList(demo));
    // The Maven client is a bare mock, so the tests depend only on the models the mocked runtime
    // provider returns.
    return new ExtensionModelProvider(mock(MavenClient.class), runtime, emptyList());
  }

  private static DeclarationSessionConfig session(ConfigurationElementDeclaration config) {
    // One configuration and nothing else: empty dependency lists and an empty property map.
    return new DeclarationSessionConfig(asList(config), emptyList(), emptyList(), emptyMap());
  }

  private static ConfigurationElementDeclaration config(String host) {
    ConfigurationElementDeclaration config = new ConfigurationElementDeclaration("demo");
    config.setName("config");
    // cfg is the reference name the validator test looks up.
    config.setRefName("cfg");
    if (host != null) {
      config.addParameterGroup(group("host", host));
    }
    return config;
  }

  private static ParameterGroupElementDeclaration group(String parameter, String value) {
    ParameterGroupElementDeclaration group = new ParameterGroupElementDeclaration("General");
    ParameterElementDeclaration element = new ParameterElementDeclaration(parameter);
    element.setValue(ParameterSimpleValue.of(value));
    group.addParameter(element);
    return group;
  }

  private static ValueProviderModel provider(int partOrder) {
    ValueProviderModel provider = mock(ValueProviderModel.class);
    // Every mocked provider answers geo, so any two of them count as parts of the same key.
    when(provider.getProviderName()).thenReturn("geo");
    when(provider.getPartOrder()).thenReturn(partOrder);
    return provider;
  }

  private static ParameterModel parameter(String name, ValueProviderModel provider) {
    ParameterModel parameter = mock(ParameterModel.class);
    when(parameter.getName()).thenReturn(name);
    // Each mocked parameter reports a value provider, which the filter needs in order to find the
    // levels.
    when(parameter.getValueProviderModel()).thenReturn(Optional.of(provider));
    return parameter;
  }

  /**
   * A minimal value whose display name is its id; it keeps object identity for equality.
   */
  private static Value value(String id, Value... children) {
    return new Value() {

      @Override
      public String getId() {
        return id;
      }

      @Override
      public String getDisplayName() {
        return id;
      }

      @Override
      public Set<Value> getChilds() {
        // A new set is built on each call, so the children are never shared between callers.
        return new HashSet<>(asList(children));
      }
    };
  }
}
