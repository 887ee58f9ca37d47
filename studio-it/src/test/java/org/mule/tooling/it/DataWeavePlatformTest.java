/*
 * Checks what the DataWeave language service and its neighbours return for small scripts in a
 * started platform: completion, validation, hover, go to declaration, output directive edits, the
 * preview module chosen per mime type, property expression checks and the data mapper migration.
 * startPlatform runs once for the class: it creates the workspace project dw with two natures,
 * wraps it as the core's project and keeps the service in a static field that every test shares.
 * Each type is loaded by name from a bundle of the running framework, and its members are reached
 * by name through StartedPlatform.call, so no test compiles against the bundles' classes.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.mule.tooling.it.StartedPlatform.call;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * The DataWeave language service (org.mule.tooling.dfl.ui) of a Mule project in a started platform, as the .dwl
 * editor's content assist, validation, hover and go to declaration reach it: the project component its plugin.xml
 * registers, over the DataWeave tooling stand-in and the engine helper 074 contributes.
 */
class DataWeavePlatformTest {

  /**
   * Bundle that holds the language service, the editor types and the preview module manager; every
   * load from it resolves through that bundle's class loader.
   */
  private static final String DFL_UI = "org.mule.tooling.dfl.ui";

  /**
   * Static, so one temporary home serves the platform for the whole class, and JUnit removes it
   * after the last test.
   */
  @TempDir
  static Path home;
  private static Framework framework;
  /**
   * Created once in startPlatform and used by every test and by suggestions, so the tests share
   * one service and its project.
   */
  private static Object service;

  @BeforeAll
  static void startPlatform() throws Exception {
    // the core's activator opens the display
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    framework = StartedPlatform.start(home);
    Object root = call(call(load("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace"),
        "getRoot");
    Object project = call(root, "getProject", "dw");
    // The (Object) casts make each varargs call pass one null argument, a null progress monitor,
    // instead of a null argument array.
    call(project, "create", (Object) null);
    call(project, "open", (Object) null);
    Object description = call(project, "getDescription");
    // The natures are set on the description read above, and take effect only once setDescription
    // writes it back to the project, with a null monitor.
    call(description, "setNatureIds",
        (Object) new String[] {"org.eclipse.jdt.core.javanature", "org.mule.tooling.core.muleStudioNature"});
    call(project, "setDescription", description, null);
    Object muleProject = call(load("org.mule.tooling.core", "org.mule.tooling.core.MuleRuntime"), "create", project);
    // The service is obtained per project, from the core's project model for dw made just above.
    service = call(load(DFL_UI, "org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService"), "getInstance", muleProject);
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    StartedPlatform.stop(framework);
  }

  @Test
  void contentAssistOffersTheHeadersDirectivesAndAfterOutputTheEnginesMimeTypes() throws Exception {
    String script = "%dw 2.0\n\n---\n{}";

    // The offset is indexOf of the blank line's two newlines, 7, plus 1: 8, the start of the empty
    // second line; the second call puts the caret at 15, just after "output ", and the third at
    // 10, just after the partial word ou.
    List<String> directives = suggestions(script, script.indexOf("\n\n") + 1);
    List<String> mimeTypes = suggestions("%dw 2.0\noutput \n---\n{}", "%dw 2.0\noutput ".length());
    List<String> outputs = suggestions("%dw 2.0\nou\n---\n{}", "%dw 2.0\nou".length());

    // The order is compared element by element, and none of these directive names is in the
    // keyword set that suggestions removes.
    assertEquals(List.of("%dw 2.0", "output", "input", "var", "fun", "import", "ns", "type"), directives);
    // Only these two mime types are required, so the engine may offer more.
    assertTrue(mimeTypes.contains("application/json") && mimeTypes.contains("application/xml"), mimeTypes.toString());
    // Of the directives, only output may remain for the prefix ou.
    assertEquals(List.of("output"), outputs);
  }

  @Test
  void bodyCompletionOffersTheImplicitInputsAndTheHeadersDeclarations() throws Exception {
    String script = "%dw 2.0\nvar total = 1\nfun twice(n) = n * 2\n---\n{a: t}";

    // length - 1 puts the caret between the t and the closing brace, so the partial name t is
    // being completed.
    List<String> names = suggestions(script, script.length() - 1);

    // dataSense gives no implicit inputs, so once keywords are dropped only the two header
    // declarations may remain, in the order they are declared.
    assertEquals(List.of("total", "twice"), names);
  }

  @Test
  void syntaxCheckMarksAMemberWithoutItsValueAndPassesAWholeScript() throws Exception {
    Object broken = call(service, "validateScript", document("%dw 2.0\noutput application/json\n---\n{ a: }"),
        dataSense(), true);
    Object whole = call(service, "validateScript", document("%dw 2.0\noutput application/json\n---\n{ a: 1 }"),
        dataSense(), true);

    Object[] errors = (Object[]) call(broken, "errorMessage");
    assertEquals(1, errors.length);
    // Lines count from 1 here: the body { a: } is the fourth line, after %dw 2.0, the output
    // directive and ---.
    assertEquals(4, call(call(call(errors[0], "location"), "startPosition"), "line"));
    // Array.getLength reads the length of any array without knowing its element type.
    assertEquals(0, Array.getLength(call(whole, "errorMessage")));
  }

  @Test
  void anUnknownDirectiveAndAnOutputNoFormatWritesAreErrors() throws Exception {
    Object directive = call(service, "validateScript", document("%dw 2.0\nouptut application/json\n---\n1"),
        dataSense(), true);
    Object output = call(service, "validateScript", document("%dw 2.0\noutput application/nothing\n---\n1"),
        dataSense(), false);

    assertEquals("Invalid directive `ouptut application/json`", message(directive));
    assertEquals("Unknown output mime type `application/nothing`", message(output));
  }

  @Test
  void hoverGivesAVariablesTypeAndGoToDeclarationItsDeclaration() throws Exception {
    String script = "%dw 2.0\nvar total = 1\n---\n{a: total}";
    // For this script the body's total starts at 30, so use is 32, inside the word rather than at
    // its edge; the declaration's total starts at 12.
    int use = script.lastIndexOf("total") + 2;

    Object hover = call(service, "hover", "platform:/resource/dw/hover.dwl", document(script), use, dataSense());
    // declaration takes an Xtext document, built with its no-argument constructor and filled with
    // set, and an EMF URI, while hover takes a plain text document and a string URI.
    Object xtextDocument = load(DFL_UI, "org.eclipse.xtext.ui.editor.model.XtextDocument").getConstructor().newInstance();
    call(xtextDocument, "set", script);
    Object link = call(service, "declaration", uri("platform:/resource/dw/link.dwl"), xtextDocument, use, dataSense());

    assertEquals("Number", call(call(call(hover, "get"), "resultType"), "toString", false, true));
    Object declared = call(call(call(link, "get"), "reference"), "referencedNode");
    // The declared node must start at 12, the first total, in var total = 1, not at the reference
    // the caret was on.
    assertEquals(script.indexOf("total"), call(call(call(declared, "location"), "startPosition"), "index"));
  }

  @Test
  void changingTheOutputDirectiveKeepsTheBody() throws Exception {
    String changed = (String) call(service, "changeOutputDirective", "%dw 2.0\noutput application/json\n---\n{a: 1}",
        "application/xml");

    // Only the mime type on the output line changes; the header, separator and body come back
    // character for character.
    assertEquals("%dw 2.0\noutput application/xml\n---\n{a: 1}", changed);
  }

  @Test
  void thePreviewOfAMimeTypeGoesToTheRegisteredModuleOfItsFormatAndAnUnknownOneToJava() throws Exception {
    // The class itself is the call target, as ResourcesPlugin was for the static getWorkspace in
    // startPlatform.
    Class<?> manager = load(DFL_UI, "org.mule.tooling.dfl.ui.module.WeaveUIModuleManager");

    Object json = call(manager, "getModuleByContentType", "application/json");
    Object xml = call(manager, "getModuleByContentType", "application/xml");
    Object unknown = call(manager, "getModuleByContentType", "application/x-nothing");

    assertEquals("JsonUIModule", json.getClass().getSimpleName());
    assertEquals("XmlUIModule", xml.getClass().getSimpleName());
    // A mime type with no registered module must fall back to the Java module rather than give
    // null.
    assertEquals("JavaUIModule", unknown.getClass().getSimpleName());
    // The extensions are listed with their leading dot.
    assertTrue(((List<?>) call(json, "getExtensions")).contains(".json"));
  }

  @Test
  void aPropertysDataWeaveExpressionIsCheckedByTheDataWeaveEvaluatorTheBundleRegisters() throws Exception {
    // A fresh project model over the dw workspace project, which exists only because startPlatform
    // created it.
    Object muleProject = call(load("org.mule.tooling.core", "org.mule.tooling.core.MuleRuntime"), "create",
        call(call(call(load("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace"),
            "getRoot"), "getProject", "dw"));
    // The constructor is looked up by the IMuleProject interface, so the concrete project model is
    // passed through that parameter type.
    Object validation = load("org.mule.tooling.core", "org.mule.tooling.core.utils.ValidationUtils")
        .getConstructor(load("org.mule.tooling.core", "org.mule.tooling.core.model.IMuleProject")).newInstance(muleProject);
    String setPayload = "http://www.garletia.org/schema/mule/core/set-payload";

    // Each expression is wrapped in #[ ]; the second one names a script file that the project does
    // not have.
    Object broken = call(validation, "validate", "#[%dw 2.0\n---\n{ a: }]", setPayload);
    Object missingFile = call(validation, "validate", "#[${file::missing.dwl}]", setPayload);
    Object whole = call(validation, "validate", "#[%dw 2.0\n---\n{ a: 1 }]", setPayload);

    assertEquals("org.mule.tooling.dfl.DFL", call(broken, "getPlugin"));
    // 4 is IStatus.ERROR, and the plugin id names the DataWeave bundle that reported the problem.
    assertEquals(4, call(broken, "getSeverity"));
    assertEquals("The DWL script could not be found. Note that the file path should be relative to the resources folder.",
        call(missingFile, "getMessage"));
    // isOK comes back boxed through reflection, hence the cast.
    assertTrue((Boolean) call(whole, "isOK"));
  }

  @Test
  void aFlatFileMimeTypeGoesToTheFlatFileModuleItsBundleRegisters() throws Exception {
    Object flatFile = call(load(DFL_UI, "org.mule.tooling.dfl.ui.module.WeaveUIModuleManager"), "getModuleByContentType",
        "application/flatfile");

    // The module must be the class defined by the flat file bundle, found through the manager of
    // DFL_UI.
    assertEquals("org.mule.tooling.ui.flatfile.extension.module.FlatFileUIModule", flatFile.getClass().getName());
    // Its first mime type is the one that was asked for.
    assertEquals("application/flatfile", ((List<?>) call(flatFile, "getMimeTypes")).get(0));
  }

  @Test
  void aDataMapperGraphIsMigratedIntoAScriptByTheMigratorTheTransformBundleContributes() throws Exception {
    String migrator = "org.mule.tooling.dm2dfl.migrator";
    // its lookups left out: they become flows of a configuration open in the flow editor
    String grf = Files.readString(StartedPlatform.ROOT.resolve("076_migrator/src/test/resources/orders.grf")).replaceAll("<LookupTable[^>]*>", "");
    // The graph is read from a UTF-8 byte stream of the edited text, so the lookup removal above
    // applies without writing a file.
    Object graph = call(load(migrator, "com.tordarel.gui.model.builder.ETLGraphBuilder").getConstructor().newInstance(),
        "buildGraphModel", new ByteArrayInputStream(grf.getBytes(StandardCharsets.UTF_8)));
    Object flow = call(load(migrator, "com.garletia.mule.datamapper.ui.graph.impl.CloverDataMapperFlowFactory"),
        "createFromETLGraph", graph, null, null);
    Class<?> arguments = load(migrator, "org.mule.tooling.dm2dfl.migrator.InputArgumentExpressionProvider");
    // Optional is loaded through the migrator bundle, so absent() is of the class the migrator's
    // interface returns.
    Object absent = call(load(migrator, "com.google.common.base.Optional"), "absent");
    // Every method of the proxy returns that absent value, so no input argument gets an
    // expression; the proxy is defined in the interface's own class loader, which sees that
    // interface.
    Object noArguments = Proxy.newProxyInstance(arguments.getClassLoader(), new Class<?>[] {arguments}, (p, m, a) -> absent);


    Object result = call(load(migrator, "org.mule.tooling.dm2dfl.migrator.DataMapperMigrator").getConstructor().newInstance(),
        "migrate", flow, null, noArguments);
    String script = (String) call(call(result, "getResult"), "get");

    assertTrue(script.startsWith("%dw 2.0\noutput application/json\n---"), script);
    assertTrue(script.contains("payload.orders.*order map ( value , index ) ->"), script);
    assertTrue(script.contains("name: trim ( value.customer )"), script);
    // A mapping the migrator cannot turn into DataWeave stays in the script as a numbered comment
    // instead of failing the whole migration.
    assertTrue(script.contains("//1 - Unable to migrate 'input.customer % 2'"), script);
  }

  private static List<String> suggestions(String script, int offset) throws Exception {
    // Each request uses a file of the dw project named after the offset, such as 15.dwl, so every
    // call has its own URI.
    Object result = call(service, "completion", uri("platform:/resource/dw/" + offset + ".dwl"), document(script), offset,
        dataSense());
    List<String> names = new ArrayList<>();
    for (Object suggestion : (Object[]) call(result, "suggestions")) {
      names.add((String) call(suggestion, "name"));
    }
    // Keywords are removed after the names are collected, so the remaining names keep the
    // service's order.
    names.removeIf(DataWeavePlatformTest::isKeyword);
    return names;
  }

  /** The body's keywords (if, map, null...), left out of the body's names. */
  private static boolean isKeyword(String name) {
    return Set.of("if", "else", "match", "case", "do", "using", "and", "or", "not", "null", "true", "false", "map",
        "filter", "reduce", "flatMap", "groupBy", "orderBy", "distinctBy", "pluck", "mapObject").contains(name);
  }

  private static String message(Object messages) throws Exception {
    Object[] errors = (Object[]) call(messages, "errorMessage");
    // Exactly one error is required, so an extra error fails the calling test here before its
    // message is compared.
    assertEquals(1, errors.length);
    return (String) call(call(errors[0], "message"), "message");
  }

  private static Object document(String text) throws Exception {
    // Loaded from the org.eclipse.text bundle, so the document is of the class the service's
    // bundles see rather than one from the test's classpath.
    return load("org.eclipse.text", "org.eclipse.jface.text.Document").getConstructor(String.class).newInstance(text);
  }

  private static Object uri(String uri) throws Exception {
    return call(load("org.eclipse.emf.common", "org.eclipse.emf.common.util.URI"), "createURI", uri);
  }

  /** What the editors pass when no flow gives the script its metadata: no implicit inputs, no expected output. */
  private static Object dataSense() throws Exception {
    // apply with no arguments gives the ImplicitInput that the provider's one-argument constructor
    // takes.
    Object inputs = call(load(DFL_UI, "org.mule.weave.v2.editor.ImplicitInput"), "apply");
    return load(DFL_UI, "org.mule.tooling.dfl.ui.datasense.WeaveDataSenseProvider")
        .getConstructor(load(DFL_UI, "org.mule.weave.v2.editor.ImplicitInput")).newInstance(inputs);
  }

  private static Class<?> load(String bundle, String type) throws ClassNotFoundException {
    // Types resolve through the named bundle's class loader in the running framework, not through
    // this test's classpath.
    return StartedPlatform.bundle(framework, bundle).loadClass(type);
  }

}
