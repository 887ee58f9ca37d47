/*
 * Walks a parsed MEL expression tree as an ASTNodeVisitor and replays it as a sequence of calls on
 * an IScriptMigrator, which builds the Data Weave form of the script. Each composite construct
 * opens a scope with a push call, visits its operands in order, and closes the scope with
 * popScope, so the order of visits fixes each operand's position. Field accesses on input,
 * inputArguments and output are resolved through the input metadata and selector generator, the
 * input-argument expressions, or the expressions already assigned to output fields. Constructs
 * with no mapping are reported to the message handler and replaced in the output by a marked
 * string literal, so the enclosing scope still receives one operand.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.ElementMetadataType;
import com.garletia.mule.datamapper.ui.graph.IMetadataType;
import com.garletia.mule.datamapper.ui.graph.ListMetadataType;
import com.garletia.mule.datamapper.ui.graph.SimpleMetadataFieldType;
import com.garletia.mule.datamapper.ui.graph.format.MetadataFieldTypeFactory;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ASTNodeVisitor;
import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CollectionAccessNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CommentNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.KeywordNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MELParser;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MapEntryNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.NumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ScriptNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.UnaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;

public class MELScriptGenerator implements ASTNodeVisitor {

	/**
	 * Closing marker placed after the source text of an expression that could not be migrated, so
	 * the placeholder reads as ">>>> 'code' <<<<".
	 */
	public static final String UNABLE_TO_MIGRATE_SUFIX = "<<<<";

	/**
	 * Opening marker placed before the source text of an expression that could not be migrated.
	 */
	public static final String UNABLE_TO_MIGRATE_PREFIX = ">>>>";

	private static final String LOOKUP_FUNCTION_NAME = "lookup";

	private static final String ISNULL_FUNCTION_NAME = "isnull";

	private static final String TRUE_BOOLEAN_LITERAL = "true";

	private static final String FALSE_BOOLEAN_LITERAL = "false";

	private static final String NULL_LITERAL = "null";

	/**
	 * Receives every emission call; this visitor keeps no output of its own, so the order of calls
	 * on it is the generated script.
	 */
	private IScriptMigrator migrator;

	/**
	 * Source of the input metadata used to resolve input.field accesses and the context passed to
	 * the selector generator.
	 */
	private InputContext context;

	/**
	 * Turns a field's XPath into a selection path of QNames and a variable name, with a separate
	 * entry point for array-typed fields.
	 */
	private IXPathHandler selectorGenerator;

	private MigrationMessageHandler messageHandler;

	private String mappingName;

	/**
	 * Supplies the MEL text behind each inputArguments.name reference, which is parsed and visited
	 * in place.
	 */
	private InputArgumentExpressionProvider inputArgument;

	/**
	 * Finds the expression previously assigned to an output field, so output.field reads can be
	 * inlined.
	 */
	private MElScriptAnalyzer melScriptAnalyzer;

	/**
	 * Output structure used to resolve output.field reads before looking up their assignments.
	 */
	private GraphMetadata outputMetadata;

	public MELScriptGenerator(InputArgumentExpressionProvider inputArgument,
		IScriptMigrator migrator,
		InputContext context,
		IXPathHandler selectorGenerator,
		MigrationMessageHandler messageHandler,
		String mappingName,
		MElScriptAnalyzer melScriptAnalyzer,
		GraphMetadata outputMetadata) {
		this.inputArgument = inputArgument;
		this.migrator = migrator;
		this.context = context;
		this.selectorGenerator = selectorGenerator;
		this.messageHandler = messageHandler;
		this.mappingName = mappingName;
		this.melScriptAnalyzer = melScriptAnalyzer;
		this.outputMetadata = outputMetadata;
	}

	@Override
	public void visitIdentifier(IdentifierNode expression) {
		// Identifiers "true", "false" and "null" are emitted as literals, and any other name
		// becomes a variable reference; for example "false" goes through Boolean.parseBoolean and
		// emits booleanLiteral(false).
		String content = expression.getContent();
		if (TRUE_BOOLEAN_LITERAL.equals(content) || FALSE_BOOLEAN_LITERAL.equals(content)) {
			migrator.booleanLiteral(Boolean.parseBoolean(content));
		} else if (NULL_LITERAL.equals(content)) {
			migrator.nullLiteral();
		} else {
			migrator.variableReference(content);
		}
	}

	@Override
	public void visitMethodCall(MethodCallNode expression) {
		// Dispatches on the function name; exact names are tested before suffixes, and "bool2num"
		// matches none of the suffix tests, so it reaches its own branch. Most branches read only
		// the first argument and expect at least one.
		String methodName = expression.getContent();
		final LinkedList<IASTNode> arguments = expression.getChildren();
		if (methodName.equals(ISNULL_FUNCTION_NAME)) {
			// isnull(a) becomes a type test "a is null"; only the first argument is visited.
			migrator.pushIs();
			arguments.get(0).accept(this);
			migrator.nullType();
			migrator.popScope();
		} else if (methodName.equals("flowRef")) {
			// flowRef becomes lookup: the first argument is the flow name, a single extra argument
			// is passed as is, and two or more extras are wrapped in one array, so flowRef("f", a,
			// b) emits lookup("f", [a, b]).
			migrator.pushMethod(LOOKUP_FUNCTION_NAME, MigrationDataType.UNKNOWN);
			arguments.get(0).accept(this);
			if (arguments.size() == 2) {
				arguments.get(1).accept(this);
			} else if (arguments.size() > 2) {
				List<IASTNode> varArgs = arguments.subList(1, arguments.size());
				migrator.pushArray();
				for (IASTNode node : varArgs) {
					node.accept(this);
				}
				migrator.popScope();
			}
			migrator.popScope();
		} else if (methodName.endsWith("2str")) {
			migrator.pushAs();
			arguments.get(0).accept(this);
			// A format is forwarded only when the second argument is a string literal; with any
			// other second argument the conversion is emitted without a format.
			if (arguments.size() == 2 && arguments.get(1) instanceof StringLiteralNode) {
				StringLiteralNode format = ((StringLiteralNode) arguments.get(1));
				migrator.stringType(format.getContent());
			} else {
				migrator.stringType();
			}
			migrator.popScope();
		} else if (methodName.endsWith("2bool")) {
			migrator.pushAs();
			arguments.get(0).accept(this);
			migrator.booleanType();
			migrator.popScope();
		} else if (methodName.endsWith("2decimal") || methodName.endsWith("2double") || methodName.endsWith("2integer")
				|| methodName.endsWith("2long")) {
			migrator.pushAs();
			arguments.get(0).accept(this);
			migrator.numberType();
			migrator.popScope();
		} else if (methodName.endsWith("2date")) {
			migrator.pushAs();
			arguments.get(0).accept(this);
			if (arguments.size() == 2 && arguments.get(1) instanceof StringLiteralNode) {
				StringLiteralNode format = ((StringLiteralNode) arguments.get(1));
				migrator.dateType(format.getContent());
			} else {
				migrator.dateType();
			}
			migrator.popScope();
		} else if (methodName.endsWith("2calendar")) {
			migrator.pushAs();
			arguments.get(0).accept(this);
			if (arguments.size() == 2 && arguments.get(1) instanceof StringLiteralNode) {
				StringLiteralNode format = ((StringLiteralNode) arguments.get(1));
				migrator.dateTimeType(format.getContent());
			} else {
				migrator.dateTimeType();
			}
			migrator.popScope();
		} else if (methodName.equals("bool2num")) {
			// Emits the when-true value "1", then the condition, then the fallback "0"; this is
			// the same operand order the general ternary produces through the QUESTION_MARK case.
			migrator.pushWhenOtherwise();
			migrator.numberLiteral("1");
			arguments.get(0).accept(this);
			migrator.numberLiteral("0");
			migrator.popScope();
		} else if (methodName.equals("invokeTransformer")) {
			// The call and its arguments are not visited; only the placeholder literal is emitted.
			addUnsupportedExpressionWarning(expression);
		} else if (methodName.equals("trim")) {
			migrator.pushTrim();
			arguments.get(0).accept(this);
			migrator.popScope();
		} else {
			// Any other function keeps its name with an unknown result type, and all its arguments
			// are visited in source order.
			migrator.pushMethod(methodName, MigrationDataType.UNKNOWN);
			for (IASTNode arg : arguments) {
				arg.accept(this);
			}
			migrator.popScope();
		}
	}

	private void addUnsupportedExpressionWarning(IASTNode expression) {
		// Logs the original source text together with the mapping name, then emits the marked
		// placeholder literal so that the enclosing scope still gets exactly one operand in this
		// position.
		messageHandler.addWarningMessage("Unable to migrate '" + expression.getLocation().getCode() + "', from mapping '" + mappingName
				+ "' to Data Weave.");
		migrator.stringLiteral(UNABLE_TO_MIGRATE_PREFIX + " '" + expression.getLocation().getCode() + "' " + UNABLE_TO_MIGRATE_SUFIX);
	}

	/**
	 * A ternary arrives as a COLON node whose left child is the QUESTION_MARK node (condition,
	 * then-value) and whose right child is the else-value. Returns true when the condition is
	 * isnull(x) with one argument, or x == null, and the else-value equals x by the AST nodes'
	 * equals. For isnull(a) ? b : a, leftExpression.getLeft() is isnull(a),
	 * leftExpression.getRight() is b, and expression.getRight() is a.
	 */
	private boolean isDefaultNull(BinaryOperatorNode expression, BinaryOperatorNode leftExpression) {
		// isnull(a) ? b : a --> default(a, b)
		if (leftExpression.getLeft() instanceof MethodCallNode) {
			MethodCallNode leftMethod = (MethodCallNode) leftExpression.getLeft();
			LinkedList<IASTNode> isnullArguments = leftMethod.getChildren();
			if ( //
					(leftMethod.getNumberOfArguments() == 1 & leftMethod.getContent().equals(ISNULL_FUNCTION_NAME)) && //
							expression.getRight().equals(isnullArguments.get(0))) {
				return true;
			}
		} else if (leftExpression.getLeft() instanceof BinaryOperatorNode) {
			// a == null ? b : a --> default(a, b)
			if (((BinaryOperatorNode) leftExpression.getLeft()).getOperator().equals(Operator.EQUAL_EQUAL)) {
				BinaryOperatorNode left = (BinaryOperatorNode) leftExpression.getLeft();
				// Only a right operand that is the identifier "null" qualifies; null == a is not
				// recognised as this pattern.
				if (left.getRight() instanceof IdentifierNode) {
					boolean nullIdentifier = ((IdentifierNode) left.getRight()).getContent().equals(NULL_LITERAL);
					// hay que chequear que el contenido de a == el contenido de
					// lo que devuelve la expresion
					if (expression.getRight().equals(left.getLeft()) && nullIdentifier) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches x != null ? x : y, with the then-value (leftExpression.getRight()) compared to x,
	 * the opposite branch from isDefaultNull.
	 */
	private boolean isNotNull(BinaryOperatorNode expression, BinaryOperatorNode leftExpression) {
		// a != null ? a: b --> default(a, b)
		if (leftExpression.getLeft() instanceof BinaryOperatorNode) {
			if (((BinaryOperatorNode) leftExpression.getLeft()).getOperator().equals(Operator.DIFFERENT)) {
				BinaryOperatorNode left = (BinaryOperatorNode) leftExpression.getLeft();
				if (left.getRight() instanceof IdentifierNode) {
					boolean nullIdentifier = ((IdentifierNode) left.getRight()).getContent().equals(NULL_LITERAL);
					// hay que chequear que el contenido de a == el contenido de
					// lo que devuelve la expresion
					if (leftExpression.getRight().equals(left.getLeft()) && nullIdentifier) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void visitOperator(BinaryOperatorNode expression) {
		// Most binary operators share one shape: open the operator scope, visit left, visit right,
		// close. Swapping the two visits would swap the operands, which changes the result for
		// division, minus and every comparison.
		switch (expression.getOperator()) {
		case DOT:
		case QUESTION_MARK_DOT:
			final IASTNode right = expression.getRight();
			final IASTNode left = expression.getLeft();
			// a.name is a field access, handled by dotOperator whether the dot is plain or
			// null-safe.
			if (right instanceof IdentifierNode) {
				final IdentifierNode rightIdentifier = ((IdentifierNode) right);
				final String fieldName = rightIdentifier.getContent();
				dotOperator(left, fieldName);
			} else if (left instanceof MethodCallNode && right instanceof MethodCallNode) { // lookup("b").get(input)
																							// -->
																							// lookup("b",input)
				final MethodCallNode leftMethod = (MethodCallNode) left;
				final MethodCallNode rightMethod = (MethodCallNode) right;
				if (leftMethod.getContent().equals(LOOKUP_FUNCTION_NAME) && rightMethod.getContent().equals("get")) {
					final LinkedList<IASTNode> args = leftMethod.getChildren();
					// Only a single-argument lookup is rewritten; with any other argument count
					// this branch emits nothing.
					if (args.size() == 1) {
						migrator.pushMethod(LOOKUP_FUNCTION_NAME, MigrationDataType.UNKNOWN);
						IASTNode lookupName = args.get(0);
						// A bare identifier as the lookup name is emitted as a string literal, so
						// lookup(b).get(x) names the lookup "b"; a string literal is visited
						// unchanged, and other node kinds add no name.
						if (lookupName instanceof IdentifierNode) {
							migrator.stringLiteral((((IdentifierNode) lookupName).getContent()));
						} else if (lookupName instanceof StringLiteralNode) {
							lookupName.accept(this);
						}
						final LinkedList<IASTNode> argsGetMethod = rightMethod.getChildren();
						// A single inline collection argument is passed as the second lookup
						// argument; otherwise the arguments after the first are wrapped into an
						// array.
						if (argsGetMethod.size() == 1 && argsGetMethod.get(0) instanceof InlineCollectionNode) {
							argsGetMethod.get(0).accept(this);
						} else {
							List<IASTNode> varArgs = argsGetMethod.subList(1, argsGetMethod.size());
							migrator.pushArray();
							for (IASTNode node : varArgs) {
								node.accept(this);
							}
							migrator.popScope();
						}
						migrator.popScope();
					}
				} else {
					addUnsupportedExpressionWarning(expression);
				}
			} else if (right instanceof MethodCallNode) {
				// Any other receiver.method(...) form goes to handleInstanceMethods, with the
				// receiver passed separately.
				handleInstanceMethods(expression, (MethodCallNode) right, left);
			} else {
				addUnsupportedExpressionWarning(expression);
			}
			break;
		// TILDE and PERCENTAGE have no mapping and are only reported.
		case TILDE:
			addUnsupportedExpressionWarning(expression);
			break;
		case PERCENTAGE:
			addUnsupportedExpressionWarning(expression);
			break;
		case DIVISION:
			migrator.pushDivision();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case MULTIPLICATION:
			migrator.pushMultiplication();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case PLUS:
			migrator.pushAdd();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case MINUS:
			migrator.pushMinus();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case LESS_THAN:
			migrator.pushLessThan();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case GREATER_THAN:
			migrator.pushGreaterThan();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case LESS_EQUALS:
			migrator.pushLessEqual();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case GREAT_EQUALS:
			migrator.pushGreaterEqual();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case EQUAL_EQUAL:
			migrator.pushEquals();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case DIFFERENT:
			migrator.pushDifferent();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		// AMPERSAND and PIPE are reported as unsupported, while AND and OR below map to logical
		// scopes.
		case AMPERSAND:
			addUnsupportedExpressionWarning(expression);
			break;
		case PIPE:
			addUnsupportedExpressionWarning(expression);
			break;
		case AND:
			migrator.pushAnd();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		case OR:
			migrator.pushOr();
			expression.getLeft().accept(this);
			expression.getRight().accept(this);
			migrator.popScope();
			break;
		// Emits the then-value before the condition. When the general ternary case below visits
		// this node, the when-otherwise scope therefore receives then-value, condition and
		// else-value, in that order.
		case QUESTION_MARK:// this is for ternary if
			expression.getRight().accept(this);
			expression.getLeft().accept(this);
			break;
		case COLON:// this is for ternary if
			// Assumes the left child of a COLON is the QUESTION_MARK node; any other node type
			// there makes this cast throw ClassCastException.
			BinaryOperatorNode leftExpression = (BinaryOperatorNode) expression.getLeft();
			if (isDefaultNull(expression, leftExpression)) {
				// Emits x, then the fallback taken from the then-branch, so isnull(a) ? b : a
				// becomes default(a, b).
				migrator.pushDefault();
				expression.getRight().accept(this);
				leftExpression.getRight().accept(this);
				migrator.popScope();
			} else if (isNotNull(expression, leftExpression)) {
				// For a != null ? a : b, leftExpression.getRight() is a and expression.getRight()
				// is b, so the result is also default(a, b).
				migrator.pushDefault();
				leftExpression.getRight().accept(this);
				expression.getRight().accept(this);
				migrator.popScope();
			} else {
				migrator.pushWhenOtherwise();
				// Visiting the QUESTION_MARK node emits then-value and condition; the else-value
				// follows as the third operand.
				expression.getLeft().accept(this);
				expression.getRight().accept(this);
				migrator.popScope();
			}
			break;
		// Object construction has no mapping and is only reported.
		case NEW:
			addUnsupportedExpressionWarning(expression);
			break;
		}
	}

	/**
	 * Handles method calls made on the left operand of a dot operator.
	 */
	private void handleInstanceMethods(BinaryOperatorNode expression, final MethodCallNode rightMethod, final IASTNode left) {
		// Each branch emits the receiver and arguments in the order the corresponding migrator
		// scope expects them; branches with an argument-count test fall through to the warning
		// when the count does not match.
		final String content = rightMethod.getContent();
		final LinkedList<IASTNode> methodArguments = rightMethod.getChildren();
		if (content.equals("trim")) {
			// With arguments present, the call is visited as a standalone function call through
			// visitMethodCall, without the receiver.
			if (methodArguments.isEmpty()) {
				migrator.pushTrim();
				left.accept(this);
				migrator.popScope();
			} else {
				rightMethod.accept(this);
			}
		} else if (content.equals("get") && rightMethod.getNumberOfArguments() == 1) {
			// m.get(k) becomes a dynamic selector: the receiver first, then the key.
			migrator.pushDynamicSelector(MigrationDataType.UNKNOWN);
			left.accept(this);
			rightMethod.getChildren().get(0).accept(this);
			migrator.popScope();
		} else if (content.equals("size") || content.equals("length")) {
			// size() and length() both become sizeOf(receiver); with arguments present, the call
			// is visited as a standalone function call.
			if (methodArguments.isEmpty()) {
				migrator.pushSizeOf();
				left.accept(this);
				migrator.popScope();
			} else {
				rightMethod.accept(this);
			}
		} else if (content.equals("toString")) {
			// Any arguments passed to toString are not visited.
			migrator.pushAs();
			left.accept(this);
			migrator.stringType();
			migrator.popScope();
		} else if (content.equals("equals") && methodArguments.size() == 1) {
			migrator.pushEquals();
			left.accept(this);
			methodArguments.get(0).accept(this);
			migrator.popScope();
		} else if (content.equals("equalsIgnoreCase") && methodArguments.size() == 1) {
			// Builds lower(receiver) == lower(arg). Each inner lower scope is closed before the
			// next opens, and the last popScope closes the equals scope, so there are three pops
			// for three pushes.
			migrator.pushEquals();
			migrator.pushLower();
			left.accept(this);
			migrator.popScope();
			migrator.pushLower();
			methodArguments.get(0).accept(this);
			migrator.popScope();
			migrator.popScope();
		} else if ((content.equals("replaceAll") || content.equals("replace")) && methodArguments.size() == 2) {
			// replace and replaceAll map to the same replace scope, with receiver, target and
			// replacement in that order.
			migrator.pushReplace();
			left.accept(this);
			methodArguments.get(0).accept(this);
			methodArguments.get(1).accept(this);
			migrator.popScope();
		} else if (content.equals("startsWith") && methodArguments.size() == 1) {
			migrator.pushStartsWith();
			left.accept(this);
			methodArguments.get(0).accept(this);
			migrator.popScope();
		} else if (content.equals("endsWith") && methodArguments.size() == 1) {
			migrator.pushEndsWith();
			left.accept(this);
			methodArguments.get(0).accept(this);
			migrator.popScope();
		} else if (content.equals("toUpperCase")) {
			migrator.pushUpper();
			left.accept(this);
			migrator.popScope();
		} else if (content.equals("toLowerCase")) {
			migrator.pushLower();
			left.accept(this);
			migrator.popScope();
		} else if (content.equals("indexOf")) {
			// Nests default > index selector [0] > find(receiver, arg). The first two pops close
			// find and the selector; -1 is then emitted as the default's fallback before the last
			// pop. A match yields the first element of the find result, and no match yields -1.
			// Assumes at least one argument.
			migrator.pushDefault();
			migrator.pushIndexSelector("0", MigrationDataType.NUMBER);
			migrator.pushFind();
			left.accept(this);
			methodArguments.get(0).accept(this);
			migrator.popScope();
			migrator.popScope();
			migrator.numberLiteral("-1");
			migrator.popScope();
		} else if (content.equalsIgnoreCase("substring")) {
			// Matched without regard to case. The receiver is sliced by a range: s.substring(2)
			// emits the range 2 to -1, and s.substring(1, 3) emits the range 1 to 3. With zero or
			// more than two arguments the range gets no bounds.
			migrator.pushRangeSelector(MigrationDataType.STRING);
			left.accept(this);
			migrator.pushRange();
			if (methodArguments.size() == 1) {
				methodArguments.get(0).accept(this);
				migrator.numberLiteral("-1");
			} else if (methodArguments.size() == 2) {
				methodArguments.get(0).accept(this);
				methodArguments.get(1).accept(this);
			}
			migrator.popScope();
			migrator.popScope();
		} else if (content.equals("isBlank") && methodArguments.size() == 1) {
			// The receiver is not visited; only the single argument is tested against the blank
			// trait.
			migrator.pushIs();
			methodArguments.get(0).accept(this);
			migrator.blankTrait();
			migrator.popScope();
		} else {
			// The whole dot expression, receiver included, becomes the placeholder.
			addUnsupportedExpressionWarning(expression);
		}
	}

	/**
	 * Resolves left.fieldName. Three receiver identifiers get special handling and every other
	 * receiver becomes a plain value selector. Both visitOperator and string-keyed collection
	 * access call this method.
	 */
	private void dotOperator(final IASTNode left, final String fieldName) {
		if (left instanceof IdentifierNode) {
			final IdentifierNode leftIdentifier = ((IdentifierNode) left);
			if (leftIdentifier.getContent().equals("input")) {
				GraphMetadata metadata = context.getMetadata();
				// Looks the name up among the input metadata's fields and rules; a null result
				// leads to the warning branch below.
				FieldMetadata field = TreeMetadataUtils.getFieldOrRule(metadata, fieldName);
				if (field != null) {
					final XPath fieldXPath = XPathHelper.getFieldXPath(field);
					MigrationDataType dataType = getDataType(field);
					Selection selectionPath;
					if (dataType == MigrationDataType.ARRAY) {
						// Array-typed fields take the array selection path and all other types
						// take the plain one, using the data type derived from the field's
						// metadata.
						selectionPath = selectorGenerator.generateArraySelection(Optional.<InputContext> of(context), fieldXPath);
					} else {
						selectionPath = selectorGenerator.generateSelection(Optional.<InputContext> of(context), fieldXPath);
					}
					List<QName> selection = selectionPath.getSelection();
					// For a rule, the selection QNames are joined with "/" and each name is
					// prefixed when a prefix is present; for example (p, root) followed by an
					// unprefixed item gives "p:root/item". That path is migrated by XPathMigrator.
					if (TreeMetadataUtils.isRule(field)) {
						XPathMigrator xPathMigrator = new XPathMigrator(context, migrator, messageHandler, new NameSpaceProvider(fieldXPath),
								dataType);
						String expression = "";
						for (QName qName : selection) {
							String localPart = qName.getLocalPart();
							String prefix = qName.getPrefix();
							String name = StringUtils.isNotBlank(prefix) ? prefix + ":" + localPart : localPart;
							if (StringUtils.isEmpty(expression)) {
								expression = name;
							} else {
								expression += "/" + name;
							}
						}
						xPathMigrator.migrate(expression.toString());
					} else {
						// A plain field becomes a single- or multi-value selector over the
						// selection's variable, according to what the selection path reports.
						if (selectionPath.isMultiValue()) {
							migrator.pushMultiValueSelector(dataType, selection.toArray(new QName[selection.size()]));
						} else {
							migrator.pushValueSelector(dataType, selection.toArray(new QName[selection.size()]));
						}
						migrator.variableReference(selectionPath.getVariableName());
						migrator.popScope();
					}
				} else {
					messageHandler.addWarningMessage(left.getLocation().getCode() + ". Not able to resolve " + fieldName + " in "
							+ metadata.getName() + " structure.");
					// left.getParent() is the enclosing access expression, so the placeholder
					// shows the full input.field text rather than just "input".
					migrator.stringLiteral(UNABLE_TO_MIGRATE_PREFIX + " '" + left.getParent().getLocation().getCode() + "' "
							+ UNABLE_TO_MIGRATE_SUFIX);
				}
			} else if (leftIdentifier.getContent().equals("inputArguments")) {
				Optional<String> expression = inputArgument.getExpression(fieldName);
				if (expression.isPresent()) {
					// The argument's MEL text is parsed and visited here, so its migrated form is
					// emitted in place of the reference; a reference back to itself would recurse.
					MELParser melParser = new MELParser(expression.get());
					melParser.parse().accept(this);
				} else {
					messageHandler.addWarningMessage(left.getLocation().getCode() + ". Not able to resolve input argument " + fieldName + ".");
					migrator.stringLiteral(UNABLE_TO_MIGRATE_PREFIX + " '" + left.getParent().getLocation().getCode() + "' "
							+ UNABLE_TO_MIGRATE_SUFIX);
				}
			} else if (leftIdentifier.getContent().equals("output")) {
				FieldMetadata outputField = TreeMetadataUtils.getField(outputMetadata, fieldName);
				if (outputField != null) {
					// An output field read is replaced by the expression assigned to that field;
					// if the field or its assignment is not found, the whole access becomes a
					// placeholder.
					Optional<IASTNode> assignmentExpression = melScriptAnalyzer.lookupAssignmentFor(outputField);
					if (assignmentExpression.isPresent()) {
						IASTNode expressionAssignmentAST = assignmentExpression.get();
						expressionAssignmentAST.accept(this);
					} else {
						addUnsupportedExpressionWarning(leftIdentifier.getParent());
					}
				} else {
					addUnsupportedExpressionWarning(leftIdentifier.getParent());
				}
			} else {
				// For any other variable, a.b becomes a value selector named b over the variable
				// a, with an unknown type.
				migrator.pushValueSelector(MigrationDataType.UNKNOWN, new QName(fieldName));
				left.accept(this);
				migrator.popScope();
			}
		} else {
			// Possible reference to property
			migrator.pushValueSelector(MigrationDataType.UNKNOWN, new QName(fieldName));
			left.accept(this);
			migrator.popScope();
		}
	}

	/**
	 * Maps a field's metadata type to a migration type: lists become ARRAY, elements become
	 * OBJECT, Calendar becomes DATE_TIME, Date becomes DATE, and Number, Integer, Long and Decimal
	 * all become NUMBER. Anything unrecognised is UNKNOWN.
	 */
	public MigrationDataType getDataType(FieldMetadata field) {
		IMetadataType fieldType = MetadataFieldTypeFactory.createMetadataFieldType(field);
		if (fieldType instanceof ListMetadataType) {
			return MigrationDataType.ARRAY;
		} else if (fieldType instanceof ElementMetadataType) {
			return MigrationDataType.OBJECT;
		} else if (fieldType instanceof SimpleMetadataFieldType) {
			SimpleMetadataFieldType simpleType = (SimpleMetadataFieldType) fieldType;
			switch (simpleType) {
			case String:
				return MigrationDataType.STRING;
			case Boolean:
				return MigrationDataType.BOOLEAN;
			case Byte:
				return MigrationDataType.BYTE;
			case Calendar:
				return MigrationDataType.DATE_TIME;
			case Date:
				return MigrationDataType.DATE;
			case Number:
			case Integer:
			case Long:
			case Decimal:
				return MigrationDataType.NUMBER;
			default:
				return MigrationDataType.UNKNOWN;
			}
		} else {
			return MigrationDataType.UNKNOWN;
		}
	}

	@Override
	public void visitScriptExpression(ScriptNode expression) {
		// Visits the top-level children in source order; each one emits its own calls on the
		// migrator.
		final LinkedList<IASTNode> children = expression.getChildren();
		for (IASTNode node : children) {
			node.accept(this);
		}
	}

	/**
	 * Keywords, comments and variable declarations emit nothing.
	 */
	@Override
	public void visitKeyword(KeywordNode keywordExpression) {
	}

	@Override
	public void visitComment(CommentNode commentExpression) {
	}

	@Override
	public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
		// The literal's source text is passed on unchanged, so "1.5" stays "1.5".
		migrator.numberLiteral(numberLiteralExpression.getContent());
	}

	@Override
	public void visitStringLiteral(StringLiteralNode expression) {
		migrator.stringLiteral(expression.getContent());
	}

	@Override
	public void visitStatement(StatementNode statementNode) {
		final LinkedList<IASTNode> children = statementNode.getChildren();
		for (IASTNode child : children) {
			child.accept(this);
		}
	}

	@Override
	public void visitCollectionAccessNode(CollectionAccessNode expression) {
		// x['f'] is treated exactly like x.f, including metadata resolution on input, and x[2]
		// becomes an index selector. Keys of any other node kind emit nothing.
		final IASTNode left = expression.getLeft();
		final IASTNode right = expression.getRight();
		if (right instanceof StringLiteralNode) {
			dotOperator(left, ((StringLiteralNode) right).getContent());
		} else if (right instanceof NumberLiteralNode) {
			migrator.pushIndexSelector(((NumberLiteralNode) right).getContent(), MigrationDataType.UNKNOWN);
			left.accept(this);
			migrator.popScope();
		}
	}

	@Override
	public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
		// LIST literals become arrays; every other type is emitted as an object whose children are
		// expected to be map entries.
		if (inlineCollectionNode.getType() == InlineCollectionNode.Type.LIST) {
			migrator.pushArray();
			final LinkedList<IASTNode> children = inlineCollectionNode.getChildren();
			for (IASTNode node : children) {
				node.accept(this);
			}
			migrator.popScope();
		} else {
			migrator.pushObject();
			final LinkedList<IASTNode> children = inlineCollectionNode.getChildren();
			for (IASTNode node : children) {
				node.accept(this);
			}
			migrator.popScope();
		}
	}

	@Override
	public void visitMapEntry(MapEntryNode mapEntryNode) {
		// Only entries with a string-literal key are emitted; an entry with any other key is
		// skipped together with its value.
		final IASTNode key = mapEntryNode.getLeft();
		if (key instanceof StringLiteralNode) {
			migrator.pushKeyValuePair(new QName(((StringLiteralNode) key).getContent()));
			mapEntryNode.getRight().accept(this);
			migrator.popScope();
		}
	}

	@Override
	public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {
	}

	@Override
	public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode) {
		Operator operator = unaryOperatorNode.getOperator();
		// Only the resulting value is produced, as an addition or subtraction; no assignment back
		// to the operand is emitted.
		switch (operator) {
		case INCREMENT: // x++ --> x + 1
			migrator.pushAdd();
			unaryOperatorNode.getOperand().accept(this);
			migrator.numberLiteral("1");
			migrator.popScope();
			break;
		case DECREMENT: // x-- --> x - 1
			migrator.pushMinus();
			unaryOperatorNode.getOperand().accept(this);
			migrator.numberLiteral("1");
			migrator.popScope();
			break;
		case EXCLAMATION: // !true --> !true
			migrator.pushNot();
			unaryOperatorNode.getOperand().accept(this);
			migrator.popScope();
			break;
		default:
			// Any other unary operator is reported and replaced by the placeholder.
			addUnsupportedExpressionWarning(unaryOperatorNode);
			break;
		}

	}

}
