/*
 * Works out the metadata model for the first part of a parsed script expression by visiting its
 * tree nodes. A visit either sets metaDataModel directly (method calls, null, inline collections)
 * or sets next to a follow-up resolver for the rest of the chain (scope variables, payload,
 * server, literals). Callers read getMetaDataModel and getNextResolver after visiting. The
 * instance keeps its state across visits, so a later visit overwrites what an earlier one set. The
 * server field table is filled once, during construction.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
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
import org.mule.tooling.ui.modules.core.metadata.resolver.script.FieldMetaDataScriptResolver.FieldType;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.FieldMetaDataScriptResolver.LazyFieldType;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.FieldMetaDataScriptResolver.StaticFieldType;

public class RootMetaDataScriptResolver implements ASTNodeVisitor, IMetaDataScriptResolver {

	private static final String NULL_LITERAL = "null";
	private static final String FALSE_BOOLEAN_LITERAL = "false";
	private static final String TRUE_BOOLEAN_LITERAL = "true";

	/**
	 * Message metadata that the identifier and collection visits read from: properties by scope,
	 * and the payload.
	 */
	private MetaData metaData;
	/**
	 * Resolver for the next segment of the expression; null until an identifier or literal selects
	 * one.
	 */
	private IMetaDataScriptResolver next;
	/**
	 * Model produced by this resolver itself, as opposed to the one reached through next.
	 */
	private MetaDataModel metaDataModel;
	/**
	 * Field names reachable after "server", mapped to their types; built by loadServerFields.
	 */
	private Map<String, FieldType> serverFields;
	private IMuleProject muleProject;

	/**
	 * The model starts as unknown so that getMetaDataModel never returns null, even when no
	 * visited node sets a model.
	 */
	public RootMetaDataScriptResolver(MetaData metaData, IMuleProject muleProject) {
		this.metaData = metaData;
		this.muleProject = muleProject;
		this.metaDataModel = new DefaultUnknownMetaDataModel();
		loadServerFields();
	}

	/**
	 * The map is rebuilt on each call, and the constructor calls this only once. muleProject must
	 * already be assigned because the dateTime entry captures it.
	 */
	private void loadServerFields() {
		serverFields = new HashMap<>();
		serverFields.put("fileSeparator", new StaticFieldType(String.class));
		serverFields.put("host", new StaticFieldType(String.class));
		serverFields.put("ip", new StaticFieldType(String.class));
		serverFields.put("locale", new StaticFieldType(Locale.class));
		serverFields.put("javaVersion", new StaticFieldType(String.class));
		serverFields.put("javaVendor", new StaticFieldType(String.class));
		serverFields.put("osName", new StaticFieldType(String.class));
		serverFields.put("osArch", new StaticFieldType(String.class));
		serverFields.put("osVersion", new StaticFieldType(String.class));
		serverFields.put("systemProperties", new StaticFieldType(Map.class));
		serverFields.put("timeZone", new StaticFieldType(TimeZone.class));
		serverFields.put("userName", new StaticFieldType(String.class));
		serverFields.put("userHome", new StaticFieldType(String.class));
		serverFields.put("userDir", new StaticFieldType(String.class));
		// dateTime is given as a class name plus the project, not as a loaded Class, so the type
		// is looked up later through the project's classpath.
		serverFields.put("dateTime", new LazyFieldType("org.mule.el.datetime.DateTime", muleProject));
	}

	@Override
	public void visitStringLiteral(StringLiteralNode expression) {
		// A string literal does not change metaDataModel here; it hands further resolution to an
		// object resolver typed as String, with a STRING simple model.
		next = new ObjectMetaDataScriptResolver(String.class, new DefaultSimpleMetaDataModel(DataType.STRING));
	}

	@Override
	public void visitStatement(StatementNode statementNode) {

	}

	@Override
	public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {

	}

	@Override
	public void visitScriptExpression(ScriptNode expression) {
		// nothing
	}

	@Override
	public void visitMapEntry(MapEntryNode mapEntryNode) {

	}

	@Override
	public void visitOperator(BinaryOperatorNode operator) {
		// nothing for now
	}

	@Override
	public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
		// Every number literal is treated as Double, so both 1 and 1.5 get a DOUBLE simple model.
		next = new ObjectMetaDataScriptResolver(Double.class, new DefaultSimpleMetaDataModel(DataType.DOUBLE));
	}

	@Override
	public void visitMethodCall(MethodCallNode expression) {
		// Looks up, in the shared manager, a resolver that matches this call. When none matches,
		// metaDataModel keeps its previous value (unknown after construction) and next is left
		// unchanged.
		Optional<IMethodCallMetadataResolver> methodCallMetadataResolver = MethodCallMetadataManager.getInstance()
				.getResolver(expression);

		if (methodCallMetadataResolver.isPresent()) {
			metaDataModel = methodCallMetadataResolver.get().resolve(expression, muleProject, metaData);
		}
	}

	@Override
	public void visitKeyword(KeywordNode keywordExpression) {
		// nothing for now

	}

	@Override
	public void visitUnaryOperator(UnaryOperatorNode operator) {

	}

	@Override
	public void visitIdentifier(IdentifierNode expression) {

		// Scope names and payload are matched case-sensitively, while server and message ignore
		// case, so "Server" matches but "Payload" does not. An identifier that matches no branch
		// leaves both next and metaDataModel as they were.
		String content = expression.getContent();
		if ("flowVars".equals(content)) {
			// Each scope branch reads the property map from metaData at the moment of the visit,
			// not when the resolver is constructed.
			next = new PropertyMetaDataScriptResolver(metaData.getProperties(MetaDataPropertyScope.FLOW).toMap(), muleProject);
		} else if ("sessionVars".equals(content)) {
			next = new PropertyMetaDataScriptResolver(metaData.getProperties(MetaDataPropertyScope.SESSION).toMap(), muleProject);
		} else if ("outboundProperties".equals(content)) {
			next = new PropertyMetaDataScriptResolver(metaData.getProperties(MetaDataPropertyScope.OUTBOUND).toMap(), muleProject);
		} else if ("inboundProperties".equals(content)) {
			next = new PropertyMetaDataScriptResolver(metaData.getProperties(MetaDataPropertyScope.INBOUND).toMap(), muleProject);
		} else if ("payload".equals(content)) {
			next = new FieldAccessScriptResolver(metaData.getPayload(), muleProject);
		} else if (TRUE_BOOLEAN_LITERAL.equals(content) || FALSE_BOOLEAN_LITERAL.equals(content)) {
			next = new ObjectMetaDataScriptResolver(Boolean.class, new DefaultSimpleMetaDataModel(DataType.BOOLEAN));
		} else if (NULL_LITERAL.equals(content)) {
			// null only resets the model to unknown and leaves next unchanged.
			metaDataModel = new DefaultUnknownMetaDataModel();
		} else if ("server".equalsIgnoreCase(content)) {
			next = new FieldMetaDataScriptResolver(serverFields);
		} else if ("message".equalsIgnoreCase(content)) {
			// For message the next step is this same resolver, so the segment after it, as in
			// message.payload, is resolved by these same identifier rules.
			next = this;
		}

	}

	@Override
	public void visitComment(CommentNode commentExpression) {
		// Comments are not processed
	}

	@Override
	public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {
		// nothing
	}

	@Override
	public MetaDataModel getMetaDataModel() {
		return metaDataModel;
	}

	@Override
	public IMetaDataScriptResolver getNextResolver() {
		return next;
	}

	@Override
	public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
		// Every collection type other than LIST is built as a map model named "UserDefined".
		if (inlineCollectionNode.getType() != InlineCollectionNode.Type.LIST) {
			List<MetaDataField> fields = new ArrayList<MetaDataField>();
			DefaultDefinedMapMetaDataModel result = new DefaultDefinedMapMetaDataModel(fields, "UserDefined");
			LinkedList<IASTNode> children = inlineCollectionNode.getChildren();
			// Only MapEntry children are considered. Entries whose key is not a string literal are
			// skipped, and an entry whose value resolves to null is left out.
			List<MapEntryNode> mapEntryNodes = CoreUtils.filterByType(children, MapEntryNode.class);
			for (MapEntryNode mapEntryNode : mapEntryNodes) {
				IASTNode left = mapEntryNode.getLeft();
				if (left instanceof StringLiteralNode) {
					StringLiteralNode leftString = (StringLiteralNode) left;
					IASTNode right = mapEntryNode.getRight();
					// Each value is resolved by a fresh MetaDataModelScriptResolver against the
					// same metaData, so values that are nested collections are resolved through
					// that resolver.
					MetaDataModel resolve = new MetaDataModelScriptResolver(muleProject).resolve(metaData, right);
					if (resolve != null) {
						fields.add(new DefaultMetaDataField(leftString.getContent(), resolve));
					}
				}
			}
			metaDataModel = result;
		} else {
			// The element type falls back to unknown, so the empty list [] gives a list of
			// unknown.
			MetaDataModel listTypeMetaDataModel = new DefaultUnknownMetaDataModel();
			LinkedList<IASTNode> children = inlineCollectionNode.getChildren();
			if (!children.isEmpty()) {
				// Only the first element decides the element type; later elements are never
				// resolved.
				MetaDataModel model = new MetaDataModelScriptResolver(muleProject).resolve(metaData, children.get(0));
				if (model != null) {
					listTypeMetaDataModel = model;
				}

			}
			metaDataModel = new DefaultListMetaDataModel(listTypeMetaDataModel);
		}
	}

}
