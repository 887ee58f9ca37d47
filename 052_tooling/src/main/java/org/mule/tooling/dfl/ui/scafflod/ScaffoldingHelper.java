/*
 * Builds and edits DFL script models through DFLFactory. It converts plain Java values to and from
 * literal nodes, serializes models to text and parses text back. The buildBody, buildHeader,
 * buildContent and buildHeaderSeparator methods reuse a node that already exists and create it
 * only when it is missing, so callers can call them repeatedly on the same document. Serialization
 * takes the ISerializer from the DFL injector and first attaches a detached object to a temporary
 * resource. Parsing loads text into the project's resource set and returns the body's content
 * expression. Namespace helpers look up declarations by URI before adding one and choose prefixes
 * that do not collide; other helpers quote identifiers and build dotted paths from tree nodes.
 */
package org.mule.tooling.dfl.ui.scafflod;

import com.google.common.collect.Lists;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.ui.resource.XtextResourceSetProvider;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.DoBlock;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.LiteralValue;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VersionDirective;
import org.mule.tooling.dfl.ui.contentassist.operators.DFLOperatorFactory;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.SilentRunner;

public class ScaffoldingHelper {

  /**
   * Operator names, read once when the class loads; isKeyword checks against them so a field named
   * like an operator is reported as needing quotes.
   */
  private static List<String> KEYWORDS = DFLOperatorFactory.getOperatorsName();

  /**
   * Creates the Options container on first use, then appends a new element to it. The value goes
   * through toLiteralExpression, so only String, Boolean, Integer, Long and BigDecimal are
   * accepted.
   */
  public static OptionElement addOption(OutputDirective output, String name, Object value) {
    if (output.getOptions() == null) {
      output.setOptions(DFLFactory.eINSTANCE.createOptions());
    }

    OptionElement createOptionElement = DFLFactory.eINSTANCE.createOptionElement();
    output.getOptions().getOptions().add(createOptionElement);
    createOptionElement.setName(name);
    LiteralValue literalValue = toLiteralExpression(value);
    createOptionElement.setValue(literalValue);

    return createOptionElement;
  }

  /**
   * Strings are wrapped in double quotes as they are, so abc is stored as "abc". Integer and Long
   * are widened to long and then wrapped in BigDecimal. A BigDecimal is stored unchanged, even one
   * with a fraction such as 1.5, in an IntegerLiteral. Null and every other type, such as Double,
   * reach the exception.
   */
  public static LiteralValue toLiteralExpression(Object value) {
    if (value instanceof String) {
      QuotedStringLiteral quotedStringLiteral = DFLFactory.eINSTANCE.createQuotedStringLiteral();
      quotedStringLiteral.setValue("\"" + (String) value + "\"");
      return quotedStringLiteral;
    }

    if (value instanceof Boolean) {
      BooleanLiteral booleanLiteral = DFLFactory.eINSTANCE.createBooleanLiteral();
      booleanLiteral.setValue((Boolean) value);
      return booleanLiteral;
    }

    if (value instanceof Integer || value instanceof Long) {
      IntegerLiteral integer = DFLFactory.eINSTANCE.createIntegerLiteral();
      integer.setValue(BigDecimal.valueOf(((Number) value).longValue()));
      return integer;
    }

    if (value instanceof BigDecimal) {
      IntegerLiteral integer = DFLFactory.eINSTANCE.createIntegerLiteral();
      integer.setValue((BigDecimal) value);
      return integer;
    }

    throw new InvalidParameterException("Value " + value + " is not supported as literal");
  }


  /**
   * Expects the document to have a body and content. A script whose content has no expression
   * serializes to an empty string instead of a header-only script.
   */
  public static String toString(Document scaffoldNew) {
    Content content = scaffoldNew.getBody().getContent();
    if (content.getElement() == null) {
      return "";
    }

    return eObjectToString(scaffoldNew);

  }

  /**
   * Takes the serializer from the injector registered for the DFL language, so the text follows
   * that grammar's formatting.
   */
  public static String eObjectToString(EObject obj) {
    Injector injector = DflActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL");
    ISerializer serializer = injector.getInstance(ISerializer.class);
    Resource resource = null;
    try {
      // Serialization needs the object to be attached to a resource, so a temporary one is used
      if (obj.eResource() == null) {
        XtextResourceSet xtextResourceSet = injector.getInstance(XtextResourceSet.class);
        URI dflUri = URI.createFileURI("scaffold.dwl");
        resource = xtextResourceSet.createResource(dflUri);
        resource.getContents().clear();
        // Clearing first leaves the detached object as the only root of the temporary resource.
        resource.getContents().add((EObject) obj);
      }
      return serializer.serialize(obj);
    } finally {
      // The resource is only non-null when it was created here, so a caller's own resource is
      // never deleted; an IOException during cleanup is ignored.
      if (resource != null) {
        try {
          resource.delete(null);
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }


  /**
   * Uses the project's resource set, so references in the text resolve against the project, and
   * OPTION_RESOLVE_ALL resolves them all during load. The text is encoded with the default Mule
   * charset before loading, and the load runs through SilentRunner.
   */
  public static Optional<Expression> fromString(String scaffoldNew, IProject project) {
    Injector injector = DflActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL");
    XtextResourceSetProvider xtextResourceSetProvider = injector.getInstance(XtextResourceSetProvider.class);
    XtextResourceSet xtextResourceSet = (XtextResourceSet) xtextResourceSetProvider.get(project);
    xtextResourceSet.addLoadOption(XtextResource.OPTION_RESOLVE_ALL, Boolean.TRUE);
    Resource resource = xtextResourceSet.createResource(URI.createFileURI("scaffold.dwl"));
    SilentRunner.run(() -> resource.load(new ByteArrayInputStream(scaffoldNew.getBytes(IMuleResources.DEFAULT_CHARSET)), null));
    if (!resource.getContents().isEmpty()) {
      // The first root is taken to be a Document, and only its content expression is returned; the
      // parsed header is dropped.
      return Optional.of(((Document) resource.getContents().get(0)).getBody().getContent().getElement());
    } else {
      return Optional.empty();
    }
  }

  /**
   * Produces a script with a header holding the "%dw 2.0" version directive, the "---" separator
   * that buildHeader adds with a new header, and an empty content node.
   */
  public static Document buildDocument() {
    Document document = DFLFactory.eINSTANCE.createDocument();
    Body body = buildBody(document);
    Header header = buildHeader(body);
    buildVersionDirective(header);

    buildContent(body);


    return document;
  }

  /**
   * Because buildBody, buildContent and buildHeader return the nodes buildDocument already made,
   * nothing is duplicated. The content becomes an empty object literal, and the output mime type
   * is the first one of the module matched to the payload type.
   */
  public static Document buildEmptyDocument(MetadataType payloadType) {
    Document document = buildDocument();
    Body body = buildBody(document);
    Content content = buildContent(body);
    Expression mapping = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
    content.setElement(mapping);
    Header header = buildHeader(body);
    buildOutputDirective(header, WeaveUIModuleManager.getModuleByMetaDataModel(payloadType));
    return document;
  }

  /**
   * True only when the content is an object literal whose pattern is an ObjectElements list with
   * no entries; a missing content or any other expression gives false.
   */
  public static boolean isEmptyDocument(Document document) {
    Optional<EObject> bodyContentExpression = DFLModelHelper.getBodyContentExpression(document);
    if (bodyContentExpression.isPresent()) {
      EObject eObject = bodyContentExpression.get();
      if (eObject instanceof MultipleKeyValuePairObj) {
        MultipleKeyValuePairObj obj = (MultipleKeyValuePairObj) eObject;
        ObjectPattern pattern = obj.getPattern();
        if (pattern instanceof ObjectElements) {
          return ((ObjectElements) pattern).getObjectElements().isEmpty();
        }
      }
    }
    return false;
  }

  public static Body buildBody(Document document) {
    Body body = document.getBody();
    if (body == null) {
      body = DFLFactory.eINSTANCE.createBody();
      document.setBody(body);
    }
    return body;
  }

  /**
   * The separator is created only together with a new header. A body that has a header but no
   * separator is handled by buildHeaderSeparator, which addDirective calls.
   */
  public static Header buildHeader(Body body) {
    Header header = body.getHeader();
    if (header == null) {
      header = DFLFactory.eINSTANCE.createHeader();
      body.setHeader(header);
      HeaderSeparator headerSeparator = DFLFactory.eINSTANCE.createHeaderSeparator();
      headerSeparator.setSeparator("---");
      body.setSeparator(headerSeparator);
    }
    return header;
  }

  /**
   * Ensures that body, header and separator all exist before and after appending, so the result
   * serializes as a valid header section.
   */
  public static void addDirective(Document document, Directive directive) {
    Body body = buildBody(document);
    Header header = buildHeader(body);
    header.getDirectives().add(directive);
    buildHeaderSeparator(body);
  }

  /**
   * Uses the module's first mime type, so the module must list at least one.
   */
  public static OutputDirective buildOutputDirective(Header header, IWeaveUIModule metadataType) {
    return buildOutputDirective(header, (String) metadataType.getMimeTypes().get(0));
  }

  /**
   * Reuses the existing output directive if there is one, so calling this again only changes the
   * mime type. The contains check keeps a reused directive from being added a second time.
   */
  public static OutputDirective buildOutputDirective(Header header, String mimetype) {
    OutputDirective outputDirective = findOutputDirective(header);
    outputDirective.setMimeType(mimetype);
    if (!header.getDirectives().contains(outputDirective)) {
      header.getDirectives().add(outputDirective);
    }
    return outputDirective;
  }

  /**
   * Always appends a new directive; declaring the same input name twice adds two directives.
   */
  public static InputDirective buildInputDirective(Header header, String name, IWeaveUIModule metadataType) {
    InputDirective result = DFLFactory.eINSTANCE.createInputDirective();
    result.setName(name);
    result.setMimeType((String) metadataType.getMimeTypes().get(0));
    header.getDirectives().add(result);
    return result;
  }

  public static VersionDirective buildVersionDirective(Header header) {
    VersionDirective result = DFLFactory.eINSTANCE.createVersionDirective();
    result.setVersion("%dw 2.0");
    header.getDirectives().add(result);
    return result;
  }

  /**
   * When the URI is already declared, the existing directive is returned unchanged and the
   * requested prefix is ignored; the header is used only when a new directive is added.
   */
  public static NamespaceDirective buildNamespaceDirective(Document document, Header header, String prefix, String value) {
    Optional<NamespaceDirective> namespace = DFLModelHelper.getNamespaceDeclarationByUri(document, value);
    if (namespace.isPresent()) {
      return namespace.get();
    } else {
      NamespaceDirective result = DFLFactory.eINSTANCE.createNamespaceDirective();
      result.setName(prefix);
      result.setValue(value);

      header.getDirectives().add(result);
      return result;
    }
  }

  public static NamespaceDirective buildNamespaceDirective(Document document, String value) {
    Optional<NamespaceDirective> namespace = DFLModelHelper.getNamespaceDeclarationByUri(document, value);
    if (namespace.isPresent()) {
      return namespace.get();
    } else {
      NamespaceDirective result = DFLFactory.eINSTANCE.createNamespaceDirective();
      // Find the first free "ns<n>" prefix
      int index = 0;
      // Tries ns0, ns1 and so on until a prefix is unused; with ns0 and ns1 taken, the new prefix
      // is ns2.
      for (; DFLModelHelper.getNamespaceDeclarationByPrefix(document, "ns" + index).isPresent();) {
        index++;
      }
      result.setName("ns" + index);
      result.setValue(value);
      // Creates the body and header if needed, so this overload also works on a bare document.
      buildHeader(buildBody(document)).getDirectives().add(result);
      return result;
    }
  }

  /**
   * The value always becomes a double-quoted string literal, so only string constants can be
   * declared this way.
   */
  public static VariableDirective buildConstDirective(Header header, String name, String value) {
    VariableDirective result = DFLFactory.eINSTANCE.createVariableDirective();
    result.setName(name);

    QuotedStringLiteral constValue = DFLFactory.eINSTANCE.createQuotedStringLiteral();
    constValue.setValue("\"" + value + "\"");
    result.setExpression(constValue);

    header.getDirectives().add(result);
    return result;
  }

  public static void buildHeaderSeparator(Body body) {
    HeaderSeparator separator = body.getSeparator();
    if (separator == null) {
      separator = DFLFactory.eINSTANCE.createHeaderSeparator();
      separator.setSeparator("---");
      body.setSeparator(separator);
    }
  }

  public static Content buildContent(Body body) {
    Content content = body.getContent();
    if (content == null) {
      content = DFLFactory.eINSTANCE.createContent();
      body.setContent(content);
    }
    return content;
  }

  /**
   * Returns its argument unchanged.
   */
  public static Content buildContent(Content content) {
    return content;
  }

  /**
   * A QName with an empty namespace URI is returned unchanged. Otherwise the prefix comes from an
   * existing declaration of that URI. If there is none, the QName's own prefix is used, or ns0
   * when it has none, and it is renamed through verifyName when another URI already uses it. The
   * namespace directive is then added and a QName with the chosen prefix is returned.
   */
  public static QName defineNamespace(Document document, QName qName) {
    if (StringUtils.isNotEmpty(qName.getNamespaceURI())) {
      String localPart = qName.getLocalPart();
      String prefix = StringUtils.isEmpty(qName.getPrefix()) ? "ns0" : qName.getPrefix();
      String namespaceUri = qName.getNamespaceURI();

      Optional<NamespaceDirective> namespaceDeclaration = DFLModelHelper.getNamespaceDeclarationByUri(document, namespaceUri);
      if (namespaceDeclaration.isPresent()) {
        prefix = namespaceDeclaration.get().getName();
      } else {
        // Zero chances to have collision by uri, try by prefix.
        namespaceDeclaration = DFLModelHelper.getNamespaceDeclarationByPrefix(document, prefix);
        if (namespaceDeclaration.isPresent() && !namespaceDeclaration.get().getValue().equals(namespaceUri)) {
          // If not the same namespace uri and the prefix exists, find a different name
          List<NamespaceDirective> namespaceDirectives = DFLModelHelper.getNamespaceDirectives(document);
          List<String> existingNames = Lists.newArrayList();
          for (NamespaceDirective namespaceDirective : namespaceDirectives) {
            existingNames.add(namespaceDirective.getName());
          }
          prefix = DFLModelHelper.verifyName(existingNames, prefix);
        }
      }
      // When the URI was found, this finds the same declaration again and adds nothing.
      buildNamespaceDirective(document, buildHeader(buildBody(document)), prefix, namespaceUri);
      qName = new QName(namespaceUri, localPart, prefix);
    }
    return qName;
  }

  /**
   * Inserts the text right after the first "---"; for "a\n---\nb" the separator starts at offset
   * 2, so the comment goes in at offset 5, before the newline.
   */
  public static String insertHeaderComment(String content, String comment) {
    int headerSeparatorLocation = content.indexOf("---");
    StringBuilder scriptBuilder = new StringBuilder(content);
    scriptBuilder.insert(headerSeparatorLocation + "---".length(), comment);
    return scriptBuilder.toString();
  }

  /**
   * Relies on DFLModelHelper.requiresQuotes, not the local method below. A matching name is
   * wrapped in single quotes with its double quotes escaped, so a"b becomes 'a\"b'.
   */
  public static String adjustWithQuotes(String str) {
    if (DFLModelHelper.requiresQuotes(str)) {
      return "'" + str.replace("\"", "\\\"") + "'";
    } else {
      return str;
    }
  }

  /**
   * A name needs quoting if it contains any listed punctuation or a space, is all digits, starts
   * with - or _, or is an operator name; "first name" and "123" need quotes, "name" does not.
   */
  public static boolean requiresQuotes(String str) {
    String requireQuotes = "`~!$%^&*()+=[]\\{}|;:,./<>? \"#";
    if (StringUtils.containsAny(str, requireQuotes.toCharArray()) || StringUtils.isNumeric(str) || str.startsWith("-")
        || str.startsWith("_") || isKeyword(str)) {
      return true;
    }
    return false;
  }

  private static boolean isKeyword(String str) {
    return KEYWORDS.contains(str);
  }

  /**
   * Walks up to the root and joins the segments with dots. The root uses the local toQName, and
   * every other node uses its model, which must be an ObjectFieldType. A QName that has a
   * namespace prints in Java's {uri}local form.
   */
  public static String toCanonicalPath(GraphicalTreeNode<?> node) {
    if (node != null) {
      boolean hasParent = node.getParent() != null;
      return hasParent ? toCanonicalPath(node.getParent()) + "." + MetadataTypeHelper.toQName((ObjectFieldType) node.getModel())
          : toQName(node).toString();
    }
    return "";
  }

  /**
   * The loop keeps the last output directive in the header. When there is none, a new detached
   * directive is returned, and the caller must add it.
   */
  private static OutputDirective findOutputDirective(Header header) {
    OutputDirective outputDirective = null;
    EList<Directive> directives = header.getDirectives();
    for (Directive directive : directives) {
      if (directive instanceof OutputDirective) {
        outputDirective = (OutputDirective) directive;
      }
    }
    return outputDirective != null ? outputDirective : DFLFactory.eINSTANCE.createOutputDirective();
  }

  /**
   * Starts from the node id, or from the label when there is no id. An XML object with exactly one
   * field is treated as a wrapper, and that field's key name, which can carry a namespace, is used
   * instead.
   */
  private static QName toQName(GraphicalTreeNode<?> node) {
    QName qName = new QName(node.getId() != null ? node.getId() : node.getLabel());
    Object metadataType = node.getModel();
    if (metadataType instanceof ObjectType && MetadataFormat.XML.equals(((ObjectType) metadataType).getMetadataFormat())
        && ((ObjectType) metadataType).getFields().size() == 1) {
      ObjectType objectType = (ObjectType) metadataType;
      qName = ((ObjectFieldType) objectType.getFields().iterator().next()).getKey().getName();
    }
    return qName;
  }

  /**
   * Removes every double quote, not only the outer pair, so "a\"b" comes back as ab. Integer
   * literals come back as BigDecimal, so an Integer 5 passed through toLiteralExpression returns
   * as BigDecimal 5.
   */
  public static Object fromLiteralExpression(LiteralValue literalValue) {
    if (literalValue instanceof QuotedStringLiteral) {
      return ((QuotedStringLiteral) literalValue).getValue().replace("\"", "");
    }
    if (literalValue instanceof BooleanLiteral) {
      return ((BooleanLiteral) literalValue).isValue();
    }
    if (literalValue instanceof IntegerLiteral) {
      return ((IntegerLiteral) literalValue).getValue();
    }
    throw new InvalidParameterException("LiteralValue not supported");
  }

  /**
   * Replaces the directive's options completely instead of merging them, and an empty map sets
   * them to null, which removes all options. Options are added in the map's iteration order.
   */
  public static void addOptions(OutputDirective outputDirective, Map<String, Object> valuesForOptions) {
    Options options = DFLFactory.eINSTANCE.createOptions();
    for (Map.Entry<String, Object> option : valuesForOptions.entrySet()) {
      options.getOptions().add(createOption(option));
    }
    outputDirective.setOptions(valuesForOptions.isEmpty() ? null : options);
  }

  public static OptionElement createOption(Map.Entry<String, Object> option) {
    OptionElement optionElement = DFLFactory.eINSTANCE.createOptionElement();
    optionElement.setName(option.getKey());
    optionElement.setValue(ScaffoldingHelper.toLiteralExpression(option.getValue()));
    return optionElement;
  }

  /**
   * Builds one text block from the document's imports and, for a do block, its header directives,
   * each serialized and trimmed on its own line. The assignment expression comes after a "---"
   * line, but only when some directive was written. For one import and a do block declaring var x,
   * the result is the import line, the var line, "---", then the do block's inner expression.
   */
  public static String toExpressionAssignmentString(Document document, Expression value) {
    Expression assignment = value;
    StringBuilder stringBuilder = new StringBuilder();
    List<ImportDirective> importDirectives = DFLModelHelper.getImportDirectives(document);
    if (importDirectives != null && !importDirectives.isEmpty()) {
      for (ImportDirective importDirective : importDirectives) {
        if (stringBuilder.length() > 0)
          stringBuilder.append("\n");
        stringBuilder.append(ScaffoldingHelper.eObjectToString(importDirective).trim());
      }
    }
    if (assignment instanceof DoBlock) {
      Body doBlockBody = ((DoBlock) assignment).getBody();
      // Assumes the do block has a header; its directives are serialized while still attached, so
      // eObjectToString makes no temporary resource for them.
      EList<Directive> directives = doBlockBody.getHeader().getDirectives();
      for (Directive directive : directives) {
        if (stringBuilder.length() > 0)
          stringBuilder.append("\n");
        stringBuilder.append(ScaffoldingHelper.eObjectToString(directive).trim());
      }
      // Only the do block's inner expression is written below the separator, because its
      // directives have already been written above it.
      assignment = doBlockBody.getContent().getElement();
    }

    if (stringBuilder.length() > 0) {
      stringBuilder.append("\n");
      stringBuilder.append("---").append("\n");
    }
    stringBuilder.append(ScaffoldingHelper.eObjectToString(assignment).trim());
    return stringBuilder.toString();
  }

}
