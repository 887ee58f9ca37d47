/*
 * Resolves one expression segment at a time over either a MetadataType or a MetaDataModel, the
 * mode being fixed by the constructor used: a non-null metaDataModel sends every visit down the
 * model branch and ends it there. A visit that resolves its segment stores the resolver for the
 * following segment in next, either a new FieldAccessScriptResolver or one produced by an
 * ObjectMetaDataScriptResolver delegate. Visits for literals, operators, keywords and similar
 * nodes do nothing and leave next as it was.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.Collection;

import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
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

/**
 * Resolves field and element access on a metadata type one AST node at a time. The resolved type
 * comes from getMetadataType and the resolver for the next segment from getNextResolver. Built on
 * a MetaData model instead, it resolves the same accesses on that model (a map's fields, a list's
 * elements, a class's members), and the result comes from getMetaDataModel.
 */
public class FieldAccessScriptResolver implements IMetaDataScriptResolver {

	/**
	 * Null when the resolver was built from a MetaDataModel.
	 */
	private MetadataType metadataType;
	/**
	 * Starts as metadataType and becomes the type of a matched field, so getMetadataType reports
	 * the last field matched here; method calls and element access never change it.
	 */
	private MetadataType resultModel;
	/**
	 * Null until a visit resolves something; once set it is never cleared.
	 */
	private IMetaDataScriptResolver next;
	private IMuleProject project;
	private MetaDataModel metaDataModel;
	/**
	 * Starts as metaDataModel and becomes a matched map field's model.
	 */
	private MetaDataModel resultMetaDataModel;

	public FieldAccessScriptResolver(MetaDataModel metaDataModel, IMuleProject project) {
		this.metaDataModel = metaDataModel;
		this.resultMetaDataModel = metaDataModel;
		this.project = project;
	}

	public FieldAccessScriptResolver(MetadataType metadataType, IMuleProject project) {
		this.metadataType = metadataType;
		this.resultModel = metadataType;
		this.project = project;
	}

	@Override
	public void visitIdentifier(IdentifierNode expression) {
		// The model branch always returns, so a resolver in model mode never reaches the
		// ObjectType check below.
		if (metaDataModel != null) {
			if (metaDataModel instanceof DefinedMapMetaDataModel) {
				handleMetaDataField(expression.getContent());
			} else {
				// Models other than defined maps resolve identifiers as members of their
				// implementation class; with no such class next stays as it was.
				ObjectMetaDataScriptResolver delegate = classResolver();
				if (delegate != null) {
					delegate.visitIdentifier(expression);
					next = delegate.getNextResolver();
				}
			}
			return;
		}
		// Only object types have named fields; an identifier on any other type leaves next
		// unchanged and the walk stays on this resolver.
		if (metadataType instanceof ObjectType) {
			String fieldName = expression.getContent();
			handleField(fieldName);
		}
	}

	/**
	 * Every field key is compared and the last match wins, e.g. fields {id: Number, name: String}
	 * with "name" set resultModel to the String type and next to a new resolver over it; no match
	 * changes nothing. Callers must ensure metadataType is an ObjectType, as the cast is
	 * unchecked.
	 */
	protected void handleField(String fieldName) {
		Collection<ObjectFieldType> fields = ((ObjectType) metadataType).getFields();
		for (ObjectFieldType metaDataField : fields) {
			if (metaDataField.getKey().getName().toString().equals(fieldName)) {
				resultModel = metaDataField.getValue();
				next = new FieldAccessScriptResolver(resultModel, project);
			}
		}
	}

	/**
	 * The map's field of that name; as in handleField, the last one of that name wins.
	 */
	private void handleMetaDataField(String fieldName) {
		for (MetaDataField field : ((DefinedMapMetaDataModel) metaDataModel).getFields()) {
			if (field.getName().equals(fieldName)) {
				resultMetaDataModel = field.getMetaDataModel();
				next = new FieldAccessScriptResolver(resultMetaDataModel, project);
			}
		}
	}

	/**
	 * The members of the model's implementation class, loaded from the project; null when the model
	 * names no class the project has.
	 */
	private ObjectMetaDataScriptResolver classResolver() {
		// A null implementation class name, or a null from loadClass, gives null, which callers
		// treat as nothing resolved.
		Class<?> implementationClass = metaDataModel.getImplementationClass() != null
				? ProjectClasspathUtils.loadClass(metaDataModel.getImplementationClass(), project) : null;
		return implementationClass != null ? new ObjectMetaDataScriptResolver(implementationClass, null, metaDataModel) : null;
	}

	@Override
	public void visitMethodCall(MethodCallNode expression) {
		if (metaDataModel != null) {
			// For list models both get and next yield the element model whatever the arguments,
			// e.g. get(3) on a list of maps resolves to the map model.
			if (metaDataModel instanceof ListMetaDataModel
					&& ("get".equals(expression.getContent()) || "next".equals(expression.getContent()))) {
				next = new FieldAccessScriptResolver(((ListMetaDataModel) metaDataModel).getElementModel(), project);
			} else {
				ObjectMetaDataScriptResolver delegate = classResolver();
				if (delegate != null) {
					delegate.visitMethodCall(expression);
					next = delegate.getNextResolver();
				}
			}
			return;
		}
		// Element access on arrays; any other call is delegated to the object resolver
		if (metadataType instanceof ArrayType) {
			if ("get".equals(expression.getContent())) {
				next = new FieldAccessScriptResolver(((ArrayType) metadataType).getType(), project);
			} else if ("next".equals(expression.getContent())) {
				next = new FieldAccessScriptResolver(((ArrayType) metadataType).getType(), project);
			} else {
				handleMethodCall(expression);
			}
		} else {
			handleMethodCall(expression);
		}
	}

	/**
	 * Builds a new ObjectMetaDataScriptResolver from the implementation class MetadataUtils gives
	 * for the type, lets it resolve the call and adopts whatever next it produced, which may be
	 * null.
	 */
	protected void handleMethodCall(MethodCallNode expression) {
		ObjectMetaDataScriptResolver delegate = new ObjectMetaDataScriptResolver(
				MetadataUtils.getImplementationClass(metadataType), project, metadataType);
		delegate.visitMethodCall(expression);
		next = delegate.getNextResolver();
	}

	/**
	 * These empty visits set no next, so the walking visitor keeps this resolver current for such
	 * nodes.
	 */
	@Override
	public void visitStringLiteral(StringLiteralNode expression) {
	}

	@Override
	public void visitOperator(BinaryOperatorNode expression) {
	}

	@Override
	public void visitScriptExpression(ScriptNode expression) {
	}

	@Override
	public void visitKeyword(KeywordNode keywordExpression) {
	}

	@Override
	public void visitComment(CommentNode commentExpression) {
	}

	@Override
	public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
	}

	@Override
	public void visitStatement(StatementNode statementNode) {
	}

	@Override
	public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {
		// A list yields its element model for any index; a map is resolved only for a
		// string-literal key such as ['id'], and any other model or key changes nothing.
		if (metaDataModel != null) {
			if (metaDataModel instanceof ListMetaDataModel) {
				next = new FieldAccessScriptResolver(((ListMetaDataModel) metaDataModel).getElementModel(), project);
			} else if (metaDataModel instanceof DefinedMapMetaDataModel && collectionAccessNode.getRight() instanceof StringLiteralNode) {
				handleMetaDataField(((StringLiteralNode) collectionAccessNode.getRight()).getContent());
			}
			return;
		}
		// Arrays yield their element type for any index; objects treat a string-literal key as a
		// field name, so ['name'] resolves like .name.
		if (metadataType instanceof ArrayType) {
			next = new FieldAccessScriptResolver(((ArrayType) metadataType).getType(), project);
		} else if (metadataType instanceof ObjectType) {
			IASTNode child = collectionAccessNode.getRight();
			if (child instanceof StringLiteralNode) {
				handleField(((StringLiteralNode) child).getContent());
			}
		}
	}

	@Override
	public IMetaDataScriptResolver getNextResolver() {
		// Returns the last resolver set, even when a later visit matched nothing.
		return next;
	}

	@Override
	public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
	}

	@Override
	public void visitMapEntry(MapEntryNode mapEntryNode) {
	}

	@Override
	public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {
	}

	@Override
	public MetadataType getMetadataType() {
		return resultModel;
	}

	@Override
	public MetaDataModel getMetaDataModel() {
		return resultMetaDataModel;
	}

	@Override
	public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode) {
	}

}
