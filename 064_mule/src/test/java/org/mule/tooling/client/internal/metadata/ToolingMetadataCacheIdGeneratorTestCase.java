/*
 * Checks how DefaultToolingCacheIdGenerator's component-metadata ID reacts to the version reported
 * by a mocked extension model. setUp stubs the mock's name, XML DSL model and component models,
 * adds it beside the runtime extension models, and builds a DSL resolving context from that set.
 * Each test stubs a version, converts a fixed application declaration into an AST, indexes its
 * components by location with Locator, and asks a freshly built generator for the ID of the flow's
 * first processor. The tests expect that only a change in the major part of the version changes
 * the ID.
 */
package org.mule.tooling.client.internal.metadata;

import static java.util.Optional.ofNullable;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.runtime.api.component.location.Location.builder;
import static org.mule.runtime.api.component.location.Location.builderFromStringRepresentation;
import static org.mule.runtime.api.dsl.DslResolvingContext.getDefault;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.forExtension;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.newArtifact;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.newListValue;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.newParameterGroup;
import static org.mule.runtime.module.tooling.internal.dsl.ArtifactDeclarationUtils.toArtifactast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ElementDeclarer;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.config.dsl.model.AbstractDslModelTestCase;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionModelDiscoverer;

public class ToolingMetadataCacheIdGeneratorTestCase extends AbstractDslModelTestCase {

  /**
   * Added to the extension set beside the mock, so both the AST conversion and the DSL resolving
   * context see the runtime models as well.
   */
  private final Set<ExtensionModel> runtimeExtensionModels = ExtensionModelDiscoverer.discoverRuntimeExtensionModels();

  private static final String MY_CONFIG = "myConfig";
  private static final String MY_FLOW = "myFlow";
  /**
   * Location of the processor at index 0 inside myFlow; in getBaseApp that is the mockOperation
   * component.
   */
  private static final Location OPERATION_LOCATION = builder().globalName(MY_FLOW).addProcessorsPart().addIndexPart(0).build();

  private ElementDeclarer declarer;
  private Set<ExtensionModel> extensions;
  private DslResolvingContext dslResolvingContext;
  private ExtensionModel mockExtension;

  @Before
  public void setUp() {
    extensions = new HashSet<>();

    // Only the name, DSL model and component lists are stubbed here; getVersion is stubbed in each
    // test, right before the ID is computed.
    mockExtension = mock(ExtensionModel.class);
    when(mockExtension.getName()).thenReturn("extension");
    when(mockExtension.getXmlDslModel()).thenReturn(XmlDslModel.builder()
            .setXsdFileName("mule-mockns.xsd")
            .setPrefix("mockns")
            .setNamespace("http://www.garletia.org/schema/mule/mockns")
            .setSchemaLocation("http://www.garletia.org/schema/mule/mockns/current/mule-mockns.xsd")
            .setSchemaVersion("4.0")
            .build());
    // configuration, operation, anotherOperation, connectionProvider and source are not declared
    // in this class, so they come from AbstractDslModelTestCase.
    when(mockExtension.getConfigurationModels())
            .thenReturn(Arrays.asList(configuration));
    when(mockExtension.getOperationModels())
            .thenReturn(Arrays.asList(operation, anotherOperation));
    when(mockExtension.getConnectionProviders())
            .thenReturn(Arrays.asList(connectionProvider));
    when(mockExtension.getSourceModels())
            .thenReturn(Arrays.asList(source));

    extensions.add(mockExtension);
    extensions.addAll(runtimeExtensionModels);
    dslResolvingContext = getDefault(extensions);
    // Declarer bound to the name "extension", which matches the stubbed getName, so declarations
    // built with it resolve against the mock.
    declarer = ElementDeclarer.forExtension("extension");
  }

  @Test
  public void differentMajorGivesDifferentIds() throws Exception {
    ArtifactDeclaration declaration = getBaseApp();

    String version1 = "1.0.0";
    // Re-stubbing getVersion replaces the earlier answer, and getIdForOperation rebuilds the AST
    // and generator on each call, so the second ID is computed with "2.0.0". Major parts 1 and 2
    // differ, so the IDs must differ.
    when(mockExtension.getVersion()).thenReturn("1.0.0");
    String cacheId1 = getIdForOperation(declaration);
    String version2 = "2.0.0";
    when(mockExtension.getVersion()).thenReturn("2.0.0");
    String cacheId2 = getIdForOperation(declaration);

    assertThat(cacheId1, is(not(cacheId2)));
  }

  @Test
  public void sameMajorGivesSameId() throws Exception {
    ArtifactDeclaration declaration = getBaseApp();

    String version1 = "1.0.0";
    // "1.0.0" and "1.5.0" share major part 1, so the test expects identical IDs despite the minor
    // change.
    when(mockExtension.getVersion()).thenReturn("1.0.0");
    String cacheId1 = getIdForOperation(declaration);
    String version2 = "1.5.0";
    when(mockExtension.getVersion()).thenReturn("1.5.0");
    String cacheId2 = getIdForOperation(declaration);

    assertThat(cacheId1, is(cacheId2));
  }

  // This is not really a test, but just to ensure that malformed versions still work
  @Test
  public void malformedVersionGivesDelegateId() throws Exception {
    ArtifactDeclaration declaration = getBaseApp();

    String version = "this is not a valid semver format";
    // A version with no numeric parts; the only requirement is that getIdForOperation completes
    // without throwing, since its result is discarded.
    when(mockExtension.getVersion()).thenReturn("this is not a valid semver format");
    getIdForOperation(declaration);
  }

  /**
   * Builds everything from scratch on each call so the ID reflects the current getVersion stub.
   * Optional.get() throws NoSuchElementException if no component sits at OPERATION_LOCATION or the
   * generator returns no ID, which fails the test.
   */
  private String getIdForOperation(ArtifactDeclaration declaration) throws Exception {
    ArtifactAst app = toArtifactast(declaration, extensions);
    Locator locator = new Locator(app);
    ComponentAst component = locator.get(OPERATION_LOCATION).get();

    DefaultToolingCacheIdGenerator generator = createGenerator(app);
    return generator.getIdForComponentMetadata(component).get();
  }

  /**
   * The generator receives the shared DSL context but its own Locator over this AST, separate from
   * the one used to find the component.
   */
  private DefaultToolingCacheIdGenerator createGenerator(ArtifactAst app) {
    return new DefaultToolingCacheIdGenerator(dslResolvingContext, new Locator(app));
  }

  /**
   * Declares configuration myConfig with a connection, both given the same three parameters, and
   * flow myFlow, whose sole processor is mockOperation referencing myConfig with myCamelCaseName
   * set to "nonKey".
   */
  private ArtifactDeclaration getBaseApp() {
    return newArtifact()
            .withGlobalElement(declarer
                    .newConfiguration("configuration")
                    .withRefName(MY_CONFIG)
                    .withParameterGroup(newParameterGroup()
                            .withParameter("myCamelCaseName", "#[{field: value}]")
                            .withParameter("otherName", "additional")
                            .withParameter("listName", newListValue().withValue("itemValue").build())
                            .getDeclaration())
                    .withConnection(declarer.newConnection("connection")
                            .withParameterGroup(newParameterGroup()
                                    .withParameter("myCamelCaseName", "#[{field: value}]")
                                    .withParameter("otherName", "additional")
                                    .withParameter("listName", newListValue().withValue("itemValue").build())
                                    .getDeclaration())
                            .getDeclaration())
                    .getDeclaration())
            .withGlobalElement(forExtension("mule")
                    .newConstruct("flow")
                    .withRefName(MY_FLOW)
                    .withComponent(declarer.newOperation("mockOperation")
                            .withConfig(MY_CONFIG)
                            .withParameterGroup(g -> {
                              g.withParameter("myCamelCaseName", "nonKey");
                            })
                            .getDeclaration())
                    .getDeclaration())
            .getDeclaration();
  }

  /**
   * Indexes every component of the AST by Location in a map, so get(Location) becomes a single map
   * lookup.
   */
  private static class Locator implements ComponentLocator<ComponentAst> {

    private final Map<Location, ComponentAst> components = new HashMap<>();

    Locator(ArtifactAst app) {
      // Starts from each top-level component; addComponent then reaches all of its descendants.
      app.topLevelComponentsStream().forEach(this::addComponent);
    }

    @Override
    public Optional<ComponentAst> get(Location location) {
      // A location not in the map gives an empty Optional rather than null.
      return ofNullable(components.get(location));
    }

    private Location getLocation(ComponentAst component) {
      // Converts the component's location, through its string representation, into a Location, so
      // map keys compare with Location values built by the builder, such as OPERATION_LOCATION.
      return builderFromStringRepresentation(component.getLocation().getLocation()).build();
    }

    private void addComponent(ComponentAst component) {
      // The parent is stored before recursing into its direct children, so the whole tree is
      // indexed depth first; a later component with an equal Location would replace the earlier
      // one.
      components.put(getLocation(component), component);
      component.directChildrenStream().forEach(this::addComponent);
    }
  }
}
