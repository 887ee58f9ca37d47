/*
 * Builds the content-assist type model: shared constants for built-in types, conversion from Mule
 * metadata types into IDFL types, lambda types built from parsed closures and expressions, and
 * builders for objects, arrays and fields. Metadata conversion runs through fromMetadataType into
 * toMetadata, which recurses over object fields and array elements. It threads a RecursionHandler
 * and a typedObjects map through the recursion, and the map lets a repeated object model reuse one
 * IDFL instance. Static fields initialise in textual order, so the error-related types must be
 * built before ERROR.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.LengthAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.ui.contentassist.model.DFLTypeSystem;
import org.mule.tooling.dfl.ui.contentassist.model.EvaluationContext;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.metadata.MetadataTypeWrapper;
import org.mule.tooling.dfl.ui.metadata.RecursionHandler;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.utils.LazyVal;
import org.mule.tooling.utils.Pair;

public class DFLTypeFactory {

	public static final IDFLType REGEX = new DefaultSimpleDFLModelType("Regex", "class");
	public static final IDFLType UNKNOWN = new DefaultSimpleDFLModelType("?");
	public static final IDFLType ANY_LAMBDA = new AnyLambda();
	public static final IDFLType STRING = new DefaultSimpleDFLModelType("String", "class", "format");
	public static final IDFLType BINARY = new DefaultSimpleDFLModelType("Binary", "class");
	public static final IDFLType ANY = new AnyDFLModelType("Any");
	public static final IDFLArrayType ANY_ARRAY = new DefaultArrayDFLModelType(ANY);
	public static final IDFLObjectType ANY_OBJECT = new DefaultObjectDFLModelType(Collections.<IDFLField>emptyList());
	public static final IDFLType BOOLEAN = new DefaultSimpleDFLModelType("Boolean", "class");
	public static final IDFLType TYPE = new DefaultSimpleDFLModelType("Type");
	public static final IDFLType NUMBER = new DefaultSimpleDFLModelType("Number", "class","format");
	public static final IDFLType RANGE = new DefaultArrayDFLModelType(NUMBER,"Range");
	public static final IDFLType URI = new DefaultSimpleDFLModelType("Uri", "class");
	public static final IDFLType DATE = new DefaultSimpleDFLModelType("Date", "class","format");
	public static final IDFLType DATETIME = new DefaultSimpleDFLModelType("DateTime", "class","format");
	public static final IDFLType LOCALDATETIME = new DefaultSimpleDFLModelType("LocalDateTime", "class","format");
	public static final IDFLType LOCALTIME = new DefaultSimpleDFLModelType("LocalTime", "class","format");
	public static final IDFLType TIME = new DefaultSimpleDFLModelType("Time", "class","format");
	public static final IDFLType TIMEZONE = new DefaultSimpleDFLModelType("Timezone", "class","format");
	public static final IDFLType PERIOD = new DefaultSimpleDFLModelType("Period", "class","format");
	public static final IDFLType NULL = new DefaultSimpleDFLModelType("Null");
	public static final IDFLType ITERATOR = new DefaultArrayDFLModelType(ANY,"Iterator");
	/**
	 * Built through the extendFrom(IDFLType, ...) overload, with STRING as the base and an empty
	 * property map.
	 */
	public static final IDFLType CDATA = DFLTypeFactory.extendFrom(STRING, "CData", new HashMap<>());
	/**
	 * MULE_MESSAGE, ERROR_TYPE and THROWABLE initialise before ERROR because createError reads
	 * them; moving any of them below ERROR would leave it holding null field types.
	 */
	private static final IDFLType MULE_MESSAGE = createMuleMessage();
	private static final IDFLType ERROR_TYPE = createErrorType();
	private static final IDFLType THROWABLE = createThrowable();
	public static final IDFLType ERROR = createError();
	/**
	 * One-entry cache read by fromMetadataType(MetadataType); it starts as undefined metadata
	 * paired with UNKNOWN, so a model equal to that undefined type returns UNKNOWN without
	 * conversion.
	 */
	private static Pair<? extends MetadataType, ? extends IDFLType> previousResult = Pair.of(MetadataFactory.undefined(), UNKNOWN);

	
	
	/**
	 * The lookup sits in doGet of a LazyVal rather than running here, so building the ExtendedType
	 * does not query the type system; a name the type system cannot resolve yields UNKNOWN.
	 */
	public static IDFLType extendFrom(DFLTypeSystem typeSytem, String type, String name,
			Map<String, Object> properties) {
		return new ExtendedType(new LazyVal<IDFLType>() {
			@Override
			protected IDFLType doGet() {
				Optional<IDFLType> lookupType = typeSytem.lookupType(type);
				return lookupType.orElse(UNKNOWN);
			}

		}, name, properties);
	}
	
	/**
	 * Wraps an already known type in the same LazyVal form so ExtendedType is always built one
	 * way; doGet simply returns the given type.
	 */
	public static IDFLType extendFrom(IDFLType from, String name,
			Map<String, Object> properties) {
		return new ExtendedType(new LazyVal<IDFLType>() {
			@Override
			protected IDFLType doGet() {
				return from;
			}

		}, name, properties);
	}

	/**
	 * Produces an object type with one field per metadata field, each keyed by its QName. Every
	 * field gets its own fresh RecursionHandler and typedObjects map, so object instances are not
	 * shared between sibling fields.
	 */
	public static IDFLType fromMetaDataProperties(ObjectType variables) {
    	List<IDFLField> propertyFields = new ArrayList<>();
    	Collection<ObjectFieldType> fields = variables.getFields();
		for (ObjectFieldType field: fields) {
    		MetadataType metadataType = field.getValue();

    		RecursionHandler recursionHandler = new RecursionHandler();
    		Map<MetadataTypeWrapper, IDFLType> typedObjects = new HashMap<>();
			
    		// XML-format fields also carry their attribute fields, and the field is registered
    		// with the recursion handler before its value type is converted.
    		if (MetadataFormat.XML.equals(metadataType.getMetadataFormat())) {
    			QName qName = MetadataTypeHelper.toQName(field);
    			List<IDFLField> attributes = toDFLFields(MetadataTypeHelper.getAttributeFields(field));
    			recursionHandler.add(recursionHandler.newField(qName, metadataType));
				IDFLField dflField = DFLTypeFactory.field(qName, fromMetadataType(metadataType, recursionHandler, typedObjects), attributes);
    			propertyFields.add(dflField);
    			// Skips the non-XML path below so an XML field is added only once.
    			continue;
    		}
			QName qName = MetadataTypeHelper.toQName(field);
			
			
			IDFLField dflField = DFLTypeFactory.field(qName, fromMetadataType(metadataType, recursionHandler, typedObjects));
			propertyFields.add(dflField);
		}
		return objectWith(propertyFields);
	}
	
	public static IDFLType fromMetadataType(MetadataType model) {
		if (previousResult.getLeft().equals(model)) {
			return previousResult.getRight();
		}
		// Each top-level conversion starts with an empty recursion context and object map.
		return fromMetadataType(model, new RecursionHandler(), Maps.newHashMap());
	}
	
	public static IDFLType fromMetadataType(MetadataType model, RecursionHandler recursionHandler, Map<MetadataTypeWrapper, IDFLType> typedObjects) {
		return toMetadata(model, recursionHandler, typedObjects);
	}
	
	public static Optional<IDFLType> fromMetadataType(Optional<MetadataType> modelOpt) {
		return modelOpt.map(DFLTypeFactory::fromMetadataType);
	}
	
	/**
	 * Dispatch order matters: ObjectFieldType is tested first so its repeated flag is honoured,
	 * and FunctionType is tested before ObjectType. Any kind not listed, for example a union or an
	 * undefined type, falls through to NULL.
	 */
	private static IDFLType toMetadata(MetadataType model, RecursionHandler recursionHandler, Map<MetadataTypeWrapper, IDFLType> typedObjects) {
		IDFLType result;
		if(model instanceof ObjectFieldType) {
			ObjectFieldType objectFieldType = (ObjectFieldType)model;
			IDFLType dflType = toMetadata(objectFieldType.getValue(), recursionHandler, typedObjects);
			// A repeated field becomes an unbounded array of its value type; for example, a
			// repeated string field gives an array of STRING with unbounded true.
			result = objectFieldType.isRepeated() ? arrayOf(dflType, true) : dflType;
		} else if (model instanceof FunctionType) {
			// Returns at once, so function models never reach the shared result handling at the
			// end.
			return ANY_LAMBDA;
		} else if (model instanceof ObjectType) {
			MetadataTypeWrapper metaDataModelWrapper = new MetadataTypeWrapper(model);
			IDFLType dflType= typedObjects.get(metaDataModelWrapper);
			// The object is put into typedObjects with an empty field list before its fields are
			// converted. A field that points back to the same model, such as a Node with a child
			// Node, then finds this instance in the map instead of recursing forever. The fields
			// are afterwards added through getFields() of that registered instance.
			if (dflType == null) {
				IDFLObjectType dflObjectType = objectWith(new ArrayList<>(), MetadataTypeHelper.getName(model));
				typedObjects.put(metaDataModelWrapper, dflObjectType);
				Collection<ObjectFieldType> fields = ((ObjectType)model).getFields();
				List<IDFLField> objectDFLFields = toObjectDFLFields(fields, recursionHandler, typedObjects);
				for (IDFLField idflField : objectDFLFields) {
					dflObjectType.getFields().add(idflField);
				}
				dflType = dflObjectType;
			}
			result = dflType;
		} else if (model instanceof ArrayType) {
			MetadataType listElementModel = ((ArrayType)model).getType();
			IDFLType dflType = toMetadata(listElementModel, recursionHandler, typedObjects);
			// unbounded when no maximum length is declared
			Optional<LengthAnnotation> lengthAnnotation = model.getAnnotation(LengthAnnotation.class);
			// For example, a LengthAnnotation with max 5 gives a bounded array, and a missing
			// annotation or one with no max gives unbounded true.
			result = arrayOf(dflType, !lengthAnnotation.flatMap(LengthAnnotation::getMax).isPresent());
		} else if (model instanceof StringType) {
			result = STRING;
		} else if (model instanceof BooleanType) {
			result = BOOLEAN;
		} else if (model instanceof BinaryType) {
			result = BINARY;
		} else if (model instanceof DateType) {
			result = DATE;
		} else if (model instanceof DateTimeType) {
			result = DATETIME;
		} else if (model instanceof NumberType) {
			result = NUMBER;
		} else {
			result = NULL;
		}
		return result;
	}
	
	/**
	 * Uses the one-argument array constructor, which defaults to bounded and the name "Array".
	 */
	public static IDFLArrayType arrayOf(IDFLType type) {
		return new DefaultArrayDFLModelType(type);
	}
	public static IDFLArrayType arrayOf(IDFLType type, boolean unbounded) {
		return new DefaultArrayDFLModelType(type, unbounded);
	}
	public static IDFLArrayType arrayOf(IDFLType type, String typeName, boolean unbounded) {
		return new DefaultArrayDFLModelType(type, typeName, unbounded);
	}

	/**
	 * Either the or-expression or the closure operator is used. An or-expression whose enclosed
	 * child is a LambdaLiteral takes that literal's declared parameters; any other expression gets
	 * the implicit "$" and "$$" parameters.
	 */
	public static IDFLLambdaType lambdaOf(EvaluationContext context, ClojureOperatorOrOrExpression object) {
		if (object.getOrExpression() != null) {
			Expression expression = object.getOrExpression();
			if (DflFactoryUtils.fromEnclosedExpressionToChild(expression) instanceof LambdaLiteral) {
				return lambdaOf(context, (LambdaLiteral) DflFactoryUtils.fromEnclosedExpressionToChild(expression));
			} else {
				return lambdaOf(context, expression);
			}
		} else {
			ClojureOperator clojureOperator = object.getClojureOperator();
			return lambdaOf(context, clojureOperator);
		}	}

	public static IDFLLambdaType lambdaOf(EvaluationContext context, ClojureOperator object) {
		return new DefaultDFLLambdaType(context, object.getExpression(), 
				getParametersNames(object),
				getDefaultValues(object));
	}

	public static IDFLLambdaType lambdaOf(EvaluationContext context, LambdaLiteral object) {
		return new DefaultDFLLambdaType(context, object.getExpression(), 
				getParametersNames(object),
				getDefaultValues(object));
	}
	
	/**
	 * Implicit two-parameter lambda: names "$" and "$$", with no default values.
	 */
	public static IDFLLambdaType lambdaOf(EvaluationContext context, Expression object) {
		return new DefaultDFLLambdaType(context, object, 
				Arrays.asList("$", "$$"),
				new ArrayList<EObject>());
	}
	/**
	 * Filter selectors expose only the single implicit parameter "$".
	 */
	public static IDFLLambdaType lambdaOf(EvaluationContext context, FilterSelector object) {
		return new DefaultDFLLambdaType(context, object.getExpression(), 
				Arrays.asList("$"), new ArrayList<>());
	}

	/**
	 * Yields ["$"] when param1 is absent, since param2 is then ignored; [p1, "$$"] when only
	 * param1 exists; and [p1, p2] when both exist. For example, a closure with the single
	 * parameter x gives [x, "$$"].
	 */
	private static List<String> getParametersNames(ClojureOperator clojureOperator) {
		List<String> paramNames = new ArrayList<>(2);
		final FunctionParameter param1 = clojureOperator.getParam1();
		if (param1!= null) {
			paramNames.add(param1.getName());
			final FunctionParameter param2 = clojureOperator.getParam2();
			if (param2 != null) {
				paramNames.add(param2.getName());
			} else {
				paramNames.add("$$");	
			}
		} else {
			paramNames.add("$");
		}
		return paramNames;
	}

	/**
	 * Null parameters and parameters without an initial value are dropped, so positions need not
	 * match the names list; for example, param1 with no default and param2 with default d give
	 * [d].
	 */
	private static List<EObject> getDefaultValues(ClojureOperator object) {
		return Stream.of(object.getParam1(), object.getParam2())
				.filter(input -> input != null)
				.map(input -> input.getInitialValue())
				.filter(input -> input != null)
				.collect(Collectors.toList());
	}
	/**
	 * Same naming rule as the ClojureOperator version, but read from the first two FParameters;
	 * for example, parameters a, b, c give [a, b], and an empty list gives ["$"].
	 */
	private static List<String> getParametersNames(LambdaLiteral object) {
		List<String> paramNames = new ArrayList<>(2);
		EList<FunctionParameter> fParameters = object.getFParameters();
		int parametersSize = fParameters.size();
		final FunctionParameter param1 = parametersSize > 0 ? fParameters.get(0) : null;
		if (param1!= null) {
			paramNames.add(param1.getName());
			final FunctionParameter param2 = parametersSize > 1 ? fParameters.get(1) : null;
			if (param2 != null) {
				paramNames.add(param2.getName());
			} else {
				paramNames.add("$$");	
			}
		} else {
			paramNames.add("$");
		}
		return paramNames;
	}

	/**
	 * Unlike the names, defaults come from every FParameter, including any past the second, with
	 * null initial values filtered out.
	 */
	private static List<EObject> getDefaultValues(LambdaLiteral object) {
		return object.getFParameters().stream()
				.map(input -> input.getInitialValue())
				.filter(input -> input != null)
				.collect(Collectors.toList());
	}


	
	/**
	 * Caller supplies the parameter names; no default values are attached.
	 */
	public static IDFLLambdaType lambdaOf(EvaluationContext context, EObject function, List<String> names) {
		return new DefaultDFLLambdaType(context, function, names, Collections.emptyList());
	}

	public static IDFLObjectType enumWith(String name,
			List<IDFLField> fields) {
		return new EnumDFLModelType(name, fields);
	}

	public static IDFLObjectType objectWith(List<IDFLField> fields) {
		return new DefaultObjectDFLModelType(fields);
	}
	/**
	 * A null, empty or whitespace-only name falls back to the unnamed object constructor.
	 */
	public static IDFLObjectType objectWith(List<IDFLField> fields, String objectName) {
		if (StringUtils.isBlank(objectName)) {
			return new DefaultObjectDFLModelType(fields);
		} else {
			return new DefaultObjectDFLModelType(fields, objectName);
		}
	}

	public static IDFLField field(QName name, IDFLType type) {
		return new DefaultDFLField(name, type);
	}
	public static IDFLField field(QName name, IDFLType type, List<IDFLField> attributes) {
		return new DefaultDFLField(name, type, attributes);
	}

	public static IDFLField field(QName name, IDFLType type,
			List<IDFLField> attributes, Optional<String> label) {
		return new DefaultDFLField(name, type, attributes, label);
	}

	/**
	 * Each attribute's value type is converted with a child RecursionHandler built from the
	 * current one, while typedObjects is shared; attribute fields get no nested attributes of
	 * their own.
	 */
	private static List<IDFLField> toDFLFields(
			Collection<AttributeFieldType> attributes, RecursionHandler recursionHandler, Map<MetadataTypeWrapper, IDFLType> typedObjects) {
    	return attributes.stream()
			.map((metaDataField) -> field(MetadataTypeHelper.toQName(metaDataField), toMetadata(metaDataField.getValue(), new RecursionHandler(recursionHandler), typedObjects),
					Collections.emptyList(),
					getFieldLabel(metaDataField)))
			.collect(Collectors.toList());
	}
	/**
	 * Passes the ObjectFieldType itself, not its value, to toMetadata so a repeated field becomes
	 * an array. The key's attributes, however, go through the context-free overload, which starts
	 * from a new handler and map.
	 */
	private static List<IDFLField> toObjectDFLFields(
			Collection<ObjectFieldType> fields, RecursionHandler recursionHandler, Map<MetadataTypeWrapper, IDFLType> typedObjects) {
    	return fields.stream()
			.map((metaDataField) -> field(MetadataTypeHelper.toQName(metaDataField), toMetadata(metaDataField, new RecursionHandler(recursionHandler), typedObjects),
					toDFLFields(metaDataField.getKey().getAttributes()),
					getFieldLabel(metaDataField)))
			.collect(Collectors.toList());
	}

	/**
	 * Entry point without context: a new RecursionHandler and an empty object map.
	 */
	private static List<IDFLField> toDFLFields(
			Collection<AttributeFieldType> collection) {
		return toDFLFields(collection, new RecursionHandler(), Maps.newHashMap());
	}

	/**
	 * Returns the LabelAnnotation's value, or empty when the field has no label.
	 */
	public static Optional<String> getFieldLabel(MetadataType metaDataField) {
		Optional<LabelAnnotation> labelMetaDataProperty = metaDataField.getAnnotation(LabelAnnotation.class);
		return labelMetaDataProperty.map(LabelAnnotation::getValue);
	}

	
	/**
	 * Reads ERROR_TYPE, THROWABLE and MULE_MESSAGE, which are already set by the static
	 * initialisation order.
	 */
	private static IDFLType createError() {
		List<IDFLField> fields = new ArrayList<>(5);
		fields.add(new DefaultDFLField(new QName("description"),STRING));
		fields.add(new DefaultDFLField(new QName("detailedDescription"),STRING));
		fields.add(new DefaultDFLField(new QName("errorType"),ERROR_TYPE));
		fields.add(new DefaultDFLField(new QName("exception"),THROWABLE));
		fields.add(new DefaultDFLField(new QName("muleMessage"),MULE_MESSAGE));
		return objectWith(fields, "Error");
	}

	/**
	 * parentErrorType is appended after objectWith because its type is the ErrorType object just
	 * built; it goes into the same list instance that was passed to objectWith.
	 */
	private static IDFLType createErrorType() {
		List<IDFLField> fields = new ArrayList<>(3);
		fields.add(new DefaultDFLField(new QName("identifier"),STRING));
		fields.add(new DefaultDFLField(new QName("namespace"),STRING));
		IDFLObjectType errorType = objectWith(fields, "ErrorType");
		fields.add(new DefaultDFLField(new QName("parentErrorType"),errorType));
		return errorType;
	}

	/**
	 * cause is appended after the object exists so that its type can be the Throwable object
	 * itself, added to the list already passed to objectWith.
	 */
	private static IDFLType createThrowable() {
		List<IDFLField> fields = new ArrayList<>(4);
		fields.add(new DefaultDFLField(new QName("backtrace"),ANY_OBJECT));
		fields.add(new DefaultDFLField(new QName("detailMessage"),STRING));
		fields.add(new DefaultDFLField(new QName("message"),STRING));
		IDFLObjectType throwableType = objectWith(fields, "Throwable");
		fields.add(new DefaultDFLField(new QName("cause"),throwableType));
		return throwableType;
	}

	/**
	 * payload and attributes are typed as ANY_OBJECT, so they carry no known fields of their own.
	 */
	private static IDFLType createMuleMessage() {
		List<IDFLField> fields = new ArrayList<>(2);
		fields.add(new DefaultDFLField(new QName("payload"),ANY_OBJECT));
		fields.add(new DefaultDFLField(new QName("attributes"),ANY_OBJECT));
		return objectWith(fields, "Message");
	}
	}
