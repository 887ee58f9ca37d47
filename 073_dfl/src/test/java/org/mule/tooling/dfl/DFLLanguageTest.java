/*
 * Exercises the DFL language through the services that DFLRuntimeModule binds, all taken from one
 * shared Guice injector. A parse helper loads text into a fresh resource. The tests read the
 * parsed model through DFLModelHelper, build a model by hand and serialize it, format a one-line
 * script, and check syntax errors and validation issues with their line numbers. They also cover
 * name quoting and selector operators. Each test gets its service instances from the injector
 * rather than constructing them.
 */
package org.mule.tooling.dfl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.formatting2.FormatterRequest;
import org.eclipse.xtext.formatting2.IFormatter2;
import org.eclipse.xtext.formatting2.regionaccess.ITextRegionAccess;
import org.eclipse.xtext.formatting2.regionaccess.ITextReplacement;
import org.eclipse.xtext.formatting2.regionaccess.TextRegionAccessBuilder;
import org.eclipse.xtext.resource.IResourceFactory;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.resource.impl.BinaryGrammarResourceFactoryImpl;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;
import org.junit.jupiter.api.Test;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.SimpleSelector;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.VersionDirective;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.util.DFLModelHelper;

import com.google.inject.Guice;
import com.google.inject.Injector;

/** The DFL language as the runtime module joins it: parse, model helpers, serialize, format, validate. */
class DFLLanguageTest {

  /**
   * One injector serves every test; the registrations before it in the static block are global and
   * happen once per class load.
   */
  private static final Injector INJECTOR;

  static {
    // what the platform's registries hold in the studio: the model package and the binary grammar's reader
    DFLPackage.eINSTANCE.eClass();
    // Registers a reader for the binary grammar format by file extension, a lookup the platform
    // registry would otherwise provide.
    Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xtextbin", new BinaryGrammarResourceFactoryImpl());
    INJECTOR = Guice.createInjector(new DFLRuntimeModule());
  }

  /**
   * Covers each directive kind the first test reads (version, input, namespace, var, output with
   * an option), then a line comment after the separator and a nested object body.
   */
  private static final String SCRIPT = "%dw 1.0\n"
      + "%input payload application/json\n"
      + "%namespace ns0 http://example.com/orders\n"
      + "%var rate = 2\n"
      + "%output application/xml encoding=\"UTF-8\"\n"
      + "---\n"
      + "// one order\n"
      + "{order: {id: payload.id, total: payload.amount * rate, lines: payload.items map $.sku}}\n";

  @Test
  void parsesAScriptIntoADocumentThatTheHelpersRead() throws IOException {
    XtextResource resource = parse(SCRIPT);
    // The error list is passed as the failure message, so a broken parse shows its diagnostics.
    assertTrue(resource.getErrors().isEmpty(), resource.getErrors().toString());
    Document document = (Document) resource.getContents().get(0);

    // Only one input directive is declared, so index 0 is the payload one.
    InputDirective input = DFLModelHelper.getInputDirectives(document).get(0);
    assertEquals("payload", input.getName());
    assertEquals("application/json", input.getMimeType());
    // The namespace lookup returns an Optional; get fails the test if no declaration has the
    // prefix ns0.
    assertEquals("http://example.com/orders",
        DFLModelHelper.getNamespaceDeclarationByPrefix(document, "ns0").get().getValue());
    assertEquals("rate", DFLModelHelper.getVarDirectives(document).get(0).getName());
    OutputDirective output = DFLModelHelper.getLastOutputDirective(document).get();
    assertEquals("application/xml", output.getMimeType());
    // The option value in the script is quoted, and the expected text has no quotes, so
    // getLiteralValue returns the literal's content.
    assertEquals("UTF-8", DFLModelHelper.getLiteralValue(output.getOptions().getOptions().get(0).getValue()));
    // The braces with key-value pairs parse as MultipleKeyValuePairObj; getBodyContentExpression
    // returns the body's expression wrapped in an Optional.
    assertInstanceOf(MultipleKeyValuePairObj.class, DFLModelHelper.getBodyContentExpression(document).get());
  }

  @Test
  void serializesADocumentBuiltInCodeToText() throws IOException {
    // as the scaffolding builds it: %dw 2.0, output application/json, --- {name: payload.name}
    DFLFactory f = DFLFactory.eINSTANCE;
    Document document = f.createDocument();
    Body body = f.createBody();
    document.setBody(body);
    Header header = f.createHeader();
    VersionDirective version = f.createVersionDirective();
    // The version string holds the directive's full text, and the expected output shows it written
    // out unchanged.
    version.setVersion("%dw 2.0");
    OutputDirective output = f.createOutputDirective();
    output.setMimeType("application/json");
    header.getDirectives().add(version);
    header.getDirectives().add(output);
    body.setHeader(header);
    HeaderSeparator separator = f.createHeaderSeparator();
    separator.setSeparator("---");
    body.setSeparator(separator);
    VariableReference payload = f.createVariableReference();
    payload.setReference("payload");
    SimpleSelector name = f.createSimpleSelector();
    name.setName("name");
    DotSelector selector = f.createDotSelector();
    selector.setData(payload);
    selector.setType(".");
    selector.setSelector(name);
    StringLiteral key = f.createStringLiteral();
    key.setValue("name");
    Key pairKey = f.createKey();
    pairKey.setValue(key);
    KeyValuePair pair = f.createKeyValuePair();
    pair.setKey(pairKey);
    pair.setValue(selector);
    ObjectElements elements = f.createObjectElements();
    elements.getObjectElements().add(pair);
    MultipleKeyValuePairObj object = f.createMultipleKeyValuePairObj();
    object.setPattern(elements);
    Content content = f.createContent();
    content.setElement(object);
    body.setContent(content);
    // The document goes into a resource made by the language's own resource factory before it is
    // serialized.
    XtextResource resource = (XtextResource) INJECTOR.getInstance(IResourceFactory.class).createResource(URI.createURI("built.dwl"));
    resource.getContents().add(document);

    String text = INJECTOR.getInstance(ISerializer.class).serialize(document);

    // the serializer lays the text out with the bound formatter
    assertEquals("%dw 2.0\noutput application/json\n---\n{\n\tname: payload.name\n}", text);
    // Round trip: the serializer's output must parse back without errors.
    assertTrue(parse(text).getErrors().isEmpty());
  }

  @Test
  void formatsAScript() throws IOException {
    // Everything is on one line with no spaces around the colons or the comma, so each newline and
    // space in the expected text comes from the formatter.
    XtextResource resource = parse("%dw 1.0 %output application/json --- {a:payload.b,c:(1)}");
    // Region access is built from the parse's node model, which the formatter needs to see the
    // original text and hidden tokens.
    ITextRegionAccess regions = INJECTOR.getInstance(TextRegionAccessBuilder.class).forNodeModel(resource).create();
    FormatterRequest request = INJECTOR.getInstance(FormatterRequest.class).setTextRegionAccess(regions);

    // format only returns replacements; the resource text stays as it was.
    List<ITextReplacement> replacements = INJECTOR.getInstance(IFormatter2.class).format(request);

    // renderToString applies the replacements to the original text. The version 1.0 output
    // directive keeps its percent sign, and the parenthesized value stays as written.
    assertEquals("%dw 1.0\n%output application/json\n---\n{\n\ta: payload.b,\n\tc: (1)\n}",
        regions.getRewriter().renderToString(replacements));
  }

  @Test
  void reportsASyntaxErrorWithItsLine() throws IOException {
    XtextResource resource = parse("%dw 1.0\n%output application/json\n---\n{a: payload.}\n");

    Resource.Diagnostic error = resource.getErrors().get(0);
    // Lines are counted from 1, so the body's line is 4; the test relies on a syntax error being
    // stored in getErrors rather than thrown by load.
    assertEquals(4, error.getLine());
  }

  @Test
  void warnsOnAnUnresolvedMigrationMarker() throws IOException {
    // Only the first string has the marker; the second is there to show that a plain string raises
    // no issue.
    XtextResource resource = parse("%dw 1.0\n%output application/json\n---\n{a: \">>>>flowVars.x<<<<\", b: \"ok\"}\n");

    // CheckMode.ALL runs every check category, and NullImpl never cancels the run.
    List<Issue> issues = INJECTOR.getInstance(IResourceValidator.class)
        .validate(resource, CheckMode.ALL, CancelIndicator.NullImpl);

    // Exactly one issue is expected, so a warning on the plain string or a second report on the
    // marked one would fail here.
    assertEquals(1, issues.size(), issues.toString());
    assertEquals("Migration problem not resolved.", issues.get(0).getMessage());
    assertEquals(4, issues.get(0).getLineNumber());
  }

  @Test
  void quotesANameThatTheLexerReadsAsAKeyword() {
    // A bare keyword gets quoted, and so does a name containing a space.
    assertEquals("\"type\"", DFLModelHelper.quoteIfNecessary("type"));
    assertEquals("\"first name\"", DFLModelHelper.quoteIfNecessary("first name"));
    // Starting with a keyword is not enough to need quotes; the whole name must match.
    assertEquals("typeName", DFLModelHelper.quoteIfNecessary("typeName"));
  }

  @Test
  void readsSelectorsAsTheModelNamesThem() throws IOException {
    // The script has no header, so the body alone is enough for a valid document.
    Document document = (Document) parse("payload.@id").getContents().get(0);
    DotSelector selector = (DotSelector) DFLModelHelper.getBodyContentExpression(document).get();
    // The selector's type holds the whole operator text, the dot together with the at sign.
    assertEquals(".@", selector.getType());
  }

  private static XtextResource parse(String text) throws IOException {
    // A fresh resource set for each call, so resources parsed in one test never see those of
    // another.
    XtextResourceSet resourceSet = INJECTOR.getInstance(XtextResourceSet.class);
    // The resource comes from the injector's resource factory, so the URI's extension plays no
    // part in choosing the language.
    XtextResource resource = (XtextResource) INJECTOR.getInstance(IResourceFactory.class)
        .createResource(URI.createURI("test.dwl"));
    resourceSet.getResources().add(resource);
    // The text is encoded as UTF-8 and loaded with no options; syntax problems end up in
    // getErrors, and only I/O failures throw.
    resource.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
    return resource;
  }
}
