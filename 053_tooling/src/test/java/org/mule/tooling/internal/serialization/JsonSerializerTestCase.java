/*
 * Round-trip tests for the JSON serializer. Each test builds a value, either with the fluent
 * element declarer or with plain setters, passes it through serialize and then deserialize, and
 * checks the copy that comes back. Most tests read the result back as a base type, such as
 * ComponentElementDeclaration or the ParameterValue inside a wrapper. Their instanceOf assertions
 * therefore check that the JSON keeps enough type information to rebuild the concrete subclass.
 * The cases cover simple, list, object and nested parameter values, operation, source and
 * construct declarations, a session creation request, and values requests for each kind of
 * element.
 */
package org.mule.tooling.internal.serialization;

import static java.util.Arrays.asList;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.newArtifact;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.newParameterGroup;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ConstructElementDeclaration;
import org.mule.runtime.app.declaration.api.GlobalElementDeclaration;
import org.mule.runtime.app.declaration.api.OperationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.SourceElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ElementDeclarer;
import org.mule.runtime.app.declaration.api.fluent.ParameterListValue;
import org.mule.runtime.app.declaration.api.fluent.ParameterObjectValue;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.request.session.model.Dependency;
import org.mule.tooling.api.request.session.model.Exclusion;
import org.mule.tooling.api.request.values.ValuesRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.mule.tooling.api.serialization.SerializerFactory;

/**
 * Holds no state between tests apart from the serializer field and the shared declarer constant;
 * every test builds its own input and only reads the deserialized copy.
 */
public class JsonSerializerTestCase {

    /**
     * One serializer per test instance. JUnit 4 creates a new instance for each test method, so no
     * serializer state carries over from one test to the next.
     */
    private Serializer serializer = SerializerFactory.jsonSerializer();

    /**
     * Feeds the output of serialize straight into deserialize. The clazz argument only fixes the
     * declared target type, and it may be a supertype of the serialized object. In that case the
     * concrete class has to come from the JSON itself, which is what the instanceOf checks after
     * each call confirm.
     */
    private <T> T sederialize(final Object value, final Class<T> clazz) {
        return serializer.deserialize(serializer.serialize(value), clazz);
    }

    /**
     * The extension name that every declaration built through DUMMY_DECLARER carries. The tests
     * compare getDeclaringExtension against this constant to prove that the field survives the
     * round trip.
     */
    private static final String DUMMY_EXTENSION_NAME = "dummyExtension";
    /**
     * Declarer for every operation, source, construct, configuration and connection built here.
     * Each of those declarations therefore reports DUMMY_EXTENSION_NAME as its declaring
     * extension.
     */
    private static final ElementDeclarer DUMMY_DECLARER = ElementDeclarer.forExtension(DUMMY_EXTENSION_NAME);

    /**
     * Checks the type first, so that a value of the wrong kind fails as an assertion instead of as
     * a ClassCastException on the cast below. The value is then compared to the expected string
     * with is(), which uses equals.
     */
    private void validateSimpleParameter(final ParameterValue parameterValue, final String expectedValue) {
        assertThat(parameterValue, instanceOf(ParameterSimpleValue.class));
        assertThat(((ParameterSimpleValue) parameterValue).getValue(), is(expectedValue));
    }

    /**
     * Lets a bare ParameterValue go through the serializer inside a parameter declaration. The
     * tests can then deserialize by the concrete class ParameterElementDeclaration while getValue,
     * declared as ParameterValue, still has to come back as the right subclass. Only the value is
     * set here.
     */
    private ParameterElementDeclaration wrapInParameterDeclaration(final ParameterValue value) {
        final ParameterElementDeclaration parameterElementDeclaration = new ParameterElementDeclaration();
        parameterElementDeclaration.setValue(value);
        return parameterElementDeclaration;
    }

    @Test
    public void parameterSimpleValue() {
        final String value = "value";
        final ParameterValue parameterValue = ParameterSimpleValue.of(value);
        // The simplest case: a single string value inside the wrapper must come back as a
        // ParameterSimpleValue holding the same string.
        final ParameterElementDeclaration deserialized = sederialize(wrapInParameterDeclaration(parameterValue), ParameterElementDeclaration.class);
        validateSimpleParameter(deserialized.getValue(), "value");
    }

    @Test
    public void parameterListValue() {
        final String value = "value";
        // Two equal entries are added on purpose, so the test also checks that the list does not
        // collapse duplicates.
        final ParameterValue listParameter =
                ParameterListValue.builder()
                        .withValue(value)
                        .withValue(value)
                        .build();
        // The wrapper is read back by its concrete class. The inner value must still be rebuilt as
        // a ParameterListValue and not as some other ParameterValue.
        final ParameterElementDeclaration deserialized = sederialize(wrapInParameterDeclaration(listParameter), ParameterElementDeclaration.class);
        final ParameterValue listValue = deserialized.getValue();
        assertThat(listValue, instanceOf(ParameterListValue.class));
        final ParameterListValue list = (ParameterListValue) listValue;
        // Exactly two elements are expected, so a list that lost or merged its duplicate entry
        // fails here.
        assertThat(list.getValues(), hasSize(2));
        // The elements are read by position. Index 0 and index 1 both hold "value", so this check
        // passes regardless of element order and only proves that both elements exist as simple
        // values.
        final ParameterValue firstValue = list.getValues().get(0);
        final ParameterValue secondValue = list.getValues().get(1);
        validateSimpleParameter(firstValue, "value");
        validateSimpleParameter(secondValue, "value");
    }

    @Test
    public void parameterObjectValue() {
        final String key = "key";
        final String value = "value";
        // An object value with the single entry key -> "value". The string is stored as a
        // parameter, which validateSimpleParameter later expects to find as a
        // ParameterSimpleValue.
        final ParameterValue objectParameter =
                ParameterObjectValue.builder()
                        .withParameter(key, value)
                        .build();
        final ParameterElementDeclaration deserialized = sederialize(wrapInParameterDeclaration(objectParameter), ParameterElementDeclaration.class);
        final ParameterValue objectValue = deserialized.getValue();
        assertThat(objectValue, instanceOf(ParameterObjectValue.class));
        final ParameterObjectValue object = (ParameterObjectValue) objectValue;
        // Exactly one entry is expected, so a stray extra field in the rebuilt object fails the
        // test.
        assertThat(object.getParameters().entrySet(), hasSize(1));
        // The entry is looked up by the original key, which checks that the map keys survive as
        // well as the values.
        validateSimpleParameter(object.getParameters().get(key), "value");
    }

    @Test
    public void complexParameter() {
        final String value = "value";
        // This one instance is added twice to the list below. The JSON has to hold two full copies
        // that each rebuild to an object with a "simple" entry.
        final ParameterValue innerObject =
                ParameterObjectValue.builder()
                        .withParameter("simple", value)
                        .build();
        // A three-level shape: a simple entry, a list of objects and a nested object. Every leaf
        // is the same string "value", so each check below only compares against that literal.
        final ParameterValue objectParameter =
                ParameterObjectValue.builder()
                        .withParameter("simple", value)
                        .withParameter("list",
                                       ParameterListValue.builder()
                                               .withValue(innerObject)
                                               .withValue(innerObject)
                                               .build())
                        .withParameter("object", ParameterObjectValue.builder()
                                .withParameter("simple", value)
                                .build())
                        .build();

        final ParameterElementDeclaration deserialized = sederialize(wrapInParameterDeclaration(objectParameter), ParameterElementDeclaration.class);
        final ParameterValue objectValue = deserialized.getValue();
        // The outer object is checked before casting, as in the other tests, so a wrong kind of
        // value fails as an assertion.
        assertThat(objectValue, instanceOf(ParameterObjectValue.class));
        final ParameterObjectValue object = (ParameterObjectValue) objectValue;
        validateSimpleParameter(object.getParameters().get("simple"), "value");
        final ParameterValue listParameter = object.getParameters().get("list");
        assertThat(listParameter, instanceOf(ParameterListValue.class));
        final ParameterListValue castedListParameter = (ParameterListValue) listParameter;
        // Every list element must come back as an object value that holds "simple" -> "value",
        // which covers objects nested inside a list.
        castedListParameter.getValues().forEach(v -> {
            assertThat(v, instanceOf(ParameterObjectValue.class));
            validateSimpleParameter(((ParameterObjectValue) v).getParameters().get("simple"), "value");
        });
        // The nested "object" entry is checked on its own, covering an object value held directly
        // inside another object value.
        final ParameterValue innerObjectParameter = object.getParameters().get("object");
        assertThat(innerObjectParameter, instanceOf(ParameterObjectValue.class));
        validateSimpleParameter(((ParameterObjectValue) innerObjectParameter).getParameters().get("simple"), "value");
    }

    @Test
    public void operationElementDeclaration() {
        final String operationName = "operation";
        final String configRefName = "thaConfig";
        final String parameterName = "simple";
        final String parameterValue = "value";

        // An operation with a config reference and one parameter group holding simple -> "value".
        // getDeclaration at the end yields the built element from the fluent builder.
        final ComponentElementDeclaration operationElementDeclaration = DUMMY_DECLARER.newOperation(operationName)
                .withConfig(configRefName)
                .withParameterGroup(newParameterGroup()
                        .withParameter(parameterName, parameterValue)
                        .getDeclaration()).getDeclaration();

        // Reads the JSON back as the base type ComponentElementDeclaration. The next assertion
        // proves that the operation subclass was restored from the data and not taken from the
        // target type.
        final ComponentElementDeclaration deserialized = sederialize(operationElementDeclaration, ComponentElementDeclaration.class);
        assertThat(deserialized, instanceOf(OperationElementDeclaration.class));
        final OperationElementDeclaration castedOperationElementDeclaration = (OperationElementDeclaration) deserialized;
        assertThat(castedOperationElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(castedOperationElementDeclaration.getConfigRef(), is(configRefName));
        assertThat(castedOperationElementDeclaration.getName(), is(operationName));
        // Takes the first parameter group, looks up the parameter by name, and compares its value
        // with the original string.
        validateSimpleParameter(castedOperationElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }

    @Test
    public void sourceElementDeclaration() {
        final String sourceName = "source";
        final String configRefName = "thaConfig";
        final String parameterName = "simple";
        final String parameterValue = "value";

        // Built in the same way as the operation test, but with newSource, so the same round trip
        // is checked for the source subclass.
        final ComponentElementDeclaration sourceElementDeclaration = DUMMY_DECLARER.newSource(sourceName)
                .withConfig(configRefName)
                .withParameterGroup(newParameterGroup()
                        .withParameter(parameterName, parameterValue)
                        .getDeclaration()).getDeclaration();

        // Read back as ComponentElementDeclaration. The concrete type must come out as
        // SourceElementDeclaration.
        final ComponentElementDeclaration deserialized = sederialize(sourceElementDeclaration, ComponentElementDeclaration.class);
        assertThat(deserialized, instanceOf(SourceElementDeclaration.class));
        final SourceElementDeclaration castedSourceElementDeclaration = (SourceElementDeclaration) deserialized;
        assertThat(castedSourceElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(castedSourceElementDeclaration.getConfigRef(), is(configRefName));
        assertThat(castedSourceElementDeclaration.getName(), is(sourceName));
        validateSimpleParameter(castedSourceElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }

    @Test
    public void constructElementDeclaration() {
        final String constructName = "construct";
        final String sourceName = "source";
        final String operationName = "operation";
        final String configRefName = "thaConfig";
        final String constructRefName = "flow";
        final String parameterName = "simple";
        final String parameterValue = "value";

        // One group instance is reused by the construct, its source and its operation. Each of the
        // three deserialized copies is checked on its own below.
        final ParameterGroupElementDeclaration parameterGroup =  newParameterGroup()
                .withParameter(parameterName, parameterValue)
                .getDeclaration();

        // The construct has a ref name but no config reference, and it holds two child components.
        // The source is added first, then the operation.
        final ComponentElementDeclaration constructElementDeclaration =
                DUMMY_DECLARER.newConstruct(constructName)
                .withRefName(constructRefName)
                .withParameterGroup(parameterGroup)
                .withComponent(DUMMY_DECLARER.newSource(sourceName)
                                       .withConfig(configRefName)
                                       .withParameterGroup(parameterGroup)
                                       .getDeclaration())
                .withComponent(DUMMY_DECLARER.newOperation(operationName)
                                       .withConfig(configRefName)
                                       .withParameterGroup(parameterGroup)
                                       .getDeclaration())
                .getDeclaration();

        // The construct and both of its children are read back through the base component type, so
        // each of the three needs its own subtype information in the JSON.
        final ComponentElementDeclaration deserialized = sederialize(constructElementDeclaration, ComponentElementDeclaration.class);
        assertThat(deserialized, instanceOf(ConstructElementDeclaration.class));

        final ConstructElementDeclaration castedConstructElementDeclaration = (ConstructElementDeclaration) deserialized;
        assertThat(castedConstructElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(castedConstructElementDeclaration.getName(), is(constructName));
        assertThat(castedConstructElementDeclaration.getRefName(), is(constructRefName));
        validateSimpleParameter(castedConstructElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
        // Index 0 is expected to be the source and index 1 the operation. This follows the order
        // of the withComponent calls, so the round trip must keep the order of the components.
        final ComponentElementDeclaration sourceElementDeclaration = castedConstructElementDeclaration.getComponents().get(0);
        assertThat(sourceElementDeclaration, instanceOf(SourceElementDeclaration.class));
        final SourceElementDeclaration castedSourceElementDeclaration = (SourceElementDeclaration) sourceElementDeclaration;
        assertThat(castedSourceElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(castedSourceElementDeclaration.getConfigRef(), is(configRefName));
        assertThat(castedSourceElementDeclaration.getName(), is(sourceName));
        // The source's copy of the shared parameter group must still hold simple -> "value" after
        // the round trip.
        validateSimpleParameter(castedSourceElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);

        final ComponentElementDeclaration operationElementDeclaration = castedConstructElementDeclaration.getComponents().get(1);
        assertThat(operationElementDeclaration, instanceOf(OperationElementDeclaration.class));
        final OperationElementDeclaration castedOperationElementDeclaration = (OperationElementDeclaration) operationElementDeclaration;
        assertThat(castedOperationElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(castedOperationElementDeclaration.getConfigRef(), is(configRefName));
        assertThat(castedOperationElementDeclaration.getName(), is(operationName));
        // Same field checks as for the source, applied to the second component.
        validateSimpleParameter(castedOperationElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }

    @Test
    public void declarationSessionCreationRequest() {
        final String configElementName = "config";
        final String configRefName = "thaConfig";
        final String connectionName = "connection";
        final String parameterName = "simple";
        final String parameterValue = "value";

        // Shared by the connection and by the configuration below. Both copies are checked after
        // the round trip.
        final ParameterGroupElementDeclaration parameterGroup = newParameterGroup()
                .withParameter(parameterName, parameterValue)
                .getDeclaration();

        // A configuration with a ref name, a nested connection and its own parameter group. It is
        // typed here as a GlobalElementDeclaration.
        final GlobalElementDeclaration configDeclaration = DUMMY_DECLARER.newConfiguration(configElementName)
                .withRefName(configRefName)
                .withConnection(DUMMY_DECLARER.newConnection(connectionName)
                                        .withParameterGroup(parameterGroup)
                                        .getDeclaration())
                .withParameterGroup(parameterGroup)
                .getDeclaration();

        // An artifact holding exactly one global element, the configuration above. The test later
        // expects exactly one element back.
        final ArtifactDeclaration artifactDeclaration = newArtifact()
                .withGlobalElement(configDeclaration)
                .getDeclaration();

        // Plain coordinate strings. The test only checks that each one comes back unchanged.
        final String groupId = "groupId";
        final String artifactId = "artifactId";
        final String version = "version";
        final String classifier = "mule-plugin";
        final String type = "jar";

        // The exclusion reuses the dependency's group and artifact ids. Its two fields are
        // compared with the same constants after the round trip.
        final Exclusion exclusion = new Exclusion();
        exclusion.setArtifactId(artifactId);
        exclusion.setGroupId(groupId);

        final Dependency dependency = new Dependency();
        dependency.setGroupId(groupId);
        dependency.setArtifactId(artifactId);
        dependency.setVersion(version);
        // A single-element list, matching the hasSize(1) check on the exclusions below.
        dependency.setExclusions(asList(exclusion));
        dependency.setClassifier(classifier);
        dependency.setType(type);

        final String propertyKey = "key";
        final String propertyValue = "value";
        // The constructor takes the dependency list, the artifact declaration and a
        // session-property map with one entry. All three parts are checked after the round trip.
        final DeclarationSessionCreationRequest request = new DeclarationSessionCreationRequest(asList(dependency), artifactDeclaration, Collections.singletonMap(propertyKey, propertyValue));
        final DeclarationSessionCreationRequest deserialzed = sederialize(request, DeclarationSessionCreationRequest.class);

        // The deserialized dependencies must hold exactly the one dependency that went in, with
        // every coordinate field intact.
        final List<Dependency> dependencyList = deserialzed.getDependencies();
        assertThat(dependencyList, hasSize(1));
        final Dependency dep = dependencyList.get(0);
        assertThat(dep.getGroupId(), is(groupId));
        assertThat(dep.getArtifactId(), is(artifactId));
        assertThat(dep.getVersion(), is(version));
        assertThat(dep.getClassifier(), is(classifier));
        assertThat(dep.getType(), is(type));
        // Exactly one exclusion is expected, read back with the same group and artifact ids.
        assertThat(dep.getExclusions(), hasSize(1));
        final Exclusion exc = dep.getExclusions().get(0);
        assertThat(exc.getGroupId(), is(groupId));
        assertThat(exc.getArtifactId(), is(artifactId));

        final ArtifactDeclaration deserializedArtifactDeclaration = deserialzed.getArtifactDeclaration();
        assertThat(deserializedArtifactDeclaration.getGlobalElements(), hasSize(1));
        // The global element must be rebuilt as a ConfigurationElementDeclaration, even though the
        // artifact holds it as a GlobalElementDeclaration.
        final GlobalElementDeclaration config = deserializedArtifactDeclaration.getGlobalElements().get(0);
        assertThat(config, instanceOf(ConfigurationElementDeclaration.class));
        final ConfigurationElementDeclaration castedConfig = (ConfigurationElementDeclaration) config;
        assertThat(castedConfig.getName(), is(configElementName));
        assertThat(castedConfig.getRefName(), is(configRefName));
        assertThat(castedConfig.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        validateSimpleParameter(castedConfig.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);

        // Reads the connection nested in the configuration, which must survive with its name, its
        // extension and its own copy of the parameter group.
        final ConnectionElementDeclaration connection = castedConfig.getConnection().get();
        assertThat(connection.getName(), is(connectionName));
        assertThat(connection.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        validateSimpleParameter(connection.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);

        // The session-property map must come back with exactly one entry, key -> value.
        assertThat(deserialzed.getSessionProperties().entrySet(), hasSize(1));
        assertThat(deserialzed.getSessionProperties().get(propertyKey), is(propertyValue));
    }

    @Test
    public void valuesConfigurationElementRequest() {
        final String configElementName = "config";
        final String configRefName = "thaConfig";
        final String parameterName = "simple";
        final String parameterValue = "value";

        final ParameterGroupElementDeclaration parameterGroupElementDeclaration = newParameterGroup()
                .withParameter(parameterName, parameterValue)
                .getDeclaration();

        // A configuration declaration with a ref name and one parameter group, and no connection.
        final ConfigurationElementDeclaration element = DUMMY_DECLARER.newConfiguration(configElementName)
                .withRefName(configRefName)
                .withParameterGroup(parameterGroupElementDeclaration)
                .getDeclaration();
        // The provider name passed to the constructor is "simple", the same literal as the
        // parameter name. The next assertion checks that it round-trips as the provider name.
        final ValuesRequest deserializedValueRequest = sederialize(new ValuesRequest(element, "simple"), ValuesRequest.class);
        assertThat(deserializedValueRequest.getProviderName(), is("simple"));
        // Of the three optional declarations, only the configuration one is expected to be present
        // when a configuration element is passed in.
        assertThat(deserializedValueRequest.getConfigurationElementDeclaration().isPresent(), is(true));
        assertThat(deserializedValueRequest.getConnectionElementDeclaration().isPresent(), is(false));
        assertThat(deserializedValueRequest.getComponentElementDeclaration().isPresent(), is(false));

        // The configuration is read through the optional, which the assertion above has just shown
        // to be present.
        final ConfigurationElementDeclaration configurationElementDeclaration = deserializedValueRequest.getConfigurationElementDeclaration().get();
        assertThat(configurationElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(configurationElementDeclaration.getRefName(), is(configRefName));
        assertThat(configurationElementDeclaration.getName(), is(configElementName));
        validateSimpleParameter(configurationElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }

    @Test
    public void valuesConnectionElementRequest() {
        // The local variable is named connectionElementName but holds "config". It is only
        // compared against itself after the round trip.
        final String connectionElementName = "config";
        final String parameterName = "simple";
        final String parameterValue = "value";

        final ParameterGroupElementDeclaration parameterGroupElementDeclaration = newParameterGroup()
                .withParameter(parameterName, parameterValue)
                .getDeclaration();

        // A connection declaration with one parameter group, wrapped directly in the request
        // rather than nested in a configuration.
        final ConnectionElementDeclaration element = DUMMY_DECLARER.newConnection(connectionElementName)
                .withParameterGroup(parameterGroupElementDeclaration)
                .getDeclaration();
        final ValuesRequest deserializedValueRequest = sederialize(new ValuesRequest(element, "simple"), ValuesRequest.class);
        assertThat(deserializedValueRequest.getProviderName(), is("simple"));
        // With a connection element, only the connection accessor is expected to be present and
        // the other two are expected to be empty.
        assertThat(deserializedValueRequest.getConnectionElementDeclaration().isPresent(), is(true));
        assertThat(deserializedValueRequest.getConfigurationElementDeclaration().isPresent(), is(false));
        assertThat(deserializedValueRequest.getComponentElementDeclaration().isPresent(), is(false));

        final ConnectionElementDeclaration connectionElementDeclaration = deserializedValueRequest.getConnectionElementDeclaration().get();
        assertThat(connectionElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(connectionElementDeclaration.getName(), is(connectionElementName));
        validateSimpleParameter(connectionElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }

    @Test
    public void valuesSourceElementRequest() {
        final String sourceName = "source";
        final String configRefName = "thaConfig";
        final String parameterName = "simple";
        final String parameterValue = "value";

        // A source declaration, which the request accepts as a component element.
        final ComponentElementDeclaration element = DUMMY_DECLARER.newSource(sourceName)
                .withConfig(configRefName)
                .withParameterGroup(newParameterGroup()
                        .withParameter(parameterName, parameterValue)
                        .getDeclaration()).getDeclaration();
        final ValuesRequest deserialized = sederialize(new ValuesRequest(element, "simple"), ValuesRequest.class);
        assertThat(deserialized.getProviderName(), is("simple"));
        // A source counts as a component here, so only the component accessor is expected to be
        // present.
        assertThat(deserialized.getComponentElementDeclaration().isPresent(), is(true));
        assertThat(deserialized.getConfigurationElementDeclaration().isPresent(), is(false));
        assertThat(deserialized.getConnectionElementDeclaration().isPresent(), is(false));

        // The cast is done without a prior instanceOf check. If the source subclass were not
        // restored, the test would fail with a ClassCastException rather than with an assertion
        // message.
        final SourceElementDeclaration sourceElementDeclaration = (SourceElementDeclaration) deserialized.getComponentElementDeclaration().get();
        assertThat(sourceElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(sourceElementDeclaration.getConfigRef(), is(configRefName));
        assertThat(sourceElementDeclaration.getName(), is(sourceName));
        validateSimpleParameter(sourceElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }

    @Test
    public void valuesOperationElementRequest() {
        final String operationName = "operation";
        final String configRefName = "thaConfig";
        final String parameterName = "simple";
        final String parameterValue = "value";

        // An operation declaration, built the same way as the source in the previous test.
        final ComponentElementDeclaration element = DUMMY_DECLARER.newOperation(operationName)
                .withConfig(configRefName)
                .withParameterGroup(newParameterGroup()
                        .withParameter(parameterName, parameterValue)
                        .getDeclaration()).getDeclaration();
        final ValuesRequest deserialized = sederialize(new ValuesRequest(element, "simple"), ValuesRequest.class);
        assertThat(deserialized.getProviderName(), is("simple"));
        // An operation is also expected to appear only through the component accessor.
        assertThat(deserialized.getComponentElementDeclaration().isPresent(), is(true));
        assertThat(deserialized.getConfigurationElementDeclaration().isPresent(), is(false));
        assertThat(deserialized.getConnectionElementDeclaration().isPresent(), is(false));

        // As in the source test, the concrete operation subclass is taken for granted by a direct
        // cast.
        final OperationElementDeclaration operationElementDeclaration = (OperationElementDeclaration) deserialized.getComponentElementDeclaration().get();
        assertThat(operationElementDeclaration.getDeclaringExtension(), is(DUMMY_EXTENSION_NAME));
        assertThat(operationElementDeclaration.getConfigRef(), is(configRefName));
        assertThat(operationElementDeclaration.getName(), is(operationName));
        // The last field check: the operation's first parameter group must still map simple ->
        // "value" after the round trip.
        validateSimpleParameter(operationElementDeclaration.getParameterGroups().get(0).getParameter(parameterName).get().getValue(), parameterValue);
    }
}
