/*
 * Acts as the root of the resolver chain for scripts evaluated against a Mule event's metadata,
 * and handles the first node of an expression. Literals set this resolver's own type directly. The
 * identifiers vars, payload, server and message choose a next resolver for the steps that follow:
 * variables, payload fields, server properties, or this same resolver again. Method calls are
 * handed to a resolver from MethodCallMetadataManager together with the type set so far. Inline
 * lists and maps are typed by recursively resolving their elements with a fresh
 * MetadataEventScriptResolver over the same event. The type starts as undefined and keeps whatever
 * was set last.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.api.utils.MetadataToBuilder;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ASTNodeVisitor;
import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CollectionAccessNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CommentNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.KeywordNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MapEntryNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.NumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ScriptNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.UnaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;

public class RootMetadataEventScriptResolver implements ASTNodeVisitor, IMetaDataScriptResolver {

  /**
   * Compared with equals against identifier text, so these keywords match case-sensitively:
   * TRUE_LITERAL and FALSE_LITERAL are Boolean's own "true" and "false".
   */
  private static final String NULL_LITERAL = "null";
  private static final String TRUE_LITERAL = Boolean.TRUE.toString();
  private static final String FALSE_LITERAL = Boolean.FALSE.toString();

  private IMuleProject muleProject;
  private MetadataEvent metadataEvent;
  private MetadataType metadataType;
  private IMetaDataScriptResolver next;
  /**
   * Maps each property name accepted after server to the Java type that property resolves to; it
   * is handed to the FieldMetaDataScriptResolver chosen for server.
   */
  private Map<String, FieldMetaDataScriptResolver.FieldType> serverFields;

  public RootMetadataEventScriptResolver(MetadataEvent metadataEvent, IMuleProject muleProject) {
    this.metadataEvent = metadataEvent;
    this.muleProject = muleProject;
    this.metadataType = MetadataFactory.undefined();
    // Must run after muleProject is assigned, because the dateTime entry captures the project.
    loadServerFields();
  }

  private void loadServerFields() {
    serverFields = new HashMap<>();
    serverFields.put("fileSeparator", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("host", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("ip", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("locale", new FieldMetaDataScriptResolver.StaticFieldType(Locale.class));
    serverFields.put("javaVersion", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("javaVendor", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("osName", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("osArch", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("osVersion", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("systemProperties", new FieldMetaDataScriptResolver.StaticFieldType(Map.class));
    serverFields.put("timeZone", new FieldMetaDataScriptResolver.StaticFieldType(TimeZone.class));
    serverFields.put("userName", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("userHome", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    serverFields.put("userDir", new FieldMetaDataScriptResolver.StaticFieldType(String.class));
    // Unlike the other entries, this type is given as a class name plus the project rather than as
    // a Class.
    serverFields.put("dateTime",
                     new FieldMetaDataScriptResolver.LazyFieldType("org.mule.runtime.core.internal.el.datetime.DateTime", muleProject));
  }

  @Override
  public void visitStringLiteral(StringLiteralNode expression) {
    this.metadataType = MetadataFactory.STRING_TYPE;
  }

  @Override
  public void visitStatement(StatementNode statementNode) {}

  @Override
  public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {}

  @Override
  public void visitScriptExpression(ScriptNode expression) {}

  @Override
  public void visitMapEntry(MapEntryNode mapEntryNode) {}

  @Override
  public void visitOperator(BinaryOperatorNode expression) {}

  @Override
  public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
    this.metadataType = MetadataFactory.NUMBER_TYPE;
  }

  @Override
  public void visitMethodCall(MethodCallNode expression) {
    Optional<IMethodCallMetadataResolver> maybeResolver = MethodCallMetadataManager.getInstance().getResolver(expression);
    // If no resolver is registered for this call, the type stays unchanged. Otherwise the
    // registered resolver receives the type set so far, for example STRING_TYPE after a string
    // literal.
    this.metadataType = maybeResolver.map(r -> r.resolve(expression, muleProject, this.metadataType)).orElse(this.metadataType);
  }

  @Override
  public void visitKeyword(KeywordNode keywordExpression) {}

  @Override
  public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode) {}

  @Override
  public void visitIdentifier(IdentifierNode expression) {
    String content = expression.getContent();
    // vars and payload match case-sensitively, while server and message use equalsIgnoreCase, so
    // "Server" also matches. Any other identifier leaves both the type and next unchanged.
    if ("vars".equals(content)) {
      this.next = new VariablesScriptResolver(metadataEvent.getVariables(), muleProject);
    } else if ("payload".equals(content)) {
      this.next = new FieldAccessScriptResolver(metadataEvent.getPayload(), muleProject);
    } else if (TRUE_LITERAL.equals(content) || FALSE_LITERAL.equals(content)) {
      this.metadataType = MetadataFactory.BOOLEAN_TYPE;
    } else if (NULL_LITERAL.equals(content)) {
      this.metadataType = MetadataFactory.NULL_TYPE;
    } else if ("server".equalsIgnoreCase(content)) {
      this.next = new FieldMetaDataScriptResolver(serverFields);
    } else if ("message".equalsIgnoreCase(content)) {
      // next points back at this instance, so the step after message (for example payload in
      // message.payload) is handled by this method again and sets the real next resolver.
      this.next = this;
    }
  }

  @Override
  public void visitComment(CommentNode commentExpression) {}

  @Override
  public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {}

  @Override
  public MetadataType getMetadataType() {
    return this.metadataType;
  }

  @Override
  public IMetaDataScriptResolver getNextResolver() {
    return this.next;
  }

  @Override
  public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
    // Any type other than LIST is treated as a map and becomes an object type with id
    // "UserDefined". Only entries whose key is a string literal become fields, each valued by
    // resolving its right-hand node against the same event. Entries with a non-string key, or
    // whose value resolves to null, add no field at all.
    if (inlineCollectionNode.getType() != InlineCollectionNode.Type.LIST) {
      ObjectTypeBuilder builder = MetadataFactory.newBuilder().objectType();
      builder.id("UserDefined");
      LinkedList<IASTNode> children = inlineCollectionNode.getChildren();
      for (MapEntryNode mapEntryNode : CoreUtils.filterByType(children, MapEntryNode.class)) {
        IASTNode left = mapEntryNode.getLeft();
        if (left instanceof StringLiteralNode) {
          StringLiteralNode leftString = (StringLiteralNode) left;
          IASTNode right = mapEntryNode.getRight();
          MetadataType resolve = new MetadataEventScriptResolver(muleProject).resolve(metadataEvent, right);

          if (resolve != null) {
            // MetadataToBuilder copies the resolved type into the value builder of the field named
            // by the key.
            resolve.accept(new MetadataToBuilder(builder.addField().key(leftString.getContent()).value()));
          }
        }
      }
      this.metadataType = builder.build();
      return;
    }

    // The element type comes from the first child only; for example [1, 'a'] becomes an array of
    // number. An empty list, or a first element that resolves to null, gives an array of
    // undefined.
    MetadataType listMetadataType = MetadataFactory.undefined();
    LinkedList<IASTNode> children = inlineCollectionNode.getChildren();
    if (!children.isEmpty()) {
      MetadataType model = new MetadataEventScriptResolver(muleProject).resolve(metadataEvent, children.get(0));
      if (model != null) {
        listMetadataType = model;
      }
    }
    // The array takes its metadata format from its element type.
    BaseTypeBuilder builder = new BaseTypeBuilder(listMetadataType.getMetadataFormat());
    builder.arrayType().of(listMetadataType);
    this.metadataType = builder.build();
  }

}
