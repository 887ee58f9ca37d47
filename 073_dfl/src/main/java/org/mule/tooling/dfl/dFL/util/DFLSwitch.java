/*
 * Dispatches an EMF model object from the DFL package to a type-specific handler and returns that
 * handler's result. Switch's inherited doSwitch(EObject) resolves the object's EClass and asks
 * isSwitchFor whether it belongs to the package held in modelPackage. If it does, the classifier
 * ID comes to the int-based doSwitch here, which casts the object and calls case methods from the
 * most specific type outward. Every case method and defaultCase returns null, so a subclass
 * overrides only the ones it needs, and a null from one case makes the next one be tried.
 */
package org.mule.tooling.dfl.dFL.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.AnnotatedDirective;
import org.mule.tooling.dfl.dFL.AnnotatedExpression;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.AnnotationDirective;
import org.mule.tooling.dfl.dFL.AnnotationParameter;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.AnyRegexLiteral;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayDeconstructPattern;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.ArrayElements;
import org.mule.tooling.dfl.dFL.ArrayEmptyPattern;
import org.mule.tooling.dfl.dFL.ArrayIndexSelector;
import org.mule.tooling.dfl.dFL.ArrayPattern;
import org.mule.tooling.dfl.dFL.ArrayTail;
import org.mule.tooling.dfl.dFL.ArrayType;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.AttributeType;
import org.mule.tooling.dfl.dFL.AttributeTypes;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.BasicTypeExpression;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.BracketSelector;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.ClosedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ClosedOrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.ClosedSimpleMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ConditionalArrayElement;
import org.mule.tooling.dfl.dFL.ConditionalAttribute;
import org.mule.tooling.dfl.dFL.ConditionalSchemaElement;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.DeconstructPattern;
import org.mule.tooling.dfl.dFL.DefaultPattern;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.DescendantSelector;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Division;
import org.mule.tooling.dfl.dFL.DoBlock;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.EnclosedTypeExpression;
import org.mule.tooling.dfl.dFL.Equal;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FilterSelector;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.FunctionType;
import org.mule.tooling.dfl.dFL.FunctionTypeParameter;
import org.mule.tooling.dfl.dFL.GreaterThan;
import org.mule.tooling.dfl.dFL.GreaterThanEqual;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.ImportedElement;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyExpression;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.KeyValuePairType;
import org.mule.tooling.dfl.dFL.KeywordSelector;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.LeftShift;
import org.mule.tooling.dfl.dFL.LessThan;
import org.mule.tooling.dfl.dFL.LessThanEqual;
import org.mule.tooling.dfl.dFL.LiteralPattern;
import org.mule.tooling.dfl.dFL.LiteralType;
import org.mule.tooling.dfl.dFL.LiteralTypeExpression;
import org.mule.tooling.dfl.dFL.LiteralValue;
import org.mule.tooling.dfl.dFL.LiteralValuePattern;
import org.mule.tooling.dfl.dFL.MetadataInjection;
import org.mule.tooling.dfl.dFL.MetadataInjectionExpression;
import org.mule.tooling.dfl.dFL.Minus;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.Multiply;
import org.mule.tooling.dfl.dFL.NamedExpressionPattern;
import org.mule.tooling.dfl.dFL.NamedLiteralPattern;
import org.mule.tooling.dfl.dFL.NamedPattern;
import org.mule.tooling.dfl.dFL.NamedRegexPattern;
import org.mule.tooling.dfl.dFL.NamedTypePattern;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.Negated;
import org.mule.tooling.dfl.dFL.NotEqual;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.ObjectDeconstructPattern;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectEmptyPattern;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.OrderedMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.OrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.Pattern;
import org.mule.tooling.dfl.dFL.PatternMatchingExpression;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.PropertyUpdateSelector;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.RegexPattern;
import org.mule.tooling.dfl.dFL.ReifiedIdentifier;
import org.mule.tooling.dfl.dFL.RightShift;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.SelectorWithNameSpace;
import org.mule.tooling.dfl.dFL.Similar;
import org.mule.tooling.dfl.dFL.SimpleSchemaElement;
import org.mule.tooling.dfl.dFL.SimpleSelector;
import org.mule.tooling.dfl.dFL.SingleImportedElement;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.StarImportedElement;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.StringSelector;
import org.mule.tooling.dfl.dFL.TypeDirective;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeParameterList;
import org.mule.tooling.dfl.dFL.TypeParameterType;
import org.mule.tooling.dfl.dFL.TypePattern;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.dFL.UnaryMinus;
import org.mule.tooling.dfl.dFL.UndefinedExpression;
import org.mule.tooling.dfl.dFL.Unless;
import org.mule.tooling.dfl.dFL.UpdateCase;
import org.mule.tooling.dfl.dFL.UpdateExpression;
import org.mule.tooling.dfl.dFL.UpdateSelectorExpression;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.dFL.Variable;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.VersionDirective;

/**
 * T is the single result type of every case method. Null is the signal to keep searching, so a
 * subclass cannot return null as a real answer: it would be read as unhandled, passed on to the
 * next case, and end at defaultCase.
 */
public class DFLSwitch<T> extends Switch<T> {
	/**
	 * Static, so one reference is shared by all instances of this class and of its subclasses. It
	 * stays null until the first constructor call fills it, and isSwitchFor reads it on every
	 * dispatch. It is protected, so a subclass that assigns it changes package matching for every
	 * instance at once.
	 */
	protected static DFLPackage modelPackage;
	/**
	 * Construction is what sets modelPackage. No instance can reach isSwitchFor before at least
	 * one constructor has run, so the field is filled before any dispatch.
	 */
	public DFLSwitch() {
		// The null check means the assignment happens only on the first construction. Later
		// instances leave the existing value in place, including a value that a subclass may have
		// assigned.
		if (modelPackage == null) {
			modelPackage = DFLPackage.eINSTANCE;
		}
	}
	/**
	 * Compares by reference, not by name or namespace URI, so only the exact EPackage instance
	 * held in modelPackage matches. For an object of any other package, Switch does not call the
	 * int-based doSwitch below; it moves on to the object's first supertype, or to defaultCase
	 * when there is none.
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}
	// Tries the case for the classifier itself, then those of its supertypes, then defaultCase.
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		// Every fallback call in a branch compiles only because the cast type is assignable to
		// that method's parameter, so each branch lists the supertypes of its type. Calls stop at
		// the first non-null result. When a subclass overrides two cases that both apply to an
		// object, the earlier one in the branch wins and the later one is never called for that
		// object.
		switch (classifierID) {
			// Document has no supertype case here, so only caseDocument and then defaultCase can
			// answer. Every branch whose type inherits from none of the handled types has this
			// same two-step shape.
			case 0: {
				// The cast runs before any case method. If an object arrived with an ID whose
				// branch casts to an unrelated type, a ClassCastException would be thrown and no
				// handler would run.
				Document document = (Document)theEObject;
				T result = caseDocument(document);
				// defaultCase runs only when every earlier attempt returned null. Its value is
				// returned unchanged, null included, so with no overrides at all the whole
				// dispatch yields null.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				Body body = (Body)theEObject;
				T result = caseBody(body);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				Header header = (Header)theEObject;
				T result = caseHeader(header);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				HeaderSeparator headerSeparator = (HeaderSeparator)theEObject;
				T result = caseHeaderSeparator(headerSeparator);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				Directive directive = (Directive)theEObject;
				T result = caseDirective(directive);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Worked example: for a subclass that overrides only caseDirective, an
			// AnnotatedDirective first gets null from caseAnnotatedDirective and is then answered
			// by caseDirective, so defaultCase is never reached.
			case 5: {
				AnnotatedDirective annotatedDirective = (AnnotatedDirective)theEObject;
				T result = caseAnnotatedDirective(annotatedDirective);
				if (result == null) result = caseDirective(annotatedDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// AnnotationDirective has the same two-level chain as AnnotatedDirective. A handler on
			// caseDirective therefore catches both unless their specific cases answer first.
			case 6: {
				AnnotationDirective annotationDirective = (AnnotationDirective)theEObject;
				T result = caseAnnotationDirective(annotationDirective);
				if (result == null) result = caseDirective(annotationDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				AnnotationParameter annotationParameter = (AnnotationParameter)theEObject;
				T result = caseAnnotationParameter(annotationParameter);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				Annotation annotation = (Annotation)theEObject;
				T result = caseAnnotation(annotation);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				ImportDirective importDirective = (ImportDirective)theEObject;
				T result = caseImportDirective(importDirective);
				if (result == null) result = caseDirective(importDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The chain here is three levels deep: ImportModuleOnly itself, then ImportDirective,
			// then Directive. A handler written for caseImportDirective also covers branches 10
			// and 11, unless their own cases return non-null first.
			case 10: {
				ImportModuleOnly importModuleOnly = (ImportModuleOnly)theEObject;
				T result = caseImportModuleOnly(importModuleOnly);
				if (result == null) result = caseImportDirective(importModuleOnly);
				if (result == null) result = caseDirective(importModuleOnly);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				ImportWithSubElements importWithSubElements = (ImportWithSubElements)theEObject;
				T result = caseImportWithSubElements(importWithSubElements);
				if (result == null) result = caseImportDirective(importWithSubElements);
				if (result == null) result = caseDirective(importWithSubElements);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// ImportedElement is a leaf in this branch. Its subtypes in branches 83 and 84 fall
			// back to caseImportedElement, but this branch has nothing above it to try.
			case 12: {
				ImportedElement importedElement = (ImportedElement)theEObject;
				T result = caseImportedElement(importedElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				VersionDirective versionDirective = (VersionDirective)theEObject;
				T result = caseVersionDirective(versionDirective);
				if (result == null) result = caseDirective(versionDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				NamespaceDirective namespaceDirective = (NamespaceDirective)theEObject;
				T result = caseNamespaceDirective(namespaceDirective);
				if (result == null) result = caseDirective(namespaceDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				VariableDirective variableDirective = (VariableDirective)theEObject;
				T result = caseVariableDirective(variableDirective);
				if (result == null) result = caseDirective(variableDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// TypeExpression falls back through three cases in the order EnclosedTypeExpression,
			// FunctionTypeParameter, BasicTypeExpression. If a subclass overrides both
			// caseFunctionTypeParameter and caseBasicTypeExpression, a TypeExpression receives the
			// result of caseFunctionTypeParameter.
			case 16: {
				TypeExpression typeExpression = (TypeExpression)theEObject;
				T result = caseTypeExpression(typeExpression);
				if (result == null) result = caseEnclosedTypeExpression(typeExpression);
				if (result == null) result = caseFunctionTypeParameter(typeExpression);
				if (result == null) result = caseBasicTypeExpression(typeExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Unlike most type-expression branches, IntersectionTypeExpression has no fallback to
			// caseBasicTypeExpression. A handler placed there does not see it; when
			// caseIntersectionTypeExpression returns null, the object goes straight to
			// defaultCase.
			case 17: {
				IntersectionTypeExpression intersectionTypeExpression = (IntersectionTypeExpression)theEObject;
				T result = caseIntersectionTypeExpression(intersectionTypeExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 18: {
				BasicTypeExpression basicTypeExpression = (BasicTypeExpression)theEObject;
				T result = caseBasicTypeExpression(basicTypeExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 19: {
				MetadataInjection metadataInjection = (MetadataInjection)theEObject;
				T result = caseMetadataInjection(metadataInjection);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// LiteralType is tried as itself and then as BasicTypeExpression. Branch 86 extends
			// this same chain one level further down.
			case 20: {
				LiteralType literalType = (LiteralType)theEObject;
				T result = caseLiteralType(literalType);
				if (result == null) result = caseBasicTypeExpression(literalType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 21: {
				EnclosedTypeExpression enclosedTypeExpression = (EnclosedTypeExpression)theEObject;
				T result = caseEnclosedTypeExpression(enclosedTypeExpression);
				if (result == null) result = caseBasicTypeExpression(enclosedTypeExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 22: {
				FunctionType functionType = (FunctionType)theEObject;
				T result = caseFunctionType(functionType);
				if (result == null) result = caseBasicTypeExpression(functionType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 23: {
				FunctionTypeParameter functionTypeParameter = (FunctionTypeParameter)theEObject;
				T result = caseFunctionTypeParameter(functionTypeParameter);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 24: {
				ObjectSimpleType objectSimpleType = (ObjectSimpleType)theEObject;
				T result = caseObjectSimpleType(objectSimpleType);
				if (result == null) result = caseBasicTypeExpression(objectSimpleType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 25: {
				KeyValuePairType keyValuePairType = (KeyValuePairType)theEObject;
				T result = caseKeyValuePairType(keyValuePairType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 26: {
				AttributeTypes attributeTypes = (AttributeTypes)theEObject;
				T result = caseAttributeTypes(attributeTypes);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 27: {
				AttributeType attributeType = (AttributeType)theEObject;
				T result = caseAttributeType(attributeType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// TypeReference is tried as BasicTypeExpression before KeyValuePairType. A subclass
			// that overrides both therefore gets the BasicTypeExpression answer for type
			// references, and caseKeyValuePairType sees them only when that answer is null.
			case 28: {
				TypeReference typeReference = (TypeReference)theEObject;
				T result = caseTypeReference(typeReference);
				if (result == null) result = caseBasicTypeExpression(typeReference);
				if (result == null) result = caseKeyValuePairType(typeReference);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 29: {
				ArrayType arrayType = (ArrayType)theEObject;
				T result = caseArrayType(arrayType);
				if (result == null) result = caseBasicTypeExpression(arrayType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The input, output, type and function directive branches (30 to 33) each fall back to
			// caseDirective only, with no intermediate case in between.
			case 30: {
				InputDirective inputDirective = (InputDirective)theEObject;
				T result = caseInputDirective(inputDirective);
				if (result == null) result = caseDirective(inputDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 31: {
				OutputDirective outputDirective = (OutputDirective)theEObject;
				T result = caseOutputDirective(outputDirective);
				if (result == null) result = caseDirective(outputDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 32: {
				TypeDirective typeDirective = (TypeDirective)theEObject;
				T result = caseTypeDirective(typeDirective);
				if (result == null) result = caseDirective(typeDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 33: {
				FunctionDirective functionDirective = (FunctionDirective)theEObject;
				T result = caseFunctionDirective(functionDirective);
				if (result == null) result = caseDirective(functionDirective);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// A LambdaLiteral is tried as Expression and then as ArrayElement. This is the same
			// tail that every expression-like branch below uses.
			case 34: {
				LambdaLiteral lambdaLiteral = (LambdaLiteral)theEObject;
				T result = caseLambdaLiteral(lambdaLiteral);
				if (result == null) result = caseExpression(lambdaLiteral);
				if (result == null) result = caseArrayElement(lambdaLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 35: {
				TypeParameterList typeParameterList = (TypeParameterList)theEObject;
				T result = caseTypeParameterList(typeParameterList);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 36: {
				TypeParameterType typeParameterType = (TypeParameterType)theEObject;
				T result = caseTypeParameterType(typeParameterType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 37: {
				Schema schema = (Schema)theEObject;
				T result = caseSchema(schema);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 38: {
				SchemaElement schemaElement = (SchemaElement)theEObject;
				T result = caseSchemaElement(schemaElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 39: {
				SimpleSchemaElement simpleSchemaElement = (SimpleSchemaElement)theEObject;
				T result = caseSimpleSchemaElement(simpleSchemaElement);
				if (result == null) result = caseSchemaElement(simpleSchemaElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 40: {
				ConditionalSchemaElement conditionalSchemaElement = (ConditionalSchemaElement)theEObject;
				T result = caseConditionalSchemaElement(conditionalSchemaElement);
				if (result == null) result = caseSchemaElement(conditionalSchemaElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 41: {
				Options options = (Options)theEObject;
				T result = caseOptions(options);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 42: {
				OptionElement optionElement = (OptionElement)theEObject;
				T result = caseOptionElement(optionElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 43: {
				Content content = (Content)theEObject;
				T result = caseContent(content);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// SingleKeyValuePairObj does not fall back to caseKeyValuePair or caseObjectElement.
			// After its own case, it is treated only as an Expression and then as an ArrayElement.
			case 44: {
				SingleKeyValuePairObj singleKeyValuePairObj = (SingleKeyValuePairObj)theEObject;
				T result = caseSingleKeyValuePairObj(singleKeyValuePairObj);
				if (result == null) result = caseExpression(singleKeyValuePairObj);
				if (result == null) result = caseArrayElement(singleKeyValuePairObj);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// An Expression that no handler answers is still offered to caseArrayElement before
			// defaultCase. Overriding caseArrayElement alone therefore also catches plain
			// expressions.
			case 45: {
				Expression expression = (Expression)theEObject;
				T result = caseExpression(expression);
				if (result == null) result = caseArrayElement(expression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 46: {
				ObjectPattern objectPattern = (ObjectPattern)theEObject;
				T result = caseObjectPattern(objectPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 47: {
				ObjectElement objectElement = (ObjectElement)theEObject;
				T result = caseObjectElement(objectElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// KeyValuePair falls back to ObjectElement only. It does not reach caseExpression, so
			// an expression-wide handler will not see key/value pairs.
			case 48: {
				KeyValuePair keyValuePair = (KeyValuePair)theEObject;
				T result = caseKeyValuePair(keyValuePair);
				if (result == null) result = caseObjectElement(keyValuePair);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// EnclosedObjectElement has the longest chain among object elements. ObjectElement is
			// tried before Expression and ArrayElement, so an override of caseObjectElement takes
			// precedence over caseExpression for these objects.
			case 49: {
				EnclosedObjectElement enclosedObjectElement = (EnclosedObjectElement)theEObject;
				T result = caseEnclosedObjectElement(enclosedObjectElement);
				if (result == null) result = caseObjectElement(enclosedObjectElement);
				if (result == null) result = caseExpression(enclosedObjectElement);
				if (result == null) result = caseArrayElement(enclosedObjectElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 50: {
				Key key = (Key)theEObject;
				T result = caseKey(key);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 51: {
				KeyExpression keyExpression = (KeyExpression)theEObject;
				T result = caseKeyExpression(keyExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 52: {
				DeclaredNamespace declaredNamespace = (DeclaredNamespace)theEObject;
				T result = caseDeclaredNamespace(declaredNamespace);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 53: {
				Attributes attributes = (Attributes)theEObject;
				T result = caseAttributes(attributes);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 54: {
				AttributeElement attributeElement = (AttributeElement)theEObject;
				T result = caseAttributeElement(attributeElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Attribute and ConditionalAttribute (branch 56) both fall back to
			// caseAttributeElement. That method is a single place to handle either kind.
			case 55: {
				Attribute attribute = (Attribute)theEObject;
				T result = caseAttribute(attribute);
				if (result == null) result = caseAttributeElement(attribute);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 56: {
				ConditionalAttribute conditionalAttribute = (ConditionalAttribute)theEObject;
				T result = caseConditionalAttribute(conditionalAttribute);
				if (result == null) result = caseAttributeElement(conditionalAttribute);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 57: {
				UpdateCase updateCase = (UpdateCase)theEObject;
				T result = caseUpdateCase(updateCase);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 58: {
				UpdateSelectorExpression updateSelectorExpression = (UpdateSelectorExpression)theEObject;
				T result = caseUpdateSelectorExpression(updateSelectorExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 59: {
				ClojureOperatorOrOrExpression clojureOperatorOrOrExpression = (ClojureOperatorOrOrExpression)theEObject;
				T result = caseClojureOperatorOrOrExpression(clojureOperatorOrOrExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 60: {
				NamedPattern namedPattern = (NamedPattern)theEObject;
				T result = caseNamedPattern(namedPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 61: {
				ReifiedIdentifier reifiedIdentifier = (ReifiedIdentifier)theEObject;
				T result = caseReifiedIdentifier(reifiedIdentifier);
				if (result == null) result = caseNamedPattern(reifiedIdentifier);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 62: {
				ClojureOperator clojureOperator = (ClojureOperator)theEObject;
				T result = caseClojureOperator(clojureOperator);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// SelectorOrFunction has no supertype case. It is the last fallback for all selector
			// branches except 68, where caseArrayElement comes after it.
			case 63: {
				SelectorOrFunction selectorOrFunction = (SelectorOrFunction)theEObject;
				T result = caseSelectorOrFunction(selectorOrFunction);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 64: {
				Selector selector = (Selector)theEObject;
				T result = caseSelector(selector);
				if (result == null) result = caseSelectorOrFunction(selector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 65: {
				SelectorWithNameSpace selectorWithNameSpace = (SelectorWithNameSpace)theEObject;
				T result = caseSelectorWithNameSpace(selectorWithNameSpace);
				if (result == null) result = caseSelector(selectorWithNameSpace);
				if (result == null) result = caseSelectorOrFunction(selectorWithNameSpace);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// KeywordSelector tries four cases in turn: itself, SelectorWithNameSpace, Selector,
			// SelectorOrFunction. StringSelector in branch 67 has the same chain.
			case 66: {
				KeywordSelector keywordSelector = (KeywordSelector)theEObject;
				T result = caseKeywordSelector(keywordSelector);
				if (result == null) result = caseSelectorWithNameSpace(keywordSelector);
				if (result == null) result = caseSelector(keywordSelector);
				if (result == null) result = caseSelectorOrFunction(keywordSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 67: {
				StringSelector stringSelector = (StringSelector)theEObject;
				T result = caseStringSelector(stringSelector);
				if (result == null) result = caseSelectorWithNameSpace(stringSelector);
				if (result == null) result = caseSelector(stringSelector);
				if (result == null) result = caseSelectorOrFunction(stringSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// FunctionCall mixes two hierarchies. It is tried as Expression first, then as
			// SelectorOrFunction, then as ArrayElement, so an override of caseExpression hides it
			// from caseSelectorOrFunction.
			case 68: {
				FunctionCall functionCall = (FunctionCall)theEObject;
				T result = caseFunctionCall(functionCall);
				if (result == null) result = caseExpression(functionCall);
				if (result == null) result = caseSelectorOrFunction(functionCall);
				if (result == null) result = caseArrayElement(functionCall);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 69: {
				FunctionCallArgs functionCallArgs = (FunctionCallArgs)theEObject;
				T result = caseFunctionCallArgs(functionCallArgs);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 70: {
				Pattern pattern = (Pattern)theEObject;
				T result = casePattern(pattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 71: {
				DeconstructPattern deconstructPattern = (DeconstructPattern)theEObject;
				T result = caseDeconstructPattern(deconstructPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 72: {
				LiteralValuePattern literalValuePattern = (LiteralValuePattern)theEObject;
				T result = caseLiteralValuePattern(literalValuePattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 73: {
				Variable variable = (Variable)theEObject;
				T result = caseVariable(variable);
				if (result == null) result = caseExpression(variable);
				if (result == null) result = caseArrayElement(variable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// VariableReference and DollarVariable (branch 75) fall back to caseVariable before
			// the Expression and ArrayElement tail. A handler on caseVariable therefore covers all
			// three variable branches, 73 to 75.
			case 74: {
				VariableReference variableReference = (VariableReference)theEObject;
				T result = caseVariableReference(variableReference);
				if (result == null) result = caseVariable(variableReference);
				if (result == null) result = caseExpression(variableReference);
				if (result == null) result = caseArrayElement(variableReference);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 75: {
				DollarVariable dollarVariable = (DollarVariable)theEObject;
				T result = caseDollarVariable(dollarVariable);
				if (result == null) result = caseVariable(dollarVariable);
				if (result == null) result = caseExpression(dollarVariable);
				if (result == null) result = caseArrayElement(dollarVariable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 76: {
				FunctionParameter functionParameter = (FunctionParameter)theEObject;
				T result = caseFunctionParameter(functionParameter);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 77: {
				VariableDefinition variableDefinition = (VariableDefinition)theEObject;
				T result = caseVariableDefinition(variableDefinition);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 78: {
				LiteralValue literalValue = (LiteralValue)theEObject;
				T result = caseLiteralValue(literalValue);
				if (result == null) result = caseExpression(literalValue);
				if (result == null) result = caseArrayElement(literalValue);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 79: {
				Array array = (Array)theEObject;
				T result = caseArray(array);
				if (result == null) result = caseExpression(array);
				if (result == null) result = caseArrayElement(array);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 80: {
				ArrayPattern arrayPattern = (ArrayPattern)theEObject;
				T result = caseArrayPattern(arrayPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 81: {
				ArrayElement arrayElement = (ArrayElement)theEObject;
				T result = caseArrayElement(arrayElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// ConditionalArrayElement is an ArrayElement but not an Expression, so caseExpression
			// is never called for it.
			case 82: {
				ConditionalArrayElement conditionalArrayElement = (ConditionalArrayElement)theEObject;
				T result = caseConditionalArrayElement(conditionalArrayElement);
				if (result == null) result = caseArrayElement(conditionalArrayElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 83: {
				StarImportedElement starImportedElement = (StarImportedElement)theEObject;
				T result = caseStarImportedElement(starImportedElement);
				if (result == null) result = caseImportedElement(starImportedElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 84: {
				SingleImportedElement singleImportedElement = (SingleImportedElement)theEObject;
				T result = caseSingleImportedElement(singleImportedElement);
				if (result == null) result = caseImportedElement(singleImportedElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 85: {
				MetadataInjectionExpression metadataInjectionExpression = (MetadataInjectionExpression)theEObject;
				T result = caseMetadataInjectionExpression(metadataInjectionExpression);
				if (result == null) result = caseMetadataInjection(metadataInjectionExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// LiteralTypeExpression has three levels: itself, then LiteralType, then
			// BasicTypeExpression.
			case 86: {
				LiteralTypeExpression literalTypeExpression = (LiteralTypeExpression)theEObject;
				T result = caseLiteralTypeExpression(literalTypeExpression);
				if (result == null) result = caseLiteralType(literalTypeExpression);
				if (result == null) result = caseBasicTypeExpression(literalTypeExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The three object simple type branches (87 to 89) each fall back through
			// ObjectSimpleType and then BasicTypeExpression.
			case 87: {
				ClosedObjectSimpleType closedObjectSimpleType = (ClosedObjectSimpleType)theEObject;
				T result = caseClosedObjectSimpleType(closedObjectSimpleType);
				if (result == null) result = caseObjectSimpleType(closedObjectSimpleType);
				if (result == null) result = caseBasicTypeExpression(closedObjectSimpleType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 88: {
				ClosedOrderedObjectSimpleType closedOrderedObjectSimpleType = (ClosedOrderedObjectSimpleType)theEObject;
				T result = caseClosedOrderedObjectSimpleType(closedOrderedObjectSimpleType);
				if (result == null) result = caseObjectSimpleType(closedOrderedObjectSimpleType);
				if (result == null) result = caseBasicTypeExpression(closedOrderedObjectSimpleType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 89: {
				OrderedObjectSimpleType orderedObjectSimpleType = (OrderedObjectSimpleType)theEObject;
				T result = caseOrderedObjectSimpleType(orderedObjectSimpleType);
				if (result == null) result = caseObjectSimpleType(orderedObjectSimpleType);
				if (result == null) result = caseBasicTypeExpression(orderedObjectSimpleType);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The four multiple key/value pair object branches (90 to 93) do not fall back to one
			// another or to caseSingleKeyValuePairObj. Each goes directly to the Expression and
			// ArrayElement tail.
			case 90: {
				MultipleKeyValuePairObj multipleKeyValuePairObj = (MultipleKeyValuePairObj)theEObject;
				T result = caseMultipleKeyValuePairObj(multipleKeyValuePairObj);
				if (result == null) result = caseExpression(multipleKeyValuePairObj);
				if (result == null) result = caseArrayElement(multipleKeyValuePairObj);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 91: {
				ClosedSimpleMultipleKeyValuePairObj closedSimpleMultipleKeyValuePairObj = (ClosedSimpleMultipleKeyValuePairObj)theEObject;
				T result = caseClosedSimpleMultipleKeyValuePairObj(closedSimpleMultipleKeyValuePairObj);
				if (result == null) result = caseExpression(closedSimpleMultipleKeyValuePairObj);
				if (result == null) result = caseArrayElement(closedSimpleMultipleKeyValuePairObj);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 92: {
				ClosedOrderedMultipleKeyValuePairObj closedOrderedMultipleKeyValuePairObj = (ClosedOrderedMultipleKeyValuePairObj)theEObject;
				T result = caseClosedOrderedMultipleKeyValuePairObj(closedOrderedMultipleKeyValuePairObj);
				if (result == null) result = caseExpression(closedOrderedMultipleKeyValuePairObj);
				if (result == null) result = caseArrayElement(closedOrderedMultipleKeyValuePairObj);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 93: {
				OrderedMultipleKeyValuePairObj orderedMultipleKeyValuePairObj = (OrderedMultipleKeyValuePairObj)theEObject;
				T result = caseOrderedMultipleKeyValuePairObj(orderedMultipleKeyValuePairObj);
				if (result == null) result = caseExpression(orderedMultipleKeyValuePairObj);
				if (result == null) result = caseArrayElement(orderedMultipleKeyValuePairObj);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// ObjectElements falls back to caseObjectPattern only. It is not offered to
			// caseObjectElement, despite the similar name.
			case 94: {
				ObjectElements objectElements = (ObjectElements)theEObject;
				T result = caseObjectElements(objectElements);
				if (result == null) result = caseObjectPattern(objectElements);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// StringLiteral reaches only caseKeyExpression after its own case. It is never offered
			// to caseExpression, caseLiteralValue or caseArrayElement, unlike QuotedStringLiteral
			// in branch 152.
			case 95: {
				StringLiteral stringLiteral = (StringLiteral)theEObject;
				T result = caseStringLiteral(stringLiteral);
				if (result == null) result = caseKeyExpression(stringLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Literals have the longest chains, six attempts before defaultCase. Worked example: a
			// subclass that overrides only caseLiteralValue gets a RealLiteral on the fourth
			// attempt, after caseRealLiteral, caseKeyExpression and caseLiteralValuePattern have
			// each returned null.
			case 96: {
				RealLiteral realLiteral = (RealLiteral)theEObject;
				T result = caseRealLiteral(realLiteral);
				if (result == null) result = caseKeyExpression(realLiteral);
				if (result == null) result = caseLiteralValuePattern(realLiteral);
				if (result == null) result = caseLiteralValue(realLiteral);
				if (result == null) result = caseExpression(realLiteral);
				if (result == null) result = caseArrayElement(realLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The order matters for IntegerLiteral too: caseKeyExpression is tried before
			// caseLiteralValuePattern. A subclass that handles both sees integer literals in
			// caseKeyExpression.
			case 97: {
				IntegerLiteral integerLiteral = (IntegerLiteral)theEObject;
				T result = caseIntegerLiteral(integerLiteral);
				if (result == null) result = caseKeyExpression(integerLiteral);
				if (result == null) result = caseLiteralValuePattern(integerLiteral);
				if (result == null) result = caseLiteralValue(integerLiteral);
				if (result == null) result = caseExpression(integerLiteral);
				if (result == null) result = caseArrayElement(integerLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 98: {
				BooleanLiteral booleanLiteral = (BooleanLiteral)theEObject;
				T result = caseBooleanLiteral(booleanLiteral);
				if (result == null) result = caseKeyExpression(booleanLiteral);
				if (result == null) result = caseLiteralValuePattern(booleanLiteral);
				if (result == null) result = caseLiteralValue(booleanLiteral);
				if (result == null) result = caseExpression(booleanLiteral);
				if (result == null) result = caseArrayElement(booleanLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 99: {
				AnyDateLiteral anyDateLiteral = (AnyDateLiteral)theEObject;
				T result = caseAnyDateLiteral(anyDateLiteral);
				if (result == null) result = caseKeyExpression(anyDateLiteral);
				if (result == null) result = caseLiteralValuePattern(anyDateLiteral);
				if (result == null) result = caseLiteralValue(anyDateLiteral);
				if (result == null) result = caseExpression(anyDateLiteral);
				if (result == null) result = caseArrayElement(anyDateLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// NullLiteral follows the same six-step chain as the other literals. A null return
			// from caseNullLiteral still means "unhandled" here; it has nothing to do with the
			// literal itself.
			case 100: {
				NullLiteral nullLiteral = (NullLiteral)theEObject;
				T result = caseNullLiteral(nullLiteral);
				if (result == null) result = caseKeyExpression(nullLiteral);
				if (result == null) result = caseLiteralValuePattern(nullLiteral);
				if (result == null) result = caseLiteralValue(nullLiteral);
				if (result == null) result = caseExpression(nullLiteral);
				if (result == null) result = caseArrayElement(nullLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The branches from 101 to 105 (annotated, update, pattern matching, default value and
			// binary function expressions) share the Expression then ArrayElement tail and have no
			// intermediate case.
			case 101: {
				AnnotatedExpression annotatedExpression = (AnnotatedExpression)theEObject;
				T result = caseAnnotatedExpression(annotatedExpression);
				if (result == null) result = caseExpression(annotatedExpression);
				if (result == null) result = caseArrayElement(annotatedExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 102: {
				UpdateExpression updateExpression = (UpdateExpression)theEObject;
				T result = caseUpdateExpression(updateExpression);
				if (result == null) result = caseExpression(updateExpression);
				if (result == null) result = caseArrayElement(updateExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 103: {
				PatternMatchingExpression patternMatchingExpression = (PatternMatchingExpression)theEObject;
				T result = casePatternMatchingExpression(patternMatchingExpression);
				if (result == null) result = caseExpression(patternMatchingExpression);
				if (result == null) result = caseArrayElement(patternMatchingExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 104: {
				DefaultValueExpression defaultValueExpression = (DefaultValueExpression)theEObject;
				T result = caseDefaultValueExpression(defaultValueExpression);
				if (result == null) result = caseExpression(defaultValueExpression);
				if (result == null) result = caseArrayElement(defaultValueExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 105: {
				BinaryFunction binaryFunction = (BinaryFunction)theEObject;
				T result = caseBinaryFunction(binaryFunction);
				if (result == null) result = caseExpression(binaryFunction);
				if (result == null) result = caseArrayElement(binaryFunction);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// PropertyUpdateSelector and ArrayIndexSelector (branch 107) fall back to
			// caseUpdateSelectorExpression only. Neither is offered to caseSelector.
			case 106: {
				PropertyUpdateSelector propertyUpdateSelector = (PropertyUpdateSelector)theEObject;
				T result = casePropertyUpdateSelector(propertyUpdateSelector);
				if (result == null) result = caseUpdateSelectorExpression(propertyUpdateSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 107: {
				ArrayIndexSelector arrayIndexSelector = (ArrayIndexSelector)theEObject;
				T result = caseArrayIndexSelector(arrayIndexSelector);
				if (result == null) result = caseUpdateSelectorExpression(arrayIndexSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The four named pattern branches, 108 to 111, each fall back to caseNamedPattern, as
			// ReifiedIdentifier in branch 61 also does.
			case 108: {
				NamedRegexPattern namedRegexPattern = (NamedRegexPattern)theEObject;
				T result = caseNamedRegexPattern(namedRegexPattern);
				if (result == null) result = caseNamedPattern(namedRegexPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 109: {
				NamedLiteralPattern namedLiteralPattern = (NamedLiteralPattern)theEObject;
				T result = caseNamedLiteralPattern(namedLiteralPattern);
				if (result == null) result = caseNamedPattern(namedLiteralPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 110: {
				NamedTypePattern namedTypePattern = (NamedTypePattern)theEObject;
				T result = caseNamedTypePattern(namedTypePattern);
				if (result == null) result = caseNamedPattern(namedTypePattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 111: {
				NamedExpressionPattern namedExpressionPattern = (NamedExpressionPattern)theEObject;
				T result = caseNamedExpressionPattern(namedExpressionPattern);
				if (result == null) result = caseNamedPattern(namedExpressionPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Every branch from 112 through 142 has this same three-step shape: the operator's own
			// case, then caseExpression, then caseArrayElement. A single caseExpression override
			// answers for all of them unless a specific case returns non-null first.
			case 112: {
				Or or = (Or)theEObject;
				T result = caseOr(or);
				if (result == null) result = caseExpression(or);
				if (result == null) result = caseArrayElement(or);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 113: {
				And and = (And)theEObject;
				T result = caseAnd(and);
				if (result == null) result = caseExpression(and);
				if (result == null) result = caseArrayElement(and);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 114: {
				Equal equal = (Equal)theEObject;
				T result = caseEqual(equal);
				if (result == null) result = caseExpression(equal);
				if (result == null) result = caseArrayElement(equal);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 115: {
				NotEqual notEqual = (NotEqual)theEObject;
				T result = caseNotEqual(notEqual);
				if (result == null) result = caseExpression(notEqual);
				if (result == null) result = caseArrayElement(notEqual);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 116: {
				Similar similar = (Similar)theEObject;
				T result = caseSimilar(similar);
				if (result == null) result = caseExpression(similar);
				if (result == null) result = caseArrayElement(similar);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 117: {
				LessThan lessThan = (LessThan)theEObject;
				T result = caseLessThan(lessThan);
				if (result == null) result = caseExpression(lessThan);
				if (result == null) result = caseArrayElement(lessThan);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 118: {
				LessThanEqual lessThanEqual = (LessThanEqual)theEObject;
				T result = caseLessThanEqual(lessThanEqual);
				if (result == null) result = caseExpression(lessThanEqual);
				if (result == null) result = caseArrayElement(lessThanEqual);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 119: {
				GreaterThan greaterThan = (GreaterThan)theEObject;
				T result = caseGreaterThan(greaterThan);
				if (result == null) result = caseExpression(greaterThan);
				if (result == null) result = caseArrayElement(greaterThan);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 120: {
				GreaterThanEqual greaterThanEqual = (GreaterThanEqual)theEObject;
				T result = caseGreaterThanEqual(greaterThanEqual);
				if (result == null) result = caseExpression(greaterThanEqual);
				if (result == null) result = caseArrayElement(greaterThanEqual);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Is is dispatched like the arithmetic and comparison operators. Nothing in this
			// switch groups it with patterns or types.
			case 121: {
				Is is = (Is)theEObject;
				T result = caseIs(is);
				if (result == null) result = caseExpression(is);
				if (result == null) result = caseArrayElement(is);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 122: {
				Plus plus = (Plus)theEObject;
				T result = casePlus(plus);
				if (result == null) result = caseExpression(plus);
				if (result == null) result = caseArrayElement(plus);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 123: {
				Minus minus = (Minus)theEObject;
				T result = caseMinus(minus);
				if (result == null) result = caseExpression(minus);
				if (result == null) result = caseArrayElement(minus);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 124: {
				RightShift rightShift = (RightShift)theEObject;
				T result = caseRightShift(rightShift);
				if (result == null) result = caseExpression(rightShift);
				if (result == null) result = caseArrayElement(rightShift);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 125: {
				LeftShift leftShift = (LeftShift)theEObject;
				T result = caseLeftShift(leftShift);
				if (result == null) result = caseExpression(leftShift);
				if (result == null) result = caseArrayElement(leftShift);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 126: {
				Multiply multiply = (Multiply)theEObject;
				T result = caseMultiply(multiply);
				if (result == null) result = caseExpression(multiply);
				if (result == null) result = caseArrayElement(multiply);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 127: {
				Division division = (Division)theEObject;
				T result = caseDivision(division);
				if (result == null) result = caseExpression(division);
				if (result == null) result = caseArrayElement(division);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 128: {
				As as = (As)theEObject;
				T result = caseAs(as);
				if (result == null) result = caseExpression(as);
				if (result == null) result = caseArrayElement(as);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 129: {
				UndefinedExpression undefinedExpression = (UndefinedExpression)theEObject;
				T result = caseUndefinedExpression(undefinedExpression);
				if (result == null) result = caseExpression(undefinedExpression);
				if (result == null) result = caseArrayElement(undefinedExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 130: {
				UnaryMinus unaryMinus = (UnaryMinus)theEObject;
				T result = caseUnaryMinus(unaryMinus);
				if (result == null) result = caseExpression(unaryMinus);
				if (result == null) result = caseArrayElement(unaryMinus);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 131: {
				Negated negated = (Negated)theEObject;
				T result = caseNegated(negated);
				if (result == null) result = caseExpression(negated);
				if (result == null) result = caseArrayElement(negated);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 132: {
				Using using = (Using)theEObject;
				T result = caseUsing(using);
				if (result == null) result = caseExpression(using);
				if (result == null) result = caseArrayElement(using);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 133: {
				If if_ = (If)theEObject;
				T result = caseIf(if_);
				if (result == null) result = caseExpression(if_);
				if (result == null) result = caseArrayElement(if_);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 134: {
				Unless unless = (Unless)theEObject;
				T result = caseUnless(unless);
				if (result == null) result = caseExpression(unless);
				if (result == null) result = caseArrayElement(unless);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 135: {
				DoBlock doBlock = (DoBlock)theEObject;
				T result = caseDoBlock(doBlock);
				if (result == null) result = caseExpression(doBlock);
				if (result == null) result = caseArrayElement(doBlock);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The selector-expression branches from 136 to 141 are Expressions, not Selectors.
			// They never reach caseSelector or caseSelectorOrFunction.
			case 136: {
				DescendantSelector descendantSelector = (DescendantSelector)theEObject;
				T result = caseDescendantSelector(descendantSelector);
				if (result == null) result = caseExpression(descendantSelector);
				if (result == null) result = caseArrayElement(descendantSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 137: {
				DotSelector dotSelector = (DotSelector)theEObject;
				T result = caseDotSelector(dotSelector);
				if (result == null) result = caseExpression(dotSelector);
				if (result == null) result = caseArrayElement(dotSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 138: {
				BracketSelector bracketSelector = (BracketSelector)theEObject;
				T result = caseBracketSelector(bracketSelector);
				if (result == null) result = caseExpression(bracketSelector);
				if (result == null) result = caseArrayElement(bracketSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 139: {
				DynamicSelector dynamicSelector = (DynamicSelector)theEObject;
				T result = caseDynamicSelector(dynamicSelector);
				if (result == null) result = caseExpression(dynamicSelector);
				if (result == null) result = caseArrayElement(dynamicSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 140: {
				FilterSelector filterSelector = (FilterSelector)theEObject;
				T result = caseFilterSelector(filterSelector);
				if (result == null) result = caseExpression(filterSelector);
				if (result == null) result = caseArrayElement(filterSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 141: {
				ValueSelector valueSelector = (ValueSelector)theEObject;
				T result = caseValueSelector(valueSelector);
				if (result == null) result = caseExpression(valueSelector);
				if (result == null) result = caseArrayElement(valueSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 142: {
				EnclosedExpression enclosedExpression = (EnclosedExpression)theEObject;
				T result = caseEnclosedExpression(enclosedExpression);
				if (result == null) result = caseExpression(enclosedExpression);
				if (result == null) result = caseArrayElement(enclosedExpression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// SimpleSelector falls back to Selector and SelectorOrFunction but skips
			// caseSelectorWithNameSpace, unlike the keyword and string selectors.
			case 143: {
				SimpleSelector simpleSelector = (SimpleSelector)theEObject;
				T result = caseSimpleSelector(simpleSelector);
				if (result == null) result = caseSelector(simpleSelector);
				if (result == null) result = caseSelectorOrFunction(simpleSelector);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// TypePattern, RegexPattern, LiteralPattern and DefaultPattern (branches 144, 145,
			// 146, 151) fall back to casePattern.
			case 144: {
				TypePattern typePattern = (TypePattern)theEObject;
				T result = caseTypePattern(typePattern);
				if (result == null) result = casePattern(typePattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 145: {
				RegexPattern regexPattern = (RegexPattern)theEObject;
				T result = caseRegexPattern(regexPattern);
				if (result == null) result = casePattern(regexPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 146: {
				LiteralPattern literalPattern = (LiteralPattern)theEObject;
				T result = caseLiteralPattern(literalPattern);
				if (result == null) result = casePattern(literalPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The four deconstruct pattern branches, 147 to 150, fall back to
			// caseDeconstructPattern and never to casePattern.
			case 147: {
				ArrayEmptyPattern arrayEmptyPattern = (ArrayEmptyPattern)theEObject;
				T result = caseArrayEmptyPattern(arrayEmptyPattern);
				if (result == null) result = caseDeconstructPattern(arrayEmptyPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 148: {
				ArrayDeconstructPattern arrayDeconstructPattern = (ArrayDeconstructPattern)theEObject;
				T result = caseArrayDeconstructPattern(arrayDeconstructPattern);
				if (result == null) result = caseDeconstructPattern(arrayDeconstructPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 149: {
				ObjectEmptyPattern objectEmptyPattern = (ObjectEmptyPattern)theEObject;
				T result = caseObjectEmptyPattern(objectEmptyPattern);
				if (result == null) result = caseDeconstructPattern(objectEmptyPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 150: {
				ObjectDeconstructPattern objectDeconstructPattern = (ObjectDeconstructPattern)theEObject;
				T result = caseObjectDeconstructPattern(objectDeconstructPattern);
				if (result == null) result = caseDeconstructPattern(objectDeconstructPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 151: {
				DefaultPattern defaultPattern = (DefaultPattern)theEObject;
				T result = caseDefaultPattern(defaultPattern);
				if (result == null) result = casePattern(defaultPattern);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// QuotedStringLiteral skips caseKeyExpression, which the other literals in 96 to 100
			// try first. A key-expression handler therefore never sees quoted strings.
			case 152: {
				QuotedStringLiteral quotedStringLiteral = (QuotedStringLiteral)theEObject;
				T result = caseQuotedStringLiteral(quotedStringLiteral);
				if (result == null) result = caseLiteralValuePattern(quotedStringLiteral);
				if (result == null) result = caseLiteralValue(quotedStringLiteral);
				if (result == null) result = caseExpression(quotedStringLiteral);
				if (result == null) result = caseArrayElement(quotedStringLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// AnyRegexLiteral skips both caseKeyExpression and caseLiteralValuePattern. Its first
			// fallback is caseLiteralValue.
			case 153: {
				AnyRegexLiteral anyRegexLiteral = (AnyRegexLiteral)theEObject;
				T result = caseAnyRegexLiteral(anyRegexLiteral);
				if (result == null) result = caseLiteralValue(anyRegexLiteral);
				if (result == null) result = caseExpression(anyRegexLiteral);
				if (result == null) result = caseArrayElement(anyRegexLiteral);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// ArrayTail and ArrayElements (branch 155) fall back to caseArrayPattern only. They
			// are not offered to caseArrayElement.
			case 154: {
				ArrayTail arrayTail = (ArrayTail)theEObject;
				T result = caseArrayTail(arrayTail);
				if (result == null) result = caseArrayPattern(arrayTail);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 155: {
				ArrayElements arrayElements = (ArrayElements)theEObject;
				T result = caseArrayElements(arrayElements);
				if (result == null) result = caseArrayPattern(arrayElements);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// An ID with no branch, for example a negative value or one above 155, skips the cast
			// and goes straight to defaultCase, so no ClassCastException can arise on this path.
			default: return defaultCase(theEObject);
		}
	}
	/**
	 * Reached only from branch 0, so a null return hands a Document directly to defaultCase; no
	 * broader case gets a second chance at it.
	 */
	public T caseDocument(Document object) {
		return null;
	}
	/**
	 * Like caseDocument, only branch 1 calls this and no supertype case follows it.
	 */
	public T caseBody(Body object) {
		return null;
	}
	public T caseHeader(Header object) {
		return null;
	}
	public T caseHeaderSeparator(HeaderSeparator object) {
		return null;
	}
	/**
	 * Shared fallback for thirteen branches: 4, 5, 6, 9, 10, 11, 13, 14, 15, 30, 31, 32 and 33.
	 * Overriding it alone gives one result for every directive kind, and any more specific
	 * override still takes priority because it is called first.
	 */
	public T caseDirective(Directive object) {
		return null;
	}
	public T caseAnnotatedDirective(AnnotatedDirective object) {
		return null;
	}
	public T caseAnnotationDirective(AnnotationDirective object) {
		return null;
	}
	public T caseAnnotationParameter(AnnotationParameter object) {
		return null;
	}
	public T caseAnnotation(Annotation object) {
		return null;
	}
	/**
	 * Called from branches 9, 10 and 11. In 10 and 11 it sits between the specific import case and
	 * caseDirective.
	 */
	public T caseImportDirective(ImportDirective object) {
		return null;
	}
	public T caseImportModuleOnly(ImportModuleOnly object) {
		return null;
	}
	public T caseImportWithSubElements(ImportWithSubElements object) {
		return null;
	}
	/**
	 * Fallback for branches 12, 83 and 84, so it covers StarImportedElement and
	 * SingleImportedElement once their own cases return null.
	 */
	public T caseImportedElement(ImportedElement object) {
		return null;
	}
	public T caseVersionDirective(VersionDirective object) {
		return null;
	}
	public T caseNamespaceDirective(NamespaceDirective object) {
		return null;
	}
	public T caseVariableDirective(VariableDirective object) {
		return null;
	}
	/**
	 * Only branch 16 calls this, and it runs before the three other cases that branch tries.
	 */
	public T caseTypeExpression(TypeExpression object) {
		return null;
	}
	public T caseIntersectionTypeExpression(IntersectionTypeExpression object) {
		return null;
	}
	/**
	 * Reached from twelve branches: 16, 18, 20, 21, 22, 24, 28, 29, 86, 87, 88 and 89. In branches
	 * 86 to 89 it is the third attempt, after the specific case and either caseLiteralType or
	 * caseObjectSimpleType. Branch 17 never calls it.
	 */
	public T caseBasicTypeExpression(BasicTypeExpression object) {
		return null;
	}
	/**
	 * Called from branch 19 and as the fallback in branch 85 for MetadataInjectionExpression.
	 */
	public T caseMetadataInjection(MetadataInjection object) {
		return null;
	}
	/**
	 * Called from branch 20 and as the second attempt in branch 86.
	 */
	public T caseLiteralType(LiteralType object) {
		return null;
	}
	/**
	 * Called from branch 21 and as the second attempt for TypeExpression in branch 16.
	 */
	public T caseEnclosedTypeExpression(EnclosedTypeExpression object) {
		return null;
	}
	public T caseFunctionType(FunctionType object) {
		return null;
	}
	/**
	 * Called from branch 23 and as the third attempt for TypeExpression in branch 16, after
	 * caseEnclosedTypeExpression.
	 */
	public T caseFunctionTypeParameter(FunctionTypeParameter object) {
		return null;
	}
	/**
	 * Fallback for branches 24, 87, 88 and 89, always followed by caseBasicTypeExpression.
	 */
	public T caseObjectSimpleType(ObjectSimpleType object) {
		return null;
	}
	/**
	 * Called from branch 25 and as the last fallback in branch 28, after caseBasicTypeExpression
	 * has returned null.
	 */
	public T caseKeyValuePairType(KeyValuePairType object) {
		return null;
	}
	public T caseAttributeTypes(AttributeTypes object) {
		return null;
	}
	public T caseAttributeType(AttributeType object) {
		return null;
	}
	public T caseTypeReference(TypeReference object) {
		return null;
	}
	public T caseArrayType(ArrayType object) {
		return null;
	}
	public T caseInputDirective(InputDirective object) {
		return null;
	}
	public T caseOutputDirective(OutputDirective object) {
		return null;
	}
	public T caseTypeDirective(TypeDirective object) {
		return null;
	}
	public T caseFunctionDirective(FunctionDirective object) {
		return null;
	}
	public T caseLambdaLiteral(LambdaLiteral object) {
		return null;
	}
	public T caseTypeParameterList(TypeParameterList object) {
		return null;
	}
	public T caseTypeParameterType(TypeParameterType object) {
		return null;
	}
	public T caseSchema(Schema object) {
		return null;
	}
	/**
	 * Called from branches 38, 39 and 40, so it covers simple and conditional schema elements once
	 * their own cases return null.
	 */
	public T caseSchemaElement(SchemaElement object) {
		return null;
	}
	public T caseSimpleSchemaElement(SimpleSchemaElement object) {
		return null;
	}
	public T caseConditionalSchemaElement(ConditionalSchemaElement object) {
		return null;
	}
	public T caseOptions(Options object) {
		return null;
	}
	public T caseOptionElement(OptionElement object) {
		return null;
	}
	public T caseContent(Content object) {
		return null;
	}
	public T caseSingleKeyValuePairObj(SingleKeyValuePairObj object) {
		return null;
	}
	/**
	 * Fallback for every expression-like branch, including all of 112 through 142 and literals 96
	 * to 100, 152 and 153. StringLiteral in branch 95 is not among them. Wherever it is called,
	 * caseArrayElement comes after it.
	 */
	public T caseExpression(Expression object) {
		return null;
	}
	/**
	 * Called from branch 46 and as the fallback for ObjectElements in branch 94.
	 */
	public T caseObjectPattern(ObjectPattern object) {
		return null;
	}
	/**
	 * Called from branches 47, 48 and 49. In branch 49 it runs before caseExpression.
	 */
	public T caseObjectElement(ObjectElement object) {
		return null;
	}
	public T caseKeyValuePair(KeyValuePair object) {
		return null;
	}
	public T caseEnclosedObjectElement(EnclosedObjectElement object) {
		return null;
	}
	public T caseKey(Key object) {
		return null;
	}
	/**
	 * Called from branches 51 and 95 to 100. For the literals 96 to 100 it is the first fallback,
	 * ahead of the literal-value handlers.
	 */
	public T caseKeyExpression(KeyExpression object) {
		return null;
	}
	public T caseDeclaredNamespace(DeclaredNamespace object) {
		return null;
	}
	public T caseAttributes(Attributes object) {
		return null;
	}
	/**
	 * Fallback for branches 54, 55 and 56.
	 */
	public T caseAttributeElement(AttributeElement object) {
		return null;
	}
	public T caseAttribute(Attribute object) {
		return null;
	}
	public T caseConditionalAttribute(ConditionalAttribute object) {
		return null;
	}
	public T caseUpdateCase(UpdateCase object) {
		return null;
	}
	/**
	 * Called from branch 58 and as the fallback for the two update selector branches, 106 and 107.
	 */
	public T caseUpdateSelectorExpression(UpdateSelectorExpression object) {
		return null;
	}
	public T caseClojureOperatorOrOrExpression(ClojureOperatorOrOrExpression object) {
		return null;
	}
	/**
	 * Called from branches 60, 61 and 108 to 111, so every named pattern kind and
	 * ReifiedIdentifier ends here after its own case.
	 */
	public T caseNamedPattern(NamedPattern object) {
		return null;
	}
	public T caseReifiedIdentifier(ReifiedIdentifier object) {
		return null;
	}
	public T caseClojureOperator(ClojureOperator object) {
		return null;
	}
	/**
	 * Reached from branches 63 to 68 and 143. It is the last case before defaultCase in all of
	 * them except 68, where caseArrayElement follows.
	 */
	public T caseSelectorOrFunction(SelectorOrFunction object) {
		return null;
	}
	/**
	 * Called from branches 64, 65, 66, 67 and 143.
	 */
	public T caseSelector(Selector object) {
		return null;
	}
	/**
	 * Called from branches 65, 66 and 67. SimpleSelector in branch 143 bypasses it.
	 */
	public T caseSelectorWithNameSpace(SelectorWithNameSpace object) {
		return null;
	}
	public T caseKeywordSelector(KeywordSelector object) {
		return null;
	}
	public T caseStringSelector(StringSelector object) {
		return null;
	}
	public T caseFunctionCall(FunctionCall object) {
		return null;
	}
	public T caseFunctionCallArgs(FunctionCallArgs object) {
		return null;
	}
	/**
	 * Called from branches 70, 144, 145, 146 and 151. The deconstruct patterns in 147 to 150 do
	 * not reach it.
	 */
	public T casePattern(Pattern object) {
		return null;
	}
	/**
	 * Called from branch 71 and as the only fallback for branches 147 to 150.
	 */
	public T caseDeconstructPattern(DeconstructPattern object) {
		return null;
	}
	/**
	 * Called from branches 72, 96 to 100 and 152. AnyRegexLiteral in branch 153 skips it.
	 */
	public T caseLiteralValuePattern(LiteralValuePattern object) {
		return null;
	}
	/**
	 * Called from branches 73, 74 and 75, always ahead of caseExpression.
	 */
	public T caseVariable(Variable object) {
		return null;
	}
	public T caseVariableReference(VariableReference object) {
		return null;
	}
	public T caseDollarVariable(DollarVariable object) {
		return null;
	}
	public T caseFunctionParameter(FunctionParameter object) {
		return null;
	}
	public T caseVariableDefinition(VariableDefinition object) {
		return null;
	}
	/**
	 * Called from branches 78, 96 to 100, 152 and 153. For a RealLiteral it is the fourth of six
	 * attempts.
	 */
	public T caseLiteralValue(LiteralValue object) {
		return null;
	}
	public T caseArray(Array object) {
		return null;
	}
	/**
	 * Called from branch 80 and as the fallback for ArrayTail and ArrayElements in branches 154
	 * and 155.
	 */
	public T caseArrayPattern(ArrayPattern object) {
		return null;
	}
	/**
	 * The broadest fallback: every branch that calls caseExpression also calls this, always later,
	 * and branches 81 and 82 call it as well. Overriding it catches any object that reaches
	 * neither caseExpression nor a more specific override.
	 */
	public T caseArrayElement(ArrayElement object) {
		return null;
	}
	public T caseConditionalArrayElement(ConditionalArrayElement object) {
		return null;
	}
	public T caseStarImportedElement(StarImportedElement object) {
		return null;
	}
	public T caseSingleImportedElement(SingleImportedElement object) {
		return null;
	}
	public T caseMetadataInjectionExpression(MetadataInjectionExpression object) {
		return null;
	}
	public T caseLiteralTypeExpression(LiteralTypeExpression object) {
		return null;
	}
	public T caseClosedObjectSimpleType(ClosedObjectSimpleType object) {
		return null;
	}
	public T caseClosedOrderedObjectSimpleType(ClosedOrderedObjectSimpleType object) {
		return null;
	}
	public T caseOrderedObjectSimpleType(OrderedObjectSimpleType object) {
		return null;
	}
	public T caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object) {
		return null;
	}
	public T caseClosedSimpleMultipleKeyValuePairObj(ClosedSimpleMultipleKeyValuePairObj object) {
		return null;
	}
	public T caseClosedOrderedMultipleKeyValuePairObj(ClosedOrderedMultipleKeyValuePairObj object) {
		return null;
	}
	public T caseOrderedMultipleKeyValuePairObj(OrderedMultipleKeyValuePairObj object) {
		return null;
	}
	public T caseObjectElements(ObjectElements object) {
		return null;
	}
	/**
	 * Only branch 95 calls this, and its single fallback is caseKeyExpression.
	 */
	public T caseStringLiteral(StringLiteral object) {
		return null;
	}
	/**
	 * Each literal case from here through caseNullLiteral is the first of six attempts in its
	 * branch, so an answer here stops the search before any of the shared key, pattern or value
	 * handlers run.
	 */
	public T caseRealLiteral(RealLiteral object) {
		return null;
	}
	public T caseIntegerLiteral(IntegerLiteral object) {
		return null;
	}
	public T caseBooleanLiteral(BooleanLiteral object) {
		return null;
	}
	public T caseAnyDateLiteral(AnyDateLiteral object) {
		return null;
	}
	public T caseNullLiteral(NullLiteral object) {
		return null;
	}
	public T caseAnnotatedExpression(AnnotatedExpression object) {
		return null;
	}
	public T caseUpdateExpression(UpdateExpression object) {
		return null;
	}
	public T casePatternMatchingExpression(PatternMatchingExpression object) {
		return null;
	}
	public T caseDefaultValueExpression(DefaultValueExpression object) {
		return null;
	}
	public T caseBinaryFunction(BinaryFunction object) {
		return null;
	}
	public T casePropertyUpdateSelector(PropertyUpdateSelector object) {
		return null;
	}
	public T caseArrayIndexSelector(ArrayIndexSelector object) {
		return null;
	}
	public T caseNamedRegexPattern(NamedRegexPattern object) {
		return null;
	}
	public T caseNamedLiteralPattern(NamedLiteralPattern object) {
		return null;
	}
	public T caseNamedTypePattern(NamedTypePattern object) {
		return null;
	}
	public T caseNamedExpressionPattern(NamedExpressionPattern object) {
		return null;
	}
	/**
	 * The operator cases from caseOr through caseEnclosedExpression are each called only from
	 * their own branch, followed by caseExpression and then caseArrayElement.
	 */
	public T caseOr(Or object) {
		return null;
	}
	public T caseAnd(And object) {
		return null;
	}
	public T caseEqual(Equal object) {
		return null;
	}
	public T caseNotEqual(NotEqual object) {
		return null;
	}
	public T caseSimilar(Similar object) {
		return null;
	}
	public T caseLessThan(LessThan object) {
		return null;
	}
	public T caseLessThanEqual(LessThanEqual object) {
		return null;
	}
	public T caseGreaterThan(GreaterThan object) {
		return null;
	}
	public T caseGreaterThanEqual(GreaterThanEqual object) {
		return null;
	}
	public T caseIs(Is object) {
		return null;
	}
	public T casePlus(Plus object) {
		return null;
	}
	public T caseMinus(Minus object) {
		return null;
	}
	public T caseRightShift(RightShift object) {
		return null;
	}
	public T caseLeftShift(LeftShift object) {
		return null;
	}
	public T caseMultiply(Multiply object) {
		return null;
	}
	public T caseDivision(Division object) {
		return null;
	}
	public T caseAs(As object) {
		return null;
	}
	public T caseUndefinedExpression(UndefinedExpression object) {
		return null;
	}
	public T caseUnaryMinus(UnaryMinus object) {
		return null;
	}
	public T caseNegated(Negated object) {
		return null;
	}
	public T caseUsing(Using object) {
		return null;
	}
	public T caseIf(If object) {
		return null;
	}
	public T caseUnless(Unless object) {
		return null;
	}
	public T caseDoBlock(DoBlock object) {
		return null;
	}
	public T caseDescendantSelector(DescendantSelector object) {
		return null;
	}
	public T caseDotSelector(DotSelector object) {
		return null;
	}
	public T caseBracketSelector(BracketSelector object) {
		return null;
	}
	public T caseDynamicSelector(DynamicSelector object) {
		return null;
	}
	public T caseFilterSelector(FilterSelector object) {
		return null;
	}
	public T caseValueSelector(ValueSelector object) {
		return null;
	}
	public T caseEnclosedExpression(EnclosedExpression object) {
		return null;
	}
	/**
	 * Only branch 143 calls this. A null return passes the object to caseSelector, not to
	 * caseSelectorWithNameSpace.
	 */
	public T caseSimpleSelector(SimpleSelector object) {
		return null;
	}
	public T caseTypePattern(TypePattern object) {
		return null;
	}
	public T caseRegexPattern(RegexPattern object) {
		return null;
	}
	public T caseLiteralPattern(LiteralPattern object) {
		return null;
	}
	public T caseArrayEmptyPattern(ArrayEmptyPattern object) {
		return null;
	}
	public T caseArrayDeconstructPattern(ArrayDeconstructPattern object) {
		return null;
	}
	public T caseObjectEmptyPattern(ObjectEmptyPattern object) {
		return null;
	}
	public T caseObjectDeconstructPattern(ObjectDeconstructPattern object) {
		return null;
	}
	public T caseDefaultPattern(DefaultPattern object) {
		return null;
	}
	/**
	 * Only branch 152 calls this, and its first fallback is caseLiteralValuePattern rather than
	 * caseKeyExpression.
	 */
	public T caseQuotedStringLiteral(QuotedStringLiteral object) {
		return null;
	}
	/**
	 * Only branch 153 calls this, and its first fallback is caseLiteralValue.
	 */
	public T caseAnyRegexLiteral(AnyRegexLiteral object) {
		return null;
	}
	public T caseArrayTail(ArrayTail object) {
		return null;
	}
	public T caseArrayElements(ArrayElements object) {
		return null;
	}
	/**
	 * Last stop for every branch, for unmatched IDs, and, through Switch, for objects of other
	 * packages that have no supertype. Returning null here makes the whole dispatch return null
	 * for any object that no override answers; override it to provide a catch-all result.
	 */
	public T defaultCase(EObject object) {
		return null;
	}
}
