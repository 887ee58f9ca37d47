/*
 * Computes the static type (IDFLType) of DFL expression model nodes for content assist by walking
 * the EMF model with a type switch. Each case method handles one kind of node. Literals map to
 * fixed types, and object and array constructors build composite types from their resolved
 * children. Selectors look up fields in the resolved type of their data, and function calls and
 * operators pass the resolved argument types to operator descriptors. All recursion goes through
 * the overridden doSwitch, which turns null nodes and null results into UNKNOWN and builds the
 * shared type system once; names are resolved against the EvaluationContext given at creation.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.AnyRegexLiteral;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.BasicTypeExpression;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Division;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dfl.dFL.GreaterThanEqual;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.RightShift;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.Similar;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.dFL.UnaryMinus;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;
import org.mule.tooling.dfl.ui.contentassist.model.DFLTypeSystem;
import org.mule.tooling.dfl.ui.contentassist.model.EvaluationContext;
import org.mule.tooling.dfl.ui.contentassist.model.EvaluationContextUtils;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AdditionOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AndOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.AppendOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ContainsOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.DivisionOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.EndsWithOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.FilterOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.GroupByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.LowerOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MapObjectOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MapOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.MultiplyOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.OrOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.OrderByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.PluckObjectOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ReduceOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.RightShiftOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SizeOfOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SplitByOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.StartsWithOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.SubtractionOperationDescription;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.ToOperationDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.TrimOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.impl.UpperOperatorDescriptor;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.Pair;

/**
 * Extends the generated DFL switch so that doSwitch dispatches each EObject to the case method for
 * its concrete model class; the value each case returns is that node's inferred type.
 */
public class DFLModelTypeResolverImpl extends DFLSwitch<IDFLType> implements DFLModelTypeResolver {

	/**
	 * Only the constructor sets this; two of the three factories pass null, so it may be null.
	 */
	private IMuleProject project;

	/**
	 * Built lazily by the first doSwitch on a non-null node, from that node's root document, and
	 * kept for the life of the instance; caseAs reads it, which is safe because caseAs is only
	 * reached through doSwitch.
	 */
	private DFLTypeSystem typeSystem;

	/**
	 * Source of variable types for references, dollar variables and unrecognised function names;
	 * every lambda type built here captures this same context.
	 */
	private EvaluationContext context;

	/**
	 * Private so that callers go through the create factories, which decide whether a project is
	 * attached.
	 */
	private DFLModelTypeResolverImpl(EvaluationContext context, IMuleProject project) {
		this.context = context;
		this.project = project;
	}

	/**
	 * Wraps an already built evaluation context; no project is attached.
	 */
	public static DFLModelTypeResolverImpl create(EvaluationContext context) {
		return new DFLModelTypeResolverImpl(context, null);
	}

	/**
	 * Derives variable types from the current model and input metadata, then builds a fresh
	 * evaluation context from them and the metadata, keeping the given project.
	 */
	public static DFLModelTypeResolverImpl create(EObject currentModel, IMetaDataProvider inputMetadata,
			IMuleProject project) {
		Map<String, IDFLType> constTypes = EvaluationContextUtils.createVariableContext(currentModel, inputMetadata);

		return new DFLModelTypeResolverImpl(EvaluationContextUtils.newContext(constTypes, inputMetadata), project);
	}

	/**
	 * Same context construction as the three-argument factory, but with no project.
	 */
	public static DFLModelTypeResolverImpl create(EObject currentModel, IMetaDataProvider inputMetadata) {
		Map<String, IDFLType> constTypes = EvaluationContextUtils.createVariableContext(currentModel, inputMetadata);

		return new DFLModelTypeResolverImpl(EvaluationContextUtils.newContext(constTypes, inputMetadata), null);
	}

	/**
	 * Builds an object type from the key/value pairs of a multi-pair object pattern; other element
	 * kinds inside the pattern are skipped, and a pattern that is not ObjectElements yields an
	 * object with no fields.
	 */
	@Override
	public IDFLType caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object) {
		List<IDFLField> fields = new ArrayList<>();
		ObjectPattern pattern = object.getPattern();
		if (pattern instanceof ObjectElements) {

			for (KeyValuePair content : CoreUtils.filterByType(pattern.eContents(), KeyValuePair.class)) {
				// Pairs whose key is not a plain string literal come back empty and add no field,
				// so for example a dynamic key adds nothing to the type.
				Optional<IDFLField> field = toField(content);
				if (field.isPresent()) {
					fields.add(field.get());
				}
			}
		}

		return DFLTypeFactory.objectWith(fields);
	}

	/**
	 * Resolves the inner expression when the element has neither value, attributes nor condition,
	 * or when it has an expression and a condition but no value; in every case the element itself
	 * is typed UNKNOWN.
	 */
	@Override
	public IDFLType caseEnclosedObjectElement(EnclosedObjectElement object) {
		if (object.getValue() == null && object.getAttributes() == null && object.getCondition() == null) {
			doSwitch(object.getExpression());
		} else if (object.getExpression() != null && object.getCondition() != null && object.getValue() == null) {
			doSwitch(object.getExpression());
		}

		return DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Turns one key/value pair into a field named by the key's namespace and string value, typed
	 * by the resolved value, with one sub-field per named key attribute; returns empty when the
	 * key is not a StringLiteral.
	 */
	private Optional<IDFLField> toField(KeyValuePair keyValuePair) {

		Key key = keyValuePair.getKey();
		Expression value = keyValuePair.getValue();

		// Only a StringLiteral key gives a usable name; any other key value type leaves keyName
		// null and the method returns empty.
		String keyName = key.getValue() instanceof StringLiteral ? ((StringLiteral) key.getValue()).getValue() : null;
		if (keyName != null) {
			DeclaredNamespace namespace = key.getNamespace();
			QName qname = DFLModelHelper.toQName(namespace, keyName);

			Attributes keyAttrs = key.getAttributes();
			List<IDFLField> attributeFields = new ArrayList<>();

			if (keyAttrs != null) {
				EList<AttributeElement> attributes = keyAttrs.getAttributes();

				// Only Attribute elements become fields; other AttributeElement kinds are skipped.
				for (AttributeElement attributeElement : attributes) {
					if (attributeElement instanceof Attribute) {

						Attribute attribute = (Attribute) attributeElement;

						// An attribute without a name is dropped, so an attribute field always has
						// a usable QName.
						if (attribute.getName() != null) {
							attributeFields.add(DFLTypeFactory.field(
									DFLModelHelper.toQName(attribute.getNamespace(), attribute.getName()),
									doSwitch(attribute.getValue())));
						}
					}
				}
			}

			// A null value resolves to UNKNOWN through doSwitch, so the field is still created.
			IDFLType fieldValueType = doSwitch(value);

			return Optional.of(DFLTypeFactory.field(qname, fieldValueType, attributeFields));
		}

		return Optional.empty();
	}

	/**
	 * A pair on its own is typed by its value; the key does not affect the result.
	 */
	@Override
	public IDFLType caseKeyValuePair(KeyValuePair object) {
		return doSwitch(object.getValue());
	}

	/**
	 * Infers an array type from the elements that DflFactoryUtils extracts from the array node.
	 */
	@Override
	public IDFLType caseArray(Array array) {

		DflFactoryUtils.ArrayWrapper wrapper = DflFactoryUtils.from(array);
		List<ArrayElement> elements = wrapper.getElements();

		// An empty literal such as [] cannot name an element type, so the generic array type is
		// used.
		if (elements.isEmpty()) {
			return DFLTypeFactory.ANY_ARRAY;
		}

		List<IDFLType> resolvedTypes = elements.stream().map(this::doSwitch).collect(Collectors.toList());
		// When every element is an object, their field lists are concatenated without removing
		// duplicates; for example [{a: 1}, {b: "x"}] becomes an array of one object with fields a:
		// Number and b: String, and [{a: 1}, {a: 2}] gives an object with field a listed twice.
		if (allAreObjects(resolvedTypes)) {

			// merge all the objects

			List<IDFLField> fieldsUnion = resolvedTypes.stream().flatMap(element -> {
				IDFLObjectType object = element.asObjectType();
				return object.getFields().stream();
			}).collect(Collectors.toList());

			return DFLTypeFactory.arrayOf(DFLTypeFactory.objectWith(fieldsUnion));
		}

		// Mixed or non-object elements take the first element's type alone; for example [1, "x"]
		// becomes an array of Number.
		return DFLTypeFactory.arrayOf(doSwitch(elements.get(0)));
	}

	/**
	 * True for an empty list as well, since allMatch on an empty stream is true; caseArray returns
	 * before calling it in that case.
	 */
	private boolean allAreObjects(List<IDFLType> resolvedTypes) {
		return resolvedTypes.stream().allMatch(IDFLType::isObject);
	}

	@Override
	public IDFLType caseAnyRegexLiteral(AnyRegexLiteral object) {
		return DFLTypeFactory.REGEX;
	}

	@Override
	public IDFLType caseQuotedStringLiteral(QuotedStringLiteral object) {
		return DFLTypeFactory.STRING;
	}

	@Override
	public IDFLType caseStringLiteral(StringLiteral object) {
		return DFLTypeFactory.STRING;
	}

	@Override
	public IDFLType caseBooleanLiteral(BooleanLiteral object) {
		return DFLTypeFactory.BOOLEAN;
	}

	@Override
	public IDFLType caseIntegerLiteral(IntegerLiteral object) {
		return DFLTypeFactory.NUMBER;
	}

	/**
	 * A single-pair object like {name: "x"} becomes an object with one field; when the element is
	 * not a key/value pair or its key is not a string literal, the generic object type is
	 * returned.
	 */
	@Override
	public IDFLType caseSingleKeyValuePairObj(SingleKeyValuePairObj object) {
		Optional<IDFLField> field = Optional.empty();

		ObjectElement element = object.getObjectElement();
		if (element instanceof KeyValuePair) {
			field = toField((KeyValuePair) element);
		}

		return field.isPresent() ? DFLTypeFactory.objectWith(Arrays.asList(field.get())) : DFLTypeFactory.ANY_OBJECT;
	}

	/**
	 * Types a dot selector according to its operator string, with three cases: attribute access,
	 * multi-value selection, and plain field selection.
	 */
	@Override
	public IDFLType caseDotSelector(DotSelector object) {
		// Attribute selection such as payload.@id is resolved through the attribute proposals for
		// the data, not through the data's field list.
		if (object.getType().equals(".@")) {
			return resolveAttributeType(object);
		}

		// Multi-value selection always yields an array; for example with data of type {item:
		// String} and selector item, the result is an array of String, and a missing selector
		// gives an array of UNKNOWN.
		if (object.getType().equals(".*")) {
			IDFLType result = doSwitch(object.getData());
			SelectorOrFunction selector = object.getSelector();
			return DFLTypeFactory.arrayOf(selector != null ? selectValue(result, selector.getName())
					: DFLTypeFactory.UNKNOWN);
		}

		// Plain selection resolves the data first, then picks the named field from it; a missing
		// selector gives UNKNOWN.
		IDFLType result = doSwitch(object.getData());
		SelectorOrFunction selector = object.getSelector();
		return selector != null ? selectValue(result, selector.getName()) : DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Asks a DotSelectorProposalFieldsProvider, using this resolver, for the attributes available
	 * on the data, and returns the type of the first one whose local name equals the selector
	 * name; no match or no selector gives UNKNOWN.
	 */
	private IDFLType resolveAttributeType(DotSelector object) {
		DotSelectorProposalFieldsProvider provider = new DotSelectorProposalFieldsProvider();
		List<IDFLField> attributes = provider.getAttributes(object.getData(), this);

		for (IDFLField attribute : attributes) {
			String attrName = attribute.getName().getLocalPart();
			// With no selector the name is null, and equals(null) is false, so no attribute
			// matches.
			String selectorName = object.getSelector() != null ? object.getSelector().getName() : null;
			if (attrName.equals(selectorName)) {
				return attribute.getType();
			}
		}
		return DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Public and static so that other code can look up a field type without a resolver instance.
	 * On an object it returns the named field's type. On an array of objects it applies the lookup
	 * to the element type and wraps it back in an array, so an array of {name: String} with
	 * selector name gives an array of String. Anything else, including arrays of non-objects,
	 * gives UNKNOWN.
	 */
	public static IDFLType selectValue(IDFLType result, String selector) {
		if (result.isObject()) {
			IDFLObjectType objectType = result.asObjectType();
			return resolveSelectorType(selector, objectType);

		} else if (result.isArray()) {

			IDFLType arrayType = result.asArrayType().getType();

			if (arrayType.isObject()) {
				IDFLObjectType objectType = arrayType.asObjectType();
				return DFLTypeFactory.arrayOf(resolveSelectorType(selector, objectType));
			}
			return DFLTypeFactory.UNKNOWN;
		}

		return DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Returns the type of the first field whose local name matches the selector. A field holding
	 * an unbounded array is unwrapped to its element type, so field items: Array<Number> selected
	 * by items gives Number, while a bounded array type is returned as is. With no match the
	 * result is UNKNOWN.
	 */
	private static IDFLType resolveSelectorType(String selector, IDFLObjectType objectType) {
		List<IDFLField> fields = objectType.getFields();
		for (IDFLField field : fields) {
			if (matchesField(field, selector)) {

				if (field.getType() instanceof IDFLArrayType) {
					IDFLArrayType arrayType = (IDFLArrayType) field.getType();
					if (arrayType.isUnbounded()) {
						return arrayType.getType();
					}
				}
				return field.getType();
			}
		}

		// XXX: maybe use error!
		return DFLTypeFactory.UNKNOWN;
	}

	/**
	 * A bare Selector has no type of its own, so it takes the type of the node that contains it.
	 */
	@Override
	public IDFLType caseSelector(Selector object) {
		return doSwitch(object.eContainer());
	}

	/**
	 * Types bracket selection by the kind of expression inside the brackets, after resolving the
	 * data it is applied to.
	 */
	@Override
	public IDFLType caseDynamicSelector(DynamicSelector object) {
		Expression expression = object.getExpression();
		IDFLType result = doSwitch(object.getData());

		// A quoted key such as payload["name"] is handled like a dot selection; matchesField
		// passes the key through removeQuotes before comparing it.
		if (expression instanceof QuotedStringLiteral) {
			return selectValue(result, ((QuotedStringLiteral) expression).getValue());
		}

		// A numeric index such as payload[1] is positional: see selectIndex.
		if (expression instanceof IntegerLiteral) {
			int index = ((IntegerLiteral) expression).getValue().intValue();
			return selectIndex(result, index);
		}

		// A binary function inside the brackets leaves the data's type unchanged.
		if (expression instanceof BinaryFunction) {
			return result;
		}

		// Any other expression kind goes to the inherited case method; if that returns null,
		// doSwitch turns it into UNKNOWN.
		return super.caseDynamicSelector(object);
	}

	/**
	 * Types positional access. On an object the index picks a field by declaration order, so index
	 * 1 on {a: Number, b: String} gives String, while an index equal to or beyond the field count
	 * gives UNKNOWN. On an array the index is ignored and the element type is returned. On
	 * anything assignable to String the result is String, and all other types give UNKNOWN.
	 */
	private IDFLType selectIndex(IDFLType result, int index) {
		if (result.isObject()) {

			List<IDFLField> fields = result.asObjectType().getFields();
			if (fields.size() > index) {
				IDFLField idflField = fields.get(index);
				return idflField.getType();
			}

		} else if (result.isArray()) {
			IDFLType arrayType = result.asArrayType().getType();
			return arrayType;
		} else if (DFLTypeFactory.STRING.isAssignableFrom(result)) {
			return DFLTypeFactory.STRING;
		}

		return DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Same lookup as a plain dot selection: resolve the data, then select the named field; without
	 * a selector the result is UNKNOWN.
	 */
	@Override
	public IDFLType caseValueSelector(ValueSelector object) {
		IDFLType result = doSwitch(object.getData());
		Selector selector = object.getSelector();
		return selector != null ? selectValue(result, selector.getName()) : DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Compares only the local part of the field's QName, so namespaces are ignored; the selector
	 * name is passed through DFLModelHelper.removeQuotes before the comparison.
	 */
	private static boolean matchesField(IDFLField field, String name) {
		String selectorValue = DFLModelHelper.removeQuotes(name);
		return field.getName().getLocalPart().equals(selectorValue);
	}

	/**
	 * Looks the reference up in the evaluation context; names not in the context resolve to
	 * UNKNOWN.
	 */
	@Override
	public IDFLType caseVariableReference(VariableReference object) {
		String reference = object.getReference();

		Optional<IDFLType> variable = context.getVariable(reference);
		return variable.orElse(DFLTypeFactory.UNKNOWN);
	}

	/**
	 * Built-in function names listed below are typed by their operator descriptors, which take the
	 * resolved types of the first one or two arguments. Arguments that are absent resolve to
	 * UNKNOWN because getParameter returns null and doSwitch maps null to UNKNOWN, so sizeOf()
	 * with no arguments passes UNKNOWN to its descriptor.
	 */
	@Override
	public IDFLType caseFunctionCall(FunctionCall object) {
		String reference = object.getName();
		switch (reference) {
		case "lower":
			return new LowerOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)));

		case "upper":
			return new UpperOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)));

		case "sizeOf":
			return new SizeOfOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)));

		case "contains":
			return new ContainsOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		case "trim":
			return new TrimOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)));

		case "splitBy":
			return new SplitByOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		case "endsWith":
			return new EndsWithOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		case "startsWith":
			return new StartsWithOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		case "pluck":
			return new PluckObjectOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		case "mapObject":
			return new MapObjectOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));
		case "to":
			return new ToOperationDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));
		case "++":
			return new AppendOperationDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		case "map":
			return new MapOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));
		case "filter":
			return new FilterOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));
		case "reduce":
			return new ReduceOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));
		case "groupBy":
			return new GroupByOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));
		case "orderBy":
			return new OrderByOperatorDescriptor().getReturnTypes(doSwitch(getParameter(object, 0)),
					doSwitch(getParameter(object, 1)));

		}

		// Names outside the built-in list are looked up in the context, for example a function
		// declared in the script header; unknown names give UNKNOWN.
		Optional<IDFLType> variable = context.getVariable(reference);
		return variable.isPresent() ? variable.get() : DFLTypeFactory.UNKNOWN;
	}

	/**
	 * Returns the argument at the given position, or null when the list is null or too short;
	 * callers rely on doSwitch treating that null as UNKNOWN.
	 */
	private Expression getParameter(FunctionCall object, int index) {
		EList<Expression> parameterList = object.getParameters();

		if (parameterList != null && index < parameterList.size()) {
			return parameterList.get(index);
		}

		return null;
	}

	/**
	 * Searches the project's cached configurations in order and returns the first flow with the
	 * given name, paired with the configuration that holds it.
	 */
	private Optional<Pair<Container, MuleConfiguration>> getFlowAndConfigInProject(IMuleProject project,
			String flowName) {

		List<MuleConfiguration> configurations = project.getConfigurationsCache().getConfigurations();

		for (MuleConfiguration muleConfiguration : configurations) {
			Optional<Container> flow = muleConfiguration.getFlow(flowName);
			if (flow.isPresent()) {
				return Optional.of(Pair.of(flow.get(), muleConfiguration));
			}
		}

		return Optional.empty();
	}

	private Optional<String> getLookupFlowName(FunctionCall object) {
		EList<Expression> parameters = new BasicEList.UnmodifiableEList(0, new Object[] {});
		if (parameters.isEmpty()) {
			return Optional.empty();
		}

		Expression expr = parameters.get(0);
		if (expr instanceof QuotedStringLiteral) {

			// removes quote
			String str = ((QuotedStringLiteral) expr).getValue();
			String unquotedStr = str.substring(1, str.length() - 1);
			return Optional.of(unquotedStr);
		}

		return Optional.empty();
	}

	/**
	 * A dollar variable is looked up under the string formed by joining its tokens with no
	 * separator; a name not in the context gives UNKNOWN.
	 */
	@Override
	public IDFLType caseDollarVariable(DollarVariable object) {

		String money = object.getTokens().stream().collect(Collectors.joining());

		Optional<IDFLType> dollar = context.getVariable(money);

		return dollar.orElse(DFLTypeFactory.UNKNOWN);
	}

	/**
	 * Lambda-like nodes are not evaluated here; DFLTypeFactory.lambdaOf wraps the node together
	 * with the current context, so the body can be typed later against that context.
	 */
	@Override
	public IDFLType caseClojureOperatorOrOrExpression(ClojureOperatorOrOrExpression object) {
		return DFLTypeFactory.lambdaOf(context, object);
	}

	@Override
	public IDFLType caseClojureOperator(ClojureOperator object) {
		return DFLTypeFactory.lambdaOf(context, object);
	}

	@Override
	public IDFLType caseLambdaLiteral(LambdaLiteral object) {
		return DFLTypeFactory.lambdaOf(context, object);
	}

	/**
	 * Types infix calls such as items map f, where the element is the left operand and the
	 * function is the right one. A recognised function name goes to the matching operator
	 * descriptor with both resolved types.
	 */
	@Override
	public IDFLType caseBinaryFunction(BinaryFunction object) {

		ClojureOperatorOrOrExpression function = object.getFunction();

		// Only a function name written as a plain variable reference takes part in the built-in
		// dispatch; any other form, or an unlisted name, falls through to the code below.
		if (object.getFunctionName() instanceof VariableReference) {
			String variableName = ((VariableReference) object.getFunctionName()).getReference();

			switch (variableName) {
			case "contains":
				return new ContainsOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));

			case "splitBy":
				return new SplitByOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));

			case "endsWith":
				return new EndsWithOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));

			case "startsWith":
				return new StartsWithOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));

			case "pluck":
				return new PluckObjectOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));

			case "mapObject":
				return new MapObjectOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			case "to":
				return new ToOperationDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			case "++":
				return new AppendOperationDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));

			case "map":
				return new MapOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			case "filter":
				return new FilterOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			case "reduce":
				return new ReduceOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			case "groupBy":
				return new GroupByOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			case "orderBy":
				return new OrderByOperatorDescriptor().getReturnTypes(doSwitch(object.getElement()),
						doSwitch(object.getFunction()));
			}
		}

		// Without a recognised name the result is the type of the right-hand side: its
		// or-expression when present, otherwise its closure operator; with no function at all it
		// is UNKNOWN.
		if (function != null) {
			if (function.getOrExpression() != null) {
				return doSwitch(function.getOrExpression());
			}

			return doSwitch(function.getClojureOperator());
		}

		return DFLTypeFactory.UNKNOWN;
	}

	/**
	 * A fun declaration becomes a lambda type over its body expression, with its parameter names
	 * collected in declaration order and bound in the captured context.
	 */
	@Override
	public IDFLType caseFunctionDirective(FunctionDirective object) {
		LambdaLiteral function = object.getFunction();

		EList<FunctionParameter> parameters = function.getFParameters();
		List<String> paramNames = parameters.stream().map(FunctionParameter::getName).collect(Collectors.toList());
		return DFLTypeFactory.lambdaOf(context, function.getExpression(), paramNames);
	}

	@Override
	public IDFLType caseNullLiteral(NullLiteral object) {
		return DFLTypeFactory.NULL;
	}

	/**
	 * A filter selector is typed as though it were a call to filter with the data and the filter
	 * expression as the two arguments.
	 */
	@Override
	public IDFLType caseFilterSelector(FilterSelector object) {
		return new FilterOperatorDescriptor().getReturnTypes(doSwitch(object.getData()),
				doSwitch(object.getExpression()));
	}

	/**
	 * Both operands are resolved and the Or descriptor decides the result type.
	 */
	@Override
	public IDFLType caseOr(Or object) {
		return new OrOperatorDescriptor().getReturnTypes(doSwitch(object.getLeft()), doSwitch(object.getRight()));
	}

	/**
	 * Comparisons and type tests always produce a boolean, so their operands are not resolved.
	 */
	@Override
	public IDFLType caseNotEqual(NotEqual object) {
		return DFLTypeFactory.BOOLEAN;
	}

	@Override
	public IDFLType caseIs(Is object) {
		return DFLTypeFactory.BOOLEAN;
	}

	/**
	 * An Object type with a schema becomes a subtype of the generic object named "Object$",
	 * carrying the schema properties; without a schema it is the generic object type.
	 */
	@Override
	public IDFLType caseObjectSimpleType(ObjectSimpleType object) {

		Schema schema = object.getSchema();

		if (schema != null) {
			return DFLTypeFactory.extendFrom(DFLTypeFactory.ANY_OBJECT, "Object$",
					DFLTypeSystem.loadSchemaToMap(schema));
		}

		return DFLTypeFactory.ANY_OBJECT;
	}

	/**
	 * Types a type-coercion expression from its target type. Only the first basic type of the
	 * first intersection is considered.
	 */
	@Override
	public IDFLType caseAs(As object) {
		TypeExpression type = object.getType();
		EList<IntersectionTypeExpression> intersectionTypes = type.getTypes();

		if (intersectionTypes != null && !intersectionTypes.isEmpty()) {

			IntersectionTypeExpression firstType = intersectionTypes.get(0);

			EList<BasicTypeExpression> types = firstType.getTypes();

			if (types != null && !types.isEmpty()) {
				BasicTypeExpression singleType = types.get(0);

				// XXX: expand this
				if (singleType instanceof TypeReference) {

					TypeReference asType = (TypeReference) singleType;

					String name = asType.getFullQualifiedName();

					Optional<IDFLType> lookupType = typeSystem.lookupType(name);
					if (lookupType.isPresent()) {
						IDFLType asDflType = lookupType.get();

						Schema schema = asType.getSchema();

						// A schema on the reference derives a subtype named after the type plus
						// "$" that carries the schema properties.
						if (schema != null) {
							asDflType = DFLTypeFactory.extendFrom(lookupType.get(), name + "$",
									DFLTypeSystem.loadSchemaToMap(schema));
						}

						IDFLType doSwitch = doSwitch(object.getElement());

						// When both the coerced value and the target are arrays, the target's
						// array type is kept but with the value's element type; for example an
						// array of {a: Number} coerced to an array type keeps {a: Number} as the
						// element type.
						if (doSwitch.isArray() && asDflType.isArray()) {
							return asDflType.asArrayType().withType(doSwitch.asArrayType().getType());
						}

						return asDflType;
					}

				} else {
					// Any other basic type, such as an inline object type, is typed by dispatching
					// on it directly.
					return doSwitch(singleType);
				}
			}
		}

		return DFLTypeFactory.UNKNOWN;
	}

	@Override
	public IDFLType caseEqual(Equal t) {
		return DFLTypeFactory.BOOLEAN;
	}

	@Override
	public IDFLType caseSimilar(Similar t) {
		return DFLTypeFactory.BOOLEAN;
	}

	/**
	 * A type expression used as a value has the type of types itself, not the type it names.
	 */
	@Override
	public IDFLType caseTypeExpression(TypeExpression object) {
		return DFLTypeFactory.TYPE;
	}

	@Override
	public IDFLType caseGreaterThan(GreaterThan t) {
		return DFLTypeFactory.BOOLEAN;
	}

	@Override
	public IDFLType caseGreaterThanEqual(GreaterThanEqual t) {
		return DFLTypeFactory.BOOLEAN;
	}

	@Override
	public IDFLType caseLessThan(LessThan t) {
		return DFLTypeFactory.BOOLEAN;
	}

	@Override
	public IDFLType caseLessThanEqual(LessThanEqual t) {
		return DFLTypeFactory.BOOLEAN;
	}

	/**
	 * Arithmetic and shift operators resolve both operands and leave the result type to the
	 * matching operation descriptor.
	 */
	@Override
	public IDFLType casePlus(Plus t) {
		return new AdditionOperationDescriptor().getReturnTypes(doSwitch(t.getLeft()), doSwitch(t.getRight()));
	}

	@Override
	public IDFLType caseMinus(Minus t) {
		return new SubtractionOperationDescription().getReturnTypes(doSwitch(t.getLeft()), doSwitch(t.getRight()));
	}

	@Override
	public IDFLType caseRightShift(RightShift t) {
		return new RightShiftOperationDescriptor().getReturnTypes(doSwitch(t.getLeft()), doSwitch(t.getRight()));
	}

	@Override
	public IDFLType caseMultiply(Multiply t) {
		return new MultiplyOperationDescriptor().getReturnTypes(doSwitch(t.getLeft()), doSwitch(t.getRight()));
	}

	@Override
	public IDFLType caseDivision(Division t) {
		return new DivisionOperationDescriptor().getReturnTypes(doSwitch(t.getLeft()), doSwitch(t.getRight()));
	}

	/**
	 * Both operands are resolved and the And descriptor decides the result type.
	 */
	@Override
	public IDFLType caseAnd(And and) {
		return new AndOperatorDescriptor().getReturnTypes(doSwitch(and.getLeft()), doSwitch(and.getRight()));
	}

	/**
	 * Negation is always typed Number without resolving its operand.
	 */
	@Override
	public IDFLType caseUnaryMinus(UnaryMinus t) {
		return DFLTypeFactory.NUMBER;
	}

	@Override
	public IDFLType caseAnyDateLiteral(AnyDateLiteral ruleAnyDateLiteral) {
		return DFLTypeFactory.DATE;
	}

	@Override
	public IDFLType caseRealLiteral(RealLiteral object) {
		return DFLTypeFactory.NUMBER;
	}

	/**
	 * Single entry point for all recursion in this class: a null node gives UNKNOWN instead of
	 * being dispatched, and a null from the switch (no matching case) also becomes UNKNOWN, so
	 * callers never receive null.
	 */
	@Override
	public IDFLType doSwitch(EObject eObject) {
		if (eObject == null) {
			return DFLTypeFactory.UNKNOWN;
		}

		// The type system is built from the root document of the first node resolved, so one
		// instance is tied to that document for its whole life.
		if (typeSystem == null) {
			typeSystem = DFLTypeSystem.create(DFLModelHelper.getRootDocument(eObject));
		}

		IDFLType doSwitch = super.doSwitch(eObject);
		if (doSwitch == null) {
			return DFLTypeFactory.UNKNOWN;
		}

		return doSwitch;
	}

	/**
	 * Public entry point of the resolver interface; it is the same as calling doSwitch, including
	 * its null handling.
	 */
	@Override
	public IDFLType getReturnType(EObject eObject) {
		return doSwitch(eObject);
	}

}
