/*
 * Runs DataMapperMigrator on the DataMapper graph in the test resource orders.grf, with its
 * IMappingMigratorFactory supplied by WritingFactory through an extension registry set up once in
 * contributeFactory. WritingFactory's script migrator is a proxy that turns each call into text,
 * so each test asserts on substrings of the built script. Its lookup migrator records its calls in
 * the static lookups list, which clear empties before each test. Variants of the graph are made by
 * replacing text in the resource before it is parsed.
 */
package org.mule.tooling.dm2dfl.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.dm.migrator.ILookupMigrator;
import org.mule.tooling.dm.migrator.IMappingMigratorFactory;
import org.mule.tooling.dm.migrator.IMessageProcessorMigrator;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MappingType;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.dsl.MuleConfigurationBuilder;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.impl.CloverDataMapperFlowFactory;
import com.google.common.base.Optional;
import com.tordarel.gui.model.builder.ETLGraphBuilder;

/**
 * The migration of a DataMapper graph into a script, through the factory contributed on the migration API's extension
 * point (here one that writes each migrator call as text: a push opens "name(args){", popScope closes it).
 */
class DataMapperMigratorTest {

  /**
   * Static because the factory that writes to it is created from the extension registry, so the
   * tests have no other handle on its output.
   */
  static final List<String> lookups = new ArrayList<>();

  @BeforeAll
  static void contributeFactory() throws Exception {
    // the MEL and XPath scanners' token colours are the display's and the theme's, which has no workbench here
    Display.getDefault();
    ThemeUtils.beSilent();
    // A registry is created only when none exists yet; if one is already there, it is kept as it
    // is and neither contribution below is added.
    if (RegistryFactory.getRegistry() == null) {
      Object token = new Object();
      // The same token serves as both master and user token, so this test can add contributions to
      // the registry it creates.
      IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
      RegistryFactory.setDefaultRegistryProvider(() -> registry);
      // The first contribution declares the mappingMigratorFactory extension point under the
      // migration API's bundle name, and the second plugs WritingFactory into that point by its
      // class name.
      contribute(registry, token, "org.mule.tooling.dm.migrator", "<plugin><extension-point id=\"mappingMigratorFactory\" name=\"f\"/></plugin>");
      contribute(registry, token, "test", "<plugin><extension point=\"org.mule.tooling.dm.migrator.mappingMigratorFactory\">"
          + "<factory class=\"" + WritingFactory.class.getName() + "\"/></extension></plugin>");
    }
  }

  private static void contribute(IExtensionRegistry registry, Object token, String name, String xml) {
    // The plugin XML is parsed from the stream as a non-persistent contribution under the given
    // contributor name.
    registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), ContributorFactorySimple.createContributor(name), false,
                             name, null, token);
  }

  @BeforeEach
  void clear() {
    // Clears the shared list so that lookups recorded by one test do not show up in another.
    lookups.clear();
  }

  private static IDataMapperFlow flow(String resource) throws Exception {
    // Try-with-resources closes the resource stream once the graph model has been built from it.
    try (InputStream graph = DataMapperMigratorTest.class.getResourceAsStream(resource)) {
      return CloverDataMapperFlowFactory.createFromETLGraph(new ETLGraphBuilder().buildGraphModel(graph), null, null);
    }
  }

  @Test
  void migratesAGraphIntoAScriptAndItsLookups() throws Exception {
    // The third argument resolves input-argument names to expressions; here every name resolves to
    // absent.
    MigrationResult result = new DataMapperMigrator().migrate(flow("/orders.grf"), null, name -> Optional.absent());

    String script = result.getResult().get();
    // the repeated input record is mapped element by element from the XML path orders/order of the payload
    assertTrue(script.contains("pushMap(index, value){pushMultiValueSelector(ARRAY, orders, order){variableReference(payload)}"), script);
    // each assigned output field is a key of the element's object, its value read from the element
    assertTrue(script.contains("pushKeyValuePair(orderId){pushValueSelector(NUMBER, id){variableReference(value)}}"), script);
    assertTrue(script.contains("pushKeyValuePair(name){pushTrim(){pushValueSelector(STRING, customer){variableReference(value)}}}"), script);
    // an operator with no counterpart stays in the script, marked, and is listed, numbered, in the header
    assertTrue(script.contains("stringLiteral(>>>> 'input.customer % 2' <<<<"), script);
    // Exactly one message is expected, from the operator that could not be translated.
    assertEquals(1, result.getMessages().size());
    assertTrue(script.contains("addHeaderComment(1 - Unable to migrate 'input.customer % 2', from mapping 'order_to_item'"), script);
    // Every push call opens a brace and every popScope call closes one, so equal counts show that
    // each scope was closed.
    assertEquals(count(script, "{"), count(script, "}"), script);
    // the database lookup gets the query, the URL, the user and the password of its connection; the CSV one its keys
    assertEquals(Arrays.asList("createDataBaseLookup(rates, select rate from rates where code = ?, jdbc:derby:memory:rates, app, secret)",
                               "createCSVLookup(regions, [country, city], regions.csv)"), lookups);
  }

  @Test
  void inputArgumentsAreMigratedFromTheirExpression() throws Exception {
    // Replaces the trim expression in the graph text, so the name field is mapped from
    // inputArguments.prefix instead.
    String graph = new String(DataMapperMigratorTest.class.getResourceAsStream("/orders.grf").readAllBytes(), StandardCharsets.UTF_8)
        .replace("trim(input.customer)", "inputArguments.prefix");
    IDataMapperFlow flow = CloverDataMapperFlowFactory.createFromETLGraph(
        new ETLGraphBuilder().buildGraphModel(new ByteArrayInputStream(graph.getBytes(StandardCharsets.UTF_8))), null, null);

    // The resolver returns an expression only for "prefix", and the migrator migrates that
    // expression in place of the argument.
    String script = new DataMapperMigrator().migrate(flow, null, name -> name.equals("prefix") ? Optional.of("'A-' + 1") : Optional.absent())
        .getResult().get();

    // 'A-' + 1 becomes an add of a string literal and a number literal, and the string's quotes
    // are dropped.
    assertTrue(script.contains("pushKeyValuePair(name){pushAdd(){stringLiteral(A-)numberLiteral(1)}}"), script);
  }

  @Test
  void aFilterPositionIsZeroBased() {
    // The factory is built directly here, without the registry, so this test needs no graph.
    WritingFactory factory = new WritingFactory();
    IScriptMigrator migrator = factory.createScriptMigrator(MappingType.APPLICATION_XML, MappingType.APPLICATION_JSON);

    new XPathMigrator(new InputContext(null, "value"), migrator, new MigrationMessageHandler(), new NameSpaceProvider(XPath.fromString("orders/order")),
                      MigrationDataType.ARRAY).migrate("item[3]");

    // XPath position 3 counts from one, so it becomes index 2; build is called twice, and it only
    // reads the builder, so both calls return the same text.
    assertTrue(migrator.build().startsWith("pushIndexSelector(2, UNKNOWN){"), migrator.build());
  }

  @Test
  void aJavaOutputIsTypedAsTheItemsOfItsCollection() throws Exception {
    // Switches the output format to JAVA, with an item class and a collection class, before the
    // graph is parsed.
    String graph = new String(DataMapperMigratorTest.class.getResourceAsStream("/orders.grf").readAllBytes(), StandardCharsets.UTF_8)
        .replace("<Output format=\"JSON\"", "<Output format=\"JAVA\" class=\"com.acme.Item\" collection=\"java.util.ArrayList\"");
    IDataMapperFlow flow = CloverDataMapperFlowFactory.createFromETLGraph(
        new ETLGraphBuilder().buildGraphModel(new ByteArrayInputStream(graph.getBytes(StandardCharsets.UTF_8))), null, null);

    String script = new DataMapperMigrator().migrate(flow, null, name -> Optional.absent()).getResult().get();

    assertTrue(script.startsWith("pushMap(index, value){"), script);
    assertTrue(script.contains("pushAs(){pushObject(){pushKeyValuePair(orderId)"), script);
    // The object built for each element ends with its type, so the result is typed as the item
    // class rather than the collection class.
    assertTrue(script.contains("}objectType(com.acme.Item)}}"), script);
  }

  /**
   * Counts only the first character of part; every caller passes a one-character string.
   */
  private static long count(String text, String part) {
    return text.chars().filter(c -> c == part.charAt(0)).count();
  }

  /** A factory whose script migrator writes its calls as text and whose lookup migrator records its calls. */
  public static class WritingFactory implements IMappingMigratorFactory {

    @Override
    public IScriptMigrator createScriptMigrator(MappingType input, MappingType output) {
      // Each created migrator has its own builder captured by the proxy handler, so the texts of
      // two migrators never mix.
      StringBuilder text = new StringBuilder();
      return (IScriptMigrator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IScriptMigrator.class}, (proxy, method, args) -> {
        String name = method.getName();
        // build returns the text, popScope appends "}", startDocument leaves no trace, and every
        // other call is written as name(args) followed by "{" if its name starts with push; for
        // example, pushKeyValuePair with orderId gives "pushKeyValuePair(orderId){".
        if (name.equals("build")) {
          return text.toString();
        } else if (name.equals("popScope")) {
          text.append("}");
        } else if (!name.equals("startDocument")) {
          text.append(name).append("(").append(arguments(args)).append(")").append(name.startsWith("push") ? "{" : "");
        }
        return null;
      });
    }

    @Override
    public ILookupMigrator createLookupMigrator(MuleConfigurationBuilder configBuilder) {
      // Every lookup call is recorded as its method name plus its flattened arguments, in the
      // order the calls are made.
      return (ILookupMigrator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILookupMigrator.class},
                                                      (proxy, method, args) -> lookups.add(method.getName() + "(" + arguments(args) + ")"));
    }

    @Override
    public IMessageProcessorMigrator createMessageProcessorMigrator(IMessageFlowNode node, IMuleProject project) {
      // The migration under test never asks for this; a call would fail the test with this
      // exception.
      throw new UnsupportedOperationException();
    }

    /**
     * A call with no arguments gets null and prints as "".
     */
    private static String arguments(Object[] args) {
      if (args == null) {
        return "";
      }
      // Array arguments are flattened into the list, QNames print their local part, and anything
      // else prints through String.valueOf, so a list argument keeps its brackets, as in
      // "[country, city]".
      return Arrays.stream(args).flatMap(arg -> arg instanceof Object[] ? Arrays.stream((Object[]) arg) : java.util.stream.Stream.of(arg))
          .map(arg -> arg instanceof QName ? ((QName) arg).getLocalPart() : String.valueOf(arg)).collect(Collectors.joining(", "));
    }
  }
}
