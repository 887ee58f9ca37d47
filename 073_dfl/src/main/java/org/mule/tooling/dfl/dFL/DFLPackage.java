/*
 * Declares the EMF metadata interface for the dFL model. It pairs a table of integer classifier
 * IDs, per-class feature indices and feature counts with accessor methods that return the EClass,
 * EAttribute and EReference objects describing the same classes and features. The integer
 * constants serve indexed lookup and the accessors serve reflective use, so a change to a class or
 * feature must keep both sides in step. Feature indices are local to their class: the same number
 * names different features in different classes, and a feature shared by several classes keeps one
 * low index in each of them. The eINSTANCE singleton and getDFLFactory are the entry points other
 * code uses to reach this metadata and to build model objects.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extending EPackage means an instance also answers EMF's generic package queries, such as its
 * classifier list and namespace URI, alongside the typed accessors below. Every field here is
 * implicitly public, static and final because it is declared in an interface.
 */
public interface DFLPackage extends EPackage
{
  /**
   * The package name, namespace URI and prefix together form EMF's identity for this package. EMF
   * uses the namespace URI as the registry key and as the tag on serialized instances, so data
   * written under one URI value stops matching the package if the value changes.
   */
  String eNAME = "dFL";
  
  String eNS_URI = "http://www.mule.org/tooling/dfl/DFL";
  
  String eNS_PREFIX = "dFL";
  
  /**
   * Set by calling init on the implementation class while the interface initializes. The int and
   * String constants are compile-time constants that Java inlines at their use sites. Worked
   * example: reading DOCUMENT does not trigger that initialization, but the first read of
   * eINSTANCE does.
   */
  DFLPackage eINSTANCE = org.mule.tooling.dfl.dFL.impl.DFLPackageImpl.init();
  
  /**
   * Each modelled class gets a block of constants: a classifier ID, one CLASS__FEATURE index per
   * feature, and CLASS_FEATURE_COUNT, which equals the highest feature index plus one. DOCUMENT
   * has only BODY at index 0, so its count is 1.
   */
  int DOCUMENT = 0;
  
  int DOCUMENT__BODY = 0;
  
  int DOCUMENT_FEATURE_COUNT = 1;
  
  /**
   * BODY lists CONTENT, HEADER and SEPARATOR at 0 to 2, giving a count of 3. Its Header and
   * Separator accessors return EReferences, so both features point to objects of the HEADER and
   * HEADER_SEPARATOR classes. The separator text itself sits one level down, as an EAttribute of
   * HEADER_SEPARATOR.
   */
  int BODY = 1;
  
  int BODY__CONTENT = 0;
  
  int BODY__HEADER = 1;
  
  int BODY__SEPARATOR = 2;
  
  int BODY_FEATURE_COUNT = 3;
  
  int HEADER = 2;
  
  int HEADER__DIRECTIVES = 0;
  
  int HEADER_FEATURE_COUNT = 1;
  
  int HEADER_SEPARATOR = 3;
  
  int HEADER_SEPARATOR__SEPARATOR = 0;
  
  int HEADER_SEPARATOR_FEATURE_COUNT = 1;
  
  /**
   * A feature count of 0 means the class adds no features. Its accessor section below holds only
   * the EClass getter. IMPORTED_ELEMENT, METADATA_INJECTION, OBJECT_PATTERN, NAMED_PATTERN and
   * ARRAY_PATTERN follow the same shape.
   */
  int DIRECTIVE = 4;
  
  int DIRECTIVE_FEATURE_COUNT = 0;
  
  /**
   * ANNOTATED_DIRECTIVE holds two references, the annotations and the directive they apply to.
   * Both accessors return EReferences, so both features link to other model objects rather than
   * holding plain values.
   */
  int ANNOTATED_DIRECTIVE = 5;
  
  int ANNOTATED_DIRECTIVE__ANNOTATIONS = 0;
  
  int ANNOTATED_DIRECTIVE__DIRECTIVE = 1;
  
  int ANNOTATED_DIRECTIVE_FEATURE_COUNT = 2;
  
  /**
   * In ANNOTATION_DIRECTIVE, ANNOTATION_PARAMETER and ANNOTATION, NAME is an EAttribute (a data
   * value), while parameters, type and initial value are EReferences. That split decides whether
   * code reads a feature as a value or as a linked object.
   */
  int ANNOTATION_DIRECTIVE = 6;
  
  int ANNOTATION_DIRECTIVE__NAME = 0;
  
  int ANNOTATION_DIRECTIVE__PARAMETERS = 1;
  
  int ANNOTATION_DIRECTIVE_FEATURE_COUNT = 2;
  
  int ANNOTATION_PARAMETER = 7;
  
  int ANNOTATION_PARAMETER__NAME = 0;
  
  int ANNOTATION_PARAMETER__TYPE = 1;
  
  int ANNOTATION_PARAMETER__INITIAL_VALUE = 2;
  
  int ANNOTATION_PARAMETER_FEATURE_COUNT = 3;
  
  int ANNOTATION = 8;
  
  int ANNOTATION__NAME = 0;
  
  int ANNOTATION__PARAMETERS = 1;
  
  int ANNOTATION_FEATURE_COUNT = 2;
  
  /**
   * SOURCE sits at index 0 in IMPORT_DIRECTIVE, IMPORT_MODULE_ONLY and IMPORT_WITH_SUB_ELEMENTS,
   * yet only getImportDirective_Source is declared for it. Worked example: IMPORT_MODULE_ONLY has
   * a count of 2, SOURCE at 0 plus ALIAS at 1, and declares only getImportModuleOnly_Alias.
   */
  int IMPORT_DIRECTIVE = 9;
  
  int IMPORT_DIRECTIVE__SOURCE = 0;
  
  int IMPORT_DIRECTIVE_FEATURE_COUNT = 1;
  
  int IMPORT_MODULE_ONLY = 10;
  
  int IMPORT_MODULE_ONLY__SOURCE = 0;
  
  int IMPORT_MODULE_ONLY__ALIAS = 1;
  
  int IMPORT_MODULE_ONLY_FEATURE_COUNT = 2;
  
  int IMPORT_WITH_SUB_ELEMENTS = 11;
  
  int IMPORT_WITH_SUB_ELEMENTS__SOURCE = 0;
  
  int IMPORT_WITH_SUB_ELEMENTS__ELEMENTS = 1;
  
  int IMPORT_WITH_SUB_ELEMENTS_FEATURE_COUNT = 2;
  
  int IMPORTED_ELEMENT = 12;
  
  int IMPORTED_ELEMENT_FEATURE_COUNT = 0;
  
  /**
   * VERSION_DIRECTIVE and NAMESPACE_DIRECTIVE hold only EAttributes, so their features are plain
   * data values with no links to other model objects.
   */
  int VERSION_DIRECTIVE = 13;
  
  int VERSION_DIRECTIVE__VERSION = 0;
  
  int VERSION_DIRECTIVE_FEATURE_COUNT = 1;
  
  int NAMESPACE_DIRECTIVE = 14;
  
  int NAMESPACE_DIRECTIVE__NAME = 0;
  
  int NAMESPACE_DIRECTIVE__VALUE = 1;
  
  int NAMESPACE_DIRECTIVE_FEATURE_COUNT = 2;
  
  /**
   * VARIABLE_DIRECTIVE holds NAME as an attribute at 0, then TYPE and EXPRESSION as references at
   * 1 and 2. The count of 3 is one past the last index.
   */
  int VARIABLE_DIRECTIVE = 15;
  
  int VARIABLE_DIRECTIVE__NAME = 0;
  
  int VARIABLE_DIRECTIVE__TYPE = 1;
  
  int VARIABLE_DIRECTIVE__EXPRESSION = 2;
  
  int VARIABLE_DIRECTIVE_FEATURE_COUNT = 3;
  
  /**
   * BASIC_TYPE_EXPRESSION (18) and ENCLOSED_TYPE_EXPRESSION (21) are declared before
   * TYPE_EXPRESSION (16). Declaration order therefore differs from numeric order; the IDs 0 to 155
   * each appear once but in shuffled order. Compare IDs by value and never infer one from its
   * position in this list.
   */
  int BASIC_TYPE_EXPRESSION = 18;
  
  int BASIC_TYPE_EXPRESSION__METADATA = 0;
  
  int BASIC_TYPE_EXPRESSION_FEATURE_COUNT = 1;
  
  int ENCLOSED_TYPE_EXPRESSION = 21;
  
  int ENCLOSED_TYPE_EXPRESSION__METADATA = 0;
  
  int ENCLOSED_TYPE_EXPRESSION_FEATURE_COUNT = 1;
  
  /**
   * TYPE_EXPRESSION_FEATURE_COUNT is 4, but only three TypeExpression accessors are declared
   * (Annotations, Types, Schema). METADATA at index 0 has no TypeExpression-named getter;
   * getBasicTypeExpression_Metadata and getMetadataInjectionExpression_Metadata are the only
   * Metadata accessors in the interface.
   */
  int TYPE_EXPRESSION = 16;
  
  int TYPE_EXPRESSION__METADATA = 0;
  
  int TYPE_EXPRESSION__ANNOTATIONS = 1;
  
  int TYPE_EXPRESSION__TYPES = 2;
  
  int TYPE_EXPRESSION__SCHEMA = 3;
  
  int TYPE_EXPRESSION_FEATURE_COUNT = 4;
  
  /**
   * TYPES is index 0 here but index 2 in TYPE_EXPRESSION. A feature index means nothing without
   * its class, so always use the constant prefixed with the object's own class name.
   */
  int INTERSECTION_TYPE_EXPRESSION = 17;
  
  int INTERSECTION_TYPE_EXPRESSION__TYPES = 0;
  
  int INTERSECTION_TYPE_EXPRESSION_FEATURE_COUNT = 1;
  
  int METADATA_INJECTION = 19;
  
  int METADATA_INJECTION_FEATURE_COUNT = 0;
  
  int LITERAL_TYPE = 20;
  
  int LITERAL_TYPE__METADATA = 0;
  
  int LITERAL_TYPE_FEATURE_COUNT = 1;
  
  /**
   * SCHEMA moves from class to class: it is 3 here and in TYPE_EXPRESSION, 2 in OBJECT_SIMPLE_TYPE
   * and ARRAY_TYPE, 7 in TYPE_REFERENCE, 1 in LITERAL_TYPE_EXPRESSION and 4 in AS. Worked example:
   * a lookup that reuses FUNCTION_TYPE__SCHEMA on an ARRAY_TYPE object lands on a different slot.
   */
  int FUNCTION_TYPE = 22;
  
  int FUNCTION_TYPE__METADATA = 0;
  
  int FUNCTION_TYPE__TYPE_PARAMETERS = 1;
  
  int FUNCTION_TYPE__RETURN_TYPE = 2;
  
  int FUNCTION_TYPE__SCHEMA = 3;
  
  int FUNCTION_TYPE_FEATURE_COUNT = 4;
  
  int FUNCTION_TYPE_PARAMETER = 23;
  
  int FUNCTION_TYPE_PARAMETER_FEATURE_COUNT = 0;
  
  /**
   * OBJECT_SIMPLE_TYPE lays out METADATA, PAIRS and SCHEMA at 0 to 2. The CLOSED, CLOSED_ORDERED
   * and ORDERED variants (87 to 89) repeat this triple exactly but declare only their EClass
   * getters. Their Pairs and Schema slots therefore share names and indices with this class.
   */
  int OBJECT_SIMPLE_TYPE = 24;
  
  int OBJECT_SIMPLE_TYPE__METADATA = 0;
  
  int OBJECT_SIMPLE_TYPE__PAIRS = 1;
  
  int OBJECT_SIMPLE_TYPE__SCHEMA = 2;
  
  int OBJECT_SIMPLE_TYPE_FEATURE_COUNT = 3;
  
  /**
   * KEY_VALUE_PAIR_TYPE orders ANNOTATIONS, ATTRIBUTES and TYPE at 0 to 2, and all three accessors
   * return EReferences. ATTRIBUTE_TYPES and ATTRIBUTE_TYPE carry the entries that the ATTRIBUTES
   * reference leads to.
   */
  int KEY_VALUE_PAIR_TYPE = 25;
  
  int KEY_VALUE_PAIR_TYPE__ANNOTATIONS = 0;
  
  int KEY_VALUE_PAIR_TYPE__ATTRIBUTES = 1;
  
  int KEY_VALUE_PAIR_TYPE__TYPE = 2;
  
  int KEY_VALUE_PAIR_TYPE_FEATURE_COUNT = 3;
  
  int ATTRIBUTE_TYPES = 26;
  
  int ATTRIBUTE_TYPES__ATTRIBUTES = 0;
  
  int ATTRIBUTE_TYPES_FEATURE_COUNT = 1;
  
  int ATTRIBUTE_TYPE = 27;
  
  int ATTRIBUTE_TYPE__NAME = 0;
  
  int ATTRIBUTE_TYPE__TYPE = 1;
  
  int ATTRIBUTE_TYPE_FEATURE_COUNT = 2;
  
  /**
   * TYPE_REFERENCE has the most type features, 8. Only indices 4 to 7 have TypeReference
   * accessors: FullQualifiedName as an EAttribute, plus Generics, TypeSelectors and Schema as
   * EReferences. Indices 0 to 3 (METADATA, ANNOTATIONS, ATTRIBUTES, TYPE) have no
   * TypeReference-named getter.
   */
  int TYPE_REFERENCE = 28;
  
  int TYPE_REFERENCE__METADATA = 0;
  
  int TYPE_REFERENCE__ANNOTATIONS = 1;
  
  int TYPE_REFERENCE__ATTRIBUTES = 2;
  
  int TYPE_REFERENCE__TYPE = 3;
  
  int TYPE_REFERENCE__FULL_QUALIFIED_NAME = 4;
  
  int TYPE_REFERENCE__GENERICS = 5;
  
  int TYPE_REFERENCE__TYPE_SELECTORS = 6;
  
  int TYPE_REFERENCE__SCHEMA = 7;
  
  int TYPE_REFERENCE_FEATURE_COUNT = 8;
  
  int ARRAY_TYPE = 29;
  
  int ARRAY_TYPE__METADATA = 0;
  
  int ARRAY_TYPE__TYPE_EXPRESSION = 1;
  
  int ARRAY_TYPE__SCHEMA = 2;
  
  int ARRAY_TYPE_FEATURE_COUNT = 3;
  
  /**
   * INPUT_DIRECTIVE starts with NAME, but OUTPUT_DIRECTIVE has no NAME, so every later feature
   * shifts down by one. Worked example: MIME_TYPE is 2 for input and 1 for output. In both classes
   * MIME_TYPE is an attribute, while TYPE and OPTIONS are references.
   */
  int INPUT_DIRECTIVE = 30;
  
  int INPUT_DIRECTIVE__NAME = 0;
  
  int INPUT_DIRECTIVE__TYPE = 1;
  
  int INPUT_DIRECTIVE__MIME_TYPE = 2;
  
  int INPUT_DIRECTIVE__OPTIONS = 3;
  
  int INPUT_DIRECTIVE_FEATURE_COUNT = 4;
  
  int OUTPUT_DIRECTIVE = 31;
  
  int OUTPUT_DIRECTIVE__TYPE = 0;
  
  int OUTPUT_DIRECTIVE__MIME_TYPE = 1;
  
  int OUTPUT_DIRECTIVE__DATA_FORMAT = 2;
  
  int OUTPUT_DIRECTIVE__OPTIONS = 3;
  
  int OUTPUT_DIRECTIVE_FEATURE_COUNT = 4;
  
  /**
   * TYPE_DIRECTIVE and FUNCTION_DIRECTIVE both hold NAME as an attribute at 0, followed by
   * references, for a count of 3 and 2 respectively.
   */
  int TYPE_DIRECTIVE = 32;
  
  int TYPE_DIRECTIVE__NAME = 0;
  
  int TYPE_DIRECTIVE__TYPE_PARAMETERS = 1;
  
  int TYPE_DIRECTIVE__TYPE = 2;
  
  int TYPE_DIRECTIVE_FEATURE_COUNT = 3;
  
  int FUNCTION_DIRECTIVE = 33;
  
  int FUNCTION_DIRECTIVE__NAME = 0;
  
  int FUNCTION_DIRECTIVE__FUNCTION = 1;
  
  int FUNCTION_DIRECTIVE_FEATURE_COUNT = 2;
  
  /**
   * ARRAY_ELEMENT is classifier 81, declared here among much lower IDs. It has no features, so
   * only getArrayElement describes it.
   */
  int ARRAY_ELEMENT = 81;
  
  int ARRAY_ELEMENT_FEATURE_COUNT = 0;
  
  /**
   * FUNCTION_CALL_ARGS at 0 and SELECTOR_MODIFIER at 1 recur as the first two indices in many
   * later classes, including LAMBDA_LITERAL, the literals, the operators and the selectors, and
   * those classes number their own features from 2. Only getExpression_FunctionCallArgs (an
   * EReference) and getExpression_SelectorModifier (an EAttribute) are declared for this pair.
   */
  int EXPRESSION = 45;
  
  int EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int EXPRESSION_FEATURE_COUNT = 2;
  
  /**
   * LAMBDA_LITERAL places its four own features (TYPES, FPARAMETERS, RET_TYPE, EXPRESSION) at 2 to
   * 5, after the shared pair. That gives a count of 6, even though only four LambdaLiteral
   * accessors are declared.
   */
  int LAMBDA_LITERAL = 34;
  
  int LAMBDA_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int LAMBDA_LITERAL__SELECTOR_MODIFIER = 1;
  
  int LAMBDA_LITERAL__TYPES = 2;
  
  int LAMBDA_LITERAL__FPARAMETERS = 3;
  
  int LAMBDA_LITERAL__RET_TYPE = 4;
  
  int LAMBDA_LITERAL__EXPRESSION = 5;
  
  int LAMBDA_LITERAL_FEATURE_COUNT = 6;
  
  /**
   * TYPE_PARAMETER_LIST holds TYPE_PARAMETERS at 0 as a reference. TYPE_PARAMETER_TYPE has NAME as
   * an attribute and TYPE as a reference.
   */
  int TYPE_PARAMETER_LIST = 35;
  
  int TYPE_PARAMETER_LIST__TYPE_PARAMETERS = 0;
  
  int TYPE_PARAMETER_LIST_FEATURE_COUNT = 1;
  
  int TYPE_PARAMETER_TYPE = 36;
  
  int TYPE_PARAMETER_TYPE__NAME = 0;
  
  int TYPE_PARAMETER_TYPE__TYPE = 1;
  
  int TYPE_PARAMETER_TYPE_FEATURE_COUNT = 2;
  
  /**
   * SCHEMA holds ELEMENTS, and SCHEMA_ELEMENT holds NAME (attribute) and VALUE (reference).
   * SIMPLE_SCHEMA_ELEMENT repeats that pair with no accessors of its own, while
   * CONDITIONAL_SCHEMA_ELEMENT adds CONDITION at 2.
   */
  int SCHEMA = 37;
  
  int SCHEMA__ELEMENTS = 0;
  
  int SCHEMA_FEATURE_COUNT = 1;
  
  int SCHEMA_ELEMENT = 38;
  
  int SCHEMA_ELEMENT__NAME = 0;
  
  int SCHEMA_ELEMENT__VALUE = 1;
  
  int SCHEMA_ELEMENT_FEATURE_COUNT = 2;
  
  int SIMPLE_SCHEMA_ELEMENT = 39;
  
  int SIMPLE_SCHEMA_ELEMENT__NAME = 0;
  
  int SIMPLE_SCHEMA_ELEMENT__VALUE = 1;
  
  int SIMPLE_SCHEMA_ELEMENT_FEATURE_COUNT = 2;
  
  int CONDITIONAL_SCHEMA_ELEMENT = 40;
  
  int CONDITIONAL_SCHEMA_ELEMENT__NAME = 0;
  
  int CONDITIONAL_SCHEMA_ELEMENT__VALUE = 1;
  
  int CONDITIONAL_SCHEMA_ELEMENT__CONDITION = 2;
  
  int CONDITIONAL_SCHEMA_ELEMENT_FEATURE_COUNT = 3;
  
  /**
   * OPTIONS__OPTIONS is the OPTIONS feature of the OPTIONS class; the classifier ID 41 and the
   * feature index 0 share a word but are different constants. OPTION_ELEMENT pairs a NAME
   * attribute with a VALUE reference.
   */
  int OPTIONS = 41;
  
  int OPTIONS__OPTIONS = 0;
  
  int OPTIONS_FEATURE_COUNT = 1;
  
  int OPTION_ELEMENT = 42;
  
  int OPTION_ELEMENT__NAME = 0;
  
  int OPTION_ELEMENT__VALUE = 1;
  
  int OPTION_ELEMENT_FEATURE_COUNT = 2;
  
  int CONTENT = 43;
  
  int CONTENT__ELEMENT = 0;
  
  int CONTENT_FEATURE_COUNT = 1;
  
  /**
   * SINGLE_KEY_VALUE_PAIR_OBJ is classifier 44, and EXPRESSION (45) is declared after it. It adds
   * OBJECT_ELEMENT at 2 after the shared pair.
   */
  int SINGLE_KEY_VALUE_PAIR_OBJ = 44;
  
  int SINGLE_KEY_VALUE_PAIR_OBJ__FUNCTION_CALL_ARGS = 0;
  
  int SINGLE_KEY_VALUE_PAIR_OBJ__SELECTOR_MODIFIER = 1;
  
  int SINGLE_KEY_VALUE_PAIR_OBJ__OBJECT_ELEMENT = 2;
  
  int SINGLE_KEY_VALUE_PAIR_OBJ_FEATURE_COUNT = 3;
  
  int OBJECT_PATTERN = 46;
  
  int OBJECT_PATTERN_FEATURE_COUNT = 0;
  
  /**
   * KEY_VALUE_PAIR extends the TAIL and VALUE layout of OBJECT_ELEMENT with KEY at 2.
   * ENCLOSED_OBJECT_ELEMENT puts the shared FUNCTION_CALL_ARGS and SELECTOR_MODIFIER at 2 and 3,
   * not 0 and 1. Worked example: its EXPRESSION is at 4, not 2.
   */
  int OBJECT_ELEMENT = 47;
  
  int OBJECT_ELEMENT__TAIL = 0;
  
  int OBJECT_ELEMENT__VALUE = 1;
  
  int OBJECT_ELEMENT_FEATURE_COUNT = 2;
  
  int KEY_VALUE_PAIR = 48;
  
  int KEY_VALUE_PAIR__TAIL = 0;
  
  int KEY_VALUE_PAIR__VALUE = 1;
  
  int KEY_VALUE_PAIR__KEY = 2;
  
  int KEY_VALUE_PAIR_FEATURE_COUNT = 3;
  
  int ENCLOSED_OBJECT_ELEMENT = 49;
  
  int ENCLOSED_OBJECT_ELEMENT__TAIL = 0;
  
  int ENCLOSED_OBJECT_ELEMENT__VALUE = 1;
  
  int ENCLOSED_OBJECT_ELEMENT__FUNCTION_CALL_ARGS = 2;
  
  int ENCLOSED_OBJECT_ELEMENT__SELECTOR_MODIFIER = 3;
  
  int ENCLOSED_OBJECT_ELEMENT__EXPRESSION = 4;
  
  int ENCLOSED_OBJECT_ELEMENT__CONDITION = 5;
  
  int ENCLOSED_OBJECT_ELEMENT__ATTRIBUTES = 6;
  
  int ENCLOSED_OBJECT_ELEMENT_FEATURE_COUNT = 7;
  
  /**
   * KEY holds ANNOTATIONS, NAMESPACE, VALUE and ATTRIBUTES at 0 to 3, all as EReferences.
   * KEY_EXPRESSION has no features.
   */
  int KEY = 50;
  
  int KEY__ANNOTATIONS = 0;
  
  int KEY__NAMESPACE = 1;
  
  int KEY__VALUE = 2;
  
  int KEY__ATTRIBUTES = 3;
  
  int KEY_FEATURE_COUNT = 4;
  
  int KEY_EXPRESSION = 51;
  
  int KEY_EXPRESSION_FEATURE_COUNT = 0;
  
  int DECLARED_NAMESPACE = 52;
  
  int DECLARED_NAMESPACE__NAME = 0;
  
  int DECLARED_NAMESPACE_FEATURE_COUNT = 1;
  
  int ATTRIBUTES = 53;
  
  int ATTRIBUTES__ATTRIBUTES = 0;
  
  int ATTRIBUTES_FEATURE_COUNT = 1;
  
  /**
   * ATTRIBUTE_ELEMENT, ATTRIBUTE and CONDITIONAL_ATTRIBUTE share ANNOTATIONS, NAMESPACE, NAME and
   * VALUE at 0 to 3. Index 4 is EXPRESSION in ATTRIBUTE but CONDITION in CONDITIONAL_ATTRIBUTE,
   * which shows the same number naming different features in sibling classes.
   */
  int ATTRIBUTE_ELEMENT = 54;
  
  int ATTRIBUTE_ELEMENT__ANNOTATIONS = 0;
  
  int ATTRIBUTE_ELEMENT__NAMESPACE = 1;
  
  int ATTRIBUTE_ELEMENT__NAME = 2;
  
  int ATTRIBUTE_ELEMENT__VALUE = 3;
  
  int ATTRIBUTE_ELEMENT_FEATURE_COUNT = 4;
  
  int ATTRIBUTE = 55;
  
  int ATTRIBUTE__ANNOTATIONS = 0;
  
  int ATTRIBUTE__NAMESPACE = 1;
  
  int ATTRIBUTE__NAME = 2;
  
  int ATTRIBUTE__VALUE = 3;
  
  int ATTRIBUTE__EXPRESSION = 4;
  
  int ATTRIBUTE_FEATURE_COUNT = 5;
  
  int CONDITIONAL_ATTRIBUTE = 56;
  
  int CONDITIONAL_ATTRIBUTE__ANNOTATIONS = 0;
  
  int CONDITIONAL_ATTRIBUTE__NAMESPACE = 1;
  
  int CONDITIONAL_ATTRIBUTE__NAME = 2;
  
  int CONDITIONAL_ATTRIBUTE__VALUE = 3;
  
  int CONDITIONAL_ATTRIBUTE__CONDITION = 4;
  
  int CONDITIONAL_ATTRIBUTE_FEATURE_COUNT = 5;
  
  /**
   * UPDATE_CASE holds ARG and INDEX as EAttributes, while SELECTOR, CONDITION and EXPRESSION are
   * EReferences, for 5 features in all.
   */
  int UPDATE_CASE = 57;
  
  int UPDATE_CASE__ARG = 0;
  
  int UPDATE_CASE__INDEX = 1;
  
  int UPDATE_CASE__SELECTOR = 2;
  
  int UPDATE_CASE__CONDITION = 3;
  
  int UPDATE_CASE__EXPRESSION = 4;
  
  int UPDATE_CASE_FEATURE_COUNT = 5;
  
  /**
   * UPDATE_SELECTOR_EXPRESSION, PROPERTY_UPDATE_SELECTOR and ARRAY_INDEX_SELECTOR all put SELECTOR
   * at 0. The latter two declare accessors only for their second feature, FieldName and
   * Expression.
   */
  int UPDATE_SELECTOR_EXPRESSION = 58;
  
  int UPDATE_SELECTOR_EXPRESSION__SELECTOR = 0;
  
  int UPDATE_SELECTOR_EXPRESSION_FEATURE_COUNT = 1;
  
  /**
   * CLOJURE_OPERATOR_OR_OR_EXPRESSION holds two references, the CLOJURE_OPERATOR and the
   * OR_EXPRESSION. CLOJURE_OPERATOR orders PARAM1, EXPRESSION and PARAM2 at 0 to 2.
   */
  int CLOJURE_OPERATOR_OR_OR_EXPRESSION = 59;
  
  int CLOJURE_OPERATOR_OR_OR_EXPRESSION__CLOJURE_OPERATOR = 0;
  
  int CLOJURE_OPERATOR_OR_OR_EXPRESSION__OR_EXPRESSION = 1;
  
  int CLOJURE_OPERATOR_OR_OR_EXPRESSION_FEATURE_COUNT = 2;
  
  int NAMED_PATTERN = 60;
  
  int NAMED_PATTERN_FEATURE_COUNT = 0;
  
  int REIFIED_IDENTIFIER = 61;
  
  int REIFIED_IDENTIFIER__VALUE = 0;
  
  int REIFIED_IDENTIFIER_FEATURE_COUNT = 1;
  
  int CLOJURE_OPERATOR = 62;
  
  int CLOJURE_OPERATOR__PARAM1 = 0;
  
  int CLOJURE_OPERATOR__EXPRESSION = 1;
  
  int CLOJURE_OPERATOR__PARAM2 = 2;
  
  int CLOJURE_OPERATOR_FEATURE_COUNT = 3;
  
  /**
   * SELECTOR_OR_FUNCTION, SELECTOR and SIMPLE_SELECTOR each hold NAME at 0.
   * SELECTOR_WITH_NAME_SPACE, KEYWORD_SELECTOR and STRING_SELECTOR add NAMESPACE at 1, but only
   * getSelectorWithNameSpace_Namespace is declared for it. getSelectorOrFunction_Name is an
   * EAttribute.
   */
  int SELECTOR_OR_FUNCTION = 63;
  
  int SELECTOR_OR_FUNCTION__NAME = 0;
  
  int SELECTOR_OR_FUNCTION_FEATURE_COUNT = 1;
  
  int SELECTOR = 64;
  
  int SELECTOR__NAME = 0;
  
  int SELECTOR_FEATURE_COUNT = 1;
  
  int SELECTOR_WITH_NAME_SPACE = 65;
  
  int SELECTOR_WITH_NAME_SPACE__NAME = 0;
  
  int SELECTOR_WITH_NAME_SPACE__NAMESPACE = 1;
  
  int SELECTOR_WITH_NAME_SPACE_FEATURE_COUNT = 2;
  
  int KEYWORD_SELECTOR = 66;
  
  int KEYWORD_SELECTOR__NAME = 0;
  
  int KEYWORD_SELECTOR__NAMESPACE = 1;
  
  int KEYWORD_SELECTOR_FEATURE_COUNT = 2;
  
  int STRING_SELECTOR = 67;
  
  int STRING_SELECTOR__NAME = 0;
  
  int STRING_SELECTOR__NAMESPACE = 1;
  
  int STRING_SELECTOR_FEATURE_COUNT = 2;
  
  /**
   * FUNCTION_CALL has NAME at 2 but no FunctionCall-named Name accessor, only TypeParameters and
   * Parameters. The classifier FUNCTION_CALL_ARGS (69) is a separate constant from the
   * X__FUNCTION_CALL_ARGS feature indices, which are 0 in most classes.
   */
  int FUNCTION_CALL = 68;
  
  int FUNCTION_CALL__FUNCTION_CALL_ARGS = 0;
  
  int FUNCTION_CALL__SELECTOR_MODIFIER = 1;
  
  int FUNCTION_CALL__NAME = 2;
  
  int FUNCTION_CALL__TYPE_PARAMETERS = 3;
  
  int FUNCTION_CALL__PARAMETERS = 4;
  
  int FUNCTION_CALL_FEATURE_COUNT = 5;
  
  int FUNCTION_CALL_ARGS = 69;
  
  int FUNCTION_CALL_ARGS__PARAMETERS = 0;
  
  int FUNCTION_CALL_ARGS_FEATURE_COUNT = 1;
  
  /**
   * PATTERN and DECONSTRUCT_PATTERN each hold EXPRESSION at 0, and each has its own accessor
   * (getPattern_Expression and getDeconstructPattern_Expression), so two getters describe index 0
   * in these classes.
   */
  int PATTERN = 70;
  
  int PATTERN__EXPRESSION = 0;
  
  int PATTERN_FEATURE_COUNT = 1;
  
  int DECONSTRUCT_PATTERN = 71;
  
  int DECONSTRUCT_PATTERN__EXPRESSION = 0;
  
  int DECONSTRUCT_PATTERN_FEATURE_COUNT = 1;
  
  int LITERAL_VALUE_PATTERN = 72;
  
  int LITERAL_VALUE_PATTERN_FEATURE_COUNT = 0;
  
  int VARIABLE = 73;
  
  int VARIABLE__FUNCTION_CALL_ARGS = 0;
  
  int VARIABLE__SELECTOR_MODIFIER = 1;
  
  int VARIABLE_FEATURE_COUNT = 2;
  
  /**
   * VARIABLE has only the shared pair, for a count of 2. VARIABLE_REFERENCE adds REFERENCE at 2 as
   * an EAttribute, so the referenced name is stored as a data value rather than as a link to
   * another model object. DOLLAR_VARIABLE stores TOKENS the same way.
   */
  int VARIABLE_REFERENCE = 74;
  
  int VARIABLE_REFERENCE__FUNCTION_CALL_ARGS = 0;
  
  int VARIABLE_REFERENCE__SELECTOR_MODIFIER = 1;
  
  int VARIABLE_REFERENCE__REFERENCE = 2;
  
  int VARIABLE_REFERENCE_FEATURE_COUNT = 3;
  
  int DOLLAR_VARIABLE = 75;
  
  int DOLLAR_VARIABLE__FUNCTION_CALL_ARGS = 0;
  
  int DOLLAR_VARIABLE__SELECTOR_MODIFIER = 1;
  
  int DOLLAR_VARIABLE__TOKENS = 2;
  
  int DOLLAR_VARIABLE_FEATURE_COUNT = 3;
  
  /**
   * FUNCTION_PARAMETER orders ANNOTATION, NAME, TYPE and INITIAL_VALUE at 0 to 3; NAME is the only
   * EAttribute among them. VARIABLE_DEFINITION keeps just NAME and INITIAL_VALUE.
   */
  int FUNCTION_PARAMETER = 76;
  
  int FUNCTION_PARAMETER__ANNOTATION = 0;
  
  int FUNCTION_PARAMETER__NAME = 1;
  
  int FUNCTION_PARAMETER__TYPE = 2;
  
  int FUNCTION_PARAMETER__INITIAL_VALUE = 3;
  
  int FUNCTION_PARAMETER_FEATURE_COUNT = 4;
  
  int VARIABLE_DEFINITION = 77;
  
  int VARIABLE_DEFINITION__NAME = 0;
  
  int VARIABLE_DEFINITION__INITIAL_VALUE = 1;
  
  int VARIABLE_DEFINITION_FEATURE_COUNT = 2;
  
  int LITERAL_VALUE = 78;
  
  int LITERAL_VALUE__FUNCTION_CALL_ARGS = 0;
  
  int LITERAL_VALUE__SELECTOR_MODIFIER = 1;
  
  int LITERAL_VALUE_FEATURE_COUNT = 2;
  
  /**
   * ARRAY adds HEAD and PATTERN at 2 and 3 as references. ARRAY_PATTERN (80) has no features at
   * all.
   */
  int ARRAY = 79;
  
  int ARRAY__FUNCTION_CALL_ARGS = 0;
  
  int ARRAY__SELECTOR_MODIFIER = 1;
  
  int ARRAY__HEAD = 2;
  
  int ARRAY__PATTERN = 3;
  
  int ARRAY_FEATURE_COUNT = 4;
  
  int ARRAY_PATTERN = 80;
  
  int ARRAY_PATTERN_FEATURE_COUNT = 0;
  
  /**
   * CONDITIONAL_ARRAY_ELEMENT starts at 0 with EXPRESSION and CONDITION rather than the shared
   * pair, so it has a count of 2.
   */
  int CONDITIONAL_ARRAY_ELEMENT = 82;
  
  int CONDITIONAL_ARRAY_ELEMENT__EXPRESSION = 0;
  
  int CONDITIONAL_ARRAY_ELEMENT__CONDITION = 1;
  
  int CONDITIONAL_ARRAY_ELEMENT_FEATURE_COUNT = 2;
  
  int STAR_IMPORTED_ELEMENT = 83;
  
  int STAR_IMPORTED_ELEMENT_FEATURE_COUNT = 0;
  
  /**
   * SINGLE_IMPORTED_ELEMENT keeps NAME and ALIAS as attributes. STAR_IMPORTED_ELEMENT has no
   * features.
   */
  int SINGLE_IMPORTED_ELEMENT = 84;
  
  int SINGLE_IMPORTED_ELEMENT__NAME = 0;
  
  int SINGLE_IMPORTED_ELEMENT__ALIAS = 1;
  
  int SINGLE_IMPORTED_ELEMENT_FEATURE_COUNT = 2;
  
  int METADATA_INJECTION_EXPRESSION = 85;
  
  int METADATA_INJECTION_EXPRESSION__METADATA = 0;
  
  int METADATA_INJECTION_EXPRESSION_FEATURE_COUNT = 1;
  
  /**
   * LITERAL_TYPE_EXPRESSION holds METADATA at 0 and SCHEMA at 1, so its SCHEMA index is lower than
   * in any other class that has one.
   */
  int LITERAL_TYPE_EXPRESSION = 86;
  
  int LITERAL_TYPE_EXPRESSION__METADATA = 0;
  
  int LITERAL_TYPE_EXPRESSION__SCHEMA = 1;
  
  int LITERAL_TYPE_EXPRESSION_FEATURE_COUNT = 2;
  
  int CLOSED_OBJECT_SIMPLE_TYPE = 87;
  
  int CLOSED_OBJECT_SIMPLE_TYPE__METADATA = 0;
  
  int CLOSED_OBJECT_SIMPLE_TYPE__PAIRS = 1;
  
  int CLOSED_OBJECT_SIMPLE_TYPE__SCHEMA = 2;
  
  int CLOSED_OBJECT_SIMPLE_TYPE_FEATURE_COUNT = 3;
  
  int CLOSED_ORDERED_OBJECT_SIMPLE_TYPE = 88;
  
  int CLOSED_ORDERED_OBJECT_SIMPLE_TYPE__METADATA = 0;
  
  int CLOSED_ORDERED_OBJECT_SIMPLE_TYPE__PAIRS = 1;
  
  int CLOSED_ORDERED_OBJECT_SIMPLE_TYPE__SCHEMA = 2;
  
  int CLOSED_ORDERED_OBJECT_SIMPLE_TYPE_FEATURE_COUNT = 3;
  
  int ORDERED_OBJECT_SIMPLE_TYPE = 89;
  
  int ORDERED_OBJECT_SIMPLE_TYPE__METADATA = 0;
  
  int ORDERED_OBJECT_SIMPLE_TYPE__PAIRS = 1;
  
  int ORDERED_OBJECT_SIMPLE_TYPE__SCHEMA = 2;
  
  int ORDERED_OBJECT_SIMPLE_TYPE_FEATURE_COUNT = 3;
  
  /**
   * MULTIPLE_KEY_VALUE_PAIR_OBJ and its CLOSED_SIMPLE, CLOSED_ORDERED and ORDERED variants (90 to
   * 93) each put PATTERN at 2. Unlike the object simple type variants, each of the four declares
   * its own Pattern accessor.
   */
  int MULTIPLE_KEY_VALUE_PAIR_OBJ = 90;
  
  int MULTIPLE_KEY_VALUE_PAIR_OBJ__FUNCTION_CALL_ARGS = 0;
  
  int MULTIPLE_KEY_VALUE_PAIR_OBJ__SELECTOR_MODIFIER = 1;
  
  int MULTIPLE_KEY_VALUE_PAIR_OBJ__PATTERN = 2;
  
  int MULTIPLE_KEY_VALUE_PAIR_OBJ_FEATURE_COUNT = 3;
  
  int CLOSED_SIMPLE_MULTIPLE_KEY_VALUE_PAIR_OBJ = 91;
  
  int CLOSED_SIMPLE_MULTIPLE_KEY_VALUE_PAIR_OBJ__FUNCTION_CALL_ARGS = 0;
  
  int CLOSED_SIMPLE_MULTIPLE_KEY_VALUE_PAIR_OBJ__SELECTOR_MODIFIER = 1;
  
  int CLOSED_SIMPLE_MULTIPLE_KEY_VALUE_PAIR_OBJ__PATTERN = 2;
  
  int CLOSED_SIMPLE_MULTIPLE_KEY_VALUE_PAIR_OBJ_FEATURE_COUNT = 3;
  
  int CLOSED_ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ = 92;
  
  int CLOSED_ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ__FUNCTION_CALL_ARGS = 0;
  
  int CLOSED_ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ__SELECTOR_MODIFIER = 1;
  
  int CLOSED_ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ__PATTERN = 2;
  
  int CLOSED_ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ_FEATURE_COUNT = 3;
  
  int ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ = 93;
  
  int ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ__FUNCTION_CALL_ARGS = 0;
  
  int ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ__SELECTOR_MODIFIER = 1;
  
  int ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ__PATTERN = 2;
  
  int ORDERED_MULTIPLE_KEY_VALUE_PAIR_OBJ_FEATURE_COUNT = 3;
  
  int OBJECT_ELEMENTS = 94;
  
  int OBJECT_ELEMENTS__OBJECT_ELEMENTS = 0;
  
  int OBJECT_ELEMENTS_FEATURE_COUNT = 1;
  
  /**
   * STRING_LITERAL holds VALUE at 0 with a count of 1, unlike REAL, INTEGER, BOOLEAN, ANY_DATE,
   * NULL, QUOTED_STRING and ANY_REGEX literals, which put VALUE at 2 after the shared pair. Worked
   * example: STRING_LITERAL__VALUE is 0 while QUOTED_STRING_LITERAL__VALUE is 2.
   */
  int STRING_LITERAL = 95;
  
  int STRING_LITERAL__VALUE = 0;
  
  int STRING_LITERAL_FEATURE_COUNT = 1;
  
  int REAL_LITERAL = 96;
  
  int REAL_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int REAL_LITERAL__SELECTOR_MODIFIER = 1;
  
  int REAL_LITERAL__VALUE = 2;
  
  int REAL_LITERAL_FEATURE_COUNT = 3;
  
  int INTEGER_LITERAL = 97;
  
  int INTEGER_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int INTEGER_LITERAL__SELECTOR_MODIFIER = 1;
  
  int INTEGER_LITERAL__VALUE = 2;
  
  int INTEGER_LITERAL_FEATURE_COUNT = 3;
  
  int BOOLEAN_LITERAL = 98;
  
  int BOOLEAN_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int BOOLEAN_LITERAL__SELECTOR_MODIFIER = 1;
  
  int BOOLEAN_LITERAL__VALUE = 2;
  
  int BOOLEAN_LITERAL_FEATURE_COUNT = 3;
  
  int ANY_DATE_LITERAL = 99;
  
  int ANY_DATE_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int ANY_DATE_LITERAL__SELECTOR_MODIFIER = 1;
  
  int ANY_DATE_LITERAL__VALUE = 2;
  
  int ANY_DATE_LITERAL_FEATURE_COUNT = 3;
  
  int NULL_LITERAL = 100;
  
  int NULL_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int NULL_LITERAL__SELECTOR_MODIFIER = 1;
  
  int NULL_LITERAL__VALUE = 2;
  
  int NULL_LITERAL_FEATURE_COUNT = 3;
  
  /**
   * ANNOTATED_EXPRESSION wraps an EXPRESSION at 3 together with its ANNOTATIONS at 2, both as
   * references.
   */
  int ANNOTATED_EXPRESSION = 101;
  
  int ANNOTATED_EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int ANNOTATED_EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int ANNOTATED_EXPRESSION__ANNOTATIONS = 2;
  
  int ANNOTATED_EXPRESSION__EXPRESSION = 3;
  
  int ANNOTATED_EXPRESSION_FEATURE_COUNT = 4;
  
  int UPDATE_EXPRESSION = 102;
  
  int UPDATE_EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int UPDATE_EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int UPDATE_EXPRESSION__ELEMENT = 2;
  
  int UPDATE_EXPRESSION__UPDATES = 3;
  
  int UPDATE_EXPRESSION_FEATURE_COUNT = 4;
  
  /**
   * PATTERN_MATCHING_EXPRESSION holds ELEMENT and PATTERNS as references and VARIABLE at 4 as an
   * attribute, for 5 features.
   */
  int PATTERN_MATCHING_EXPRESSION = 103;
  
  int PATTERN_MATCHING_EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int PATTERN_MATCHING_EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int PATTERN_MATCHING_EXPRESSION__ELEMENT = 2;
  
  int PATTERN_MATCHING_EXPRESSION__PATTERNS = 3;
  
  int PATTERN_MATCHING_EXPRESSION__VARIABLE = 4;
  
  int PATTERN_MATCHING_EXPRESSION_FEATURE_COUNT = 5;
  
  int DEFAULT_VALUE_EXPRESSION = 104;
  
  int DEFAULT_VALUE_EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int DEFAULT_VALUE_EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int DEFAULT_VALUE_EXPRESSION__ELEMENT = 2;
  
  int DEFAULT_VALUE_EXPRESSION__DEFAULT = 3;
  
  int DEFAULT_VALUE_EXPRESSION_FEATURE_COUNT = 4;
  
  /**
   * BINARY_FUNCTION holds FUNCTION_NAME as an EReference rather than a string attribute, followed
   * by TYPE_PARAMETERS and FUNCTION, for 6 features.
   */
  int BINARY_FUNCTION = 105;
  
  int BINARY_FUNCTION__FUNCTION_CALL_ARGS = 0;
  
  int BINARY_FUNCTION__SELECTOR_MODIFIER = 1;
  
  int BINARY_FUNCTION__ELEMENT = 2;
  
  int BINARY_FUNCTION__FUNCTION_NAME = 3;
  
  int BINARY_FUNCTION__TYPE_PARAMETERS = 4;
  
  int BINARY_FUNCTION__FUNCTION = 5;
  
  int BINARY_FUNCTION_FEATURE_COUNT = 6;
  
  int PROPERTY_UPDATE_SELECTOR = 106;
  
  int PROPERTY_UPDATE_SELECTOR__SELECTOR = 0;
  
  int PROPERTY_UPDATE_SELECTOR__FIELD_NAME = 1;
  
  int PROPERTY_UPDATE_SELECTOR_FEATURE_COUNT = 2;
  
  int ARRAY_INDEX_SELECTOR = 107;
  
  int ARRAY_INDEX_SELECTOR__SELECTOR = 0;
  
  int ARRAY_INDEX_SELECTOR__EXPRESSION = 1;
  
  int ARRAY_INDEX_SELECTOR_FEATURE_COUNT = 2;
  
  /**
   * In the four named pattern classes, NAME is an EReference at 0 and EXPRESSION sits at 2. The
   * unnamed REGEX_PATTERN, LITERAL_PATTERN and TYPE_PATTERN put EXPRESSION at 0 instead. Worked
   * example: REGEX is index 1 in both NAMED_REGEX_PATTERN and REGEX_PATTERN.
   */
  int NAMED_REGEX_PATTERN = 108;
  
  int NAMED_REGEX_PATTERN__NAME = 0;
  
  int NAMED_REGEX_PATTERN__REGEX = 1;
  
  int NAMED_REGEX_PATTERN__EXPRESSION = 2;
  
  int NAMED_REGEX_PATTERN_FEATURE_COUNT = 3;
  
  int NAMED_LITERAL_PATTERN = 109;
  
  int NAMED_LITERAL_PATTERN__NAME = 0;
  
  int NAMED_LITERAL_PATTERN__LITERAL = 1;
  
  int NAMED_LITERAL_PATTERN__EXPRESSION = 2;
  
  int NAMED_LITERAL_PATTERN_FEATURE_COUNT = 3;
  
  int NAMED_TYPE_PATTERN = 110;
  
  int NAMED_TYPE_PATTERN__NAME = 0;
  
  int NAMED_TYPE_PATTERN__TYPE = 1;
  
  int NAMED_TYPE_PATTERN__EXPRESSION = 2;
  
  int NAMED_TYPE_PATTERN_FEATURE_COUNT = 3;
  
  int NAMED_EXPRESSION_PATTERN = 111;
  
  int NAMED_EXPRESSION_PATTERN__NAME = 0;
  
  int NAMED_EXPRESSION_PATTERN__CONDITION = 1;
  
  int NAMED_EXPRESSION_PATTERN__EXPRESSION = 2;
  
  int NAMED_EXPRESSION_PATTERN_FEATURE_COUNT = 3;
  
  /**
   * The binary operator classes from OR (112) to DIVISION (127), except IS, share one layout: LEFT
   * at 2 and RIGHT at 3 after the shared pair, for a count of 4. Each declares its own Left and
   * Right accessors.
   */
  int OR = 112;
  
  int OR__FUNCTION_CALL_ARGS = 0;
  
  int OR__SELECTOR_MODIFIER = 1;
  
  int OR__LEFT = 2;
  
  int OR__RIGHT = 3;
  
  int OR_FEATURE_COUNT = 4;
  
  int AND = 113;
  
  int AND__FUNCTION_CALL_ARGS = 0;
  
  int AND__SELECTOR_MODIFIER = 1;
  
  int AND__LEFT = 2;
  
  int AND__RIGHT = 3;
  
  int AND_FEATURE_COUNT = 4;
  
  int EQUAL = 114;
  
  int EQUAL__FUNCTION_CALL_ARGS = 0;
  
  int EQUAL__SELECTOR_MODIFIER = 1;
  
  int EQUAL__LEFT = 2;
  
  int EQUAL__RIGHT = 3;
  
  int EQUAL_FEATURE_COUNT = 4;
  
  int NOT_EQUAL = 115;
  
  int NOT_EQUAL__FUNCTION_CALL_ARGS = 0;
  
  int NOT_EQUAL__SELECTOR_MODIFIER = 1;
  
  int NOT_EQUAL__LEFT = 2;
  
  int NOT_EQUAL__RIGHT = 3;
  
  int NOT_EQUAL_FEATURE_COUNT = 4;
  
  int SIMILAR = 116;
  
  int SIMILAR__FUNCTION_CALL_ARGS = 0;
  
  int SIMILAR__SELECTOR_MODIFIER = 1;
  
  int SIMILAR__LEFT = 2;
  
  int SIMILAR__RIGHT = 3;
  
  int SIMILAR_FEATURE_COUNT = 4;
  
  int LESS_THAN = 117;
  
  int LESS_THAN__FUNCTION_CALL_ARGS = 0;
  
  int LESS_THAN__SELECTOR_MODIFIER = 1;
  
  int LESS_THAN__LEFT = 2;
  
  int LESS_THAN__RIGHT = 3;
  
  int LESS_THAN_FEATURE_COUNT = 4;
  
  int LESS_THAN_EQUAL = 118;
  
  int LESS_THAN_EQUAL__FUNCTION_CALL_ARGS = 0;
  
  int LESS_THAN_EQUAL__SELECTOR_MODIFIER = 1;
  
  int LESS_THAN_EQUAL__LEFT = 2;
  
  int LESS_THAN_EQUAL__RIGHT = 3;
  
  int LESS_THAN_EQUAL_FEATURE_COUNT = 4;
  
  int GREATER_THAN = 119;
  
  int GREATER_THAN__FUNCTION_CALL_ARGS = 0;
  
  int GREATER_THAN__SELECTOR_MODIFIER = 1;
  
  int GREATER_THAN__LEFT = 2;
  
  int GREATER_THAN__RIGHT = 3;
  
  int GREATER_THAN_FEATURE_COUNT = 4;
  
  int GREATER_THAN_EQUAL = 120;
  
  int GREATER_THAN_EQUAL__FUNCTION_CALL_ARGS = 0;
  
  int GREATER_THAN_EQUAL__SELECTOR_MODIFIER = 1;
  
  int GREATER_THAN_EQUAL__LEFT = 2;
  
  int GREATER_THAN_EQUAL__RIGHT = 3;
  
  int GREATER_THAN_EQUAL_FEATURE_COUNT = 4;
  
  /**
   * IS uses ELEMENT and TYPE at 2 and 3 instead of LEFT and RIGHT. AS (128) repeats ELEMENT and
   * TYPE and adds SCHEMA at 4, for a count of 5.
   */
  int IS = 121;
  
  int IS__FUNCTION_CALL_ARGS = 0;
  
  int IS__SELECTOR_MODIFIER = 1;
  
  int IS__ELEMENT = 2;
  
  int IS__TYPE = 3;
  
  int IS_FEATURE_COUNT = 4;
  
  int PLUS = 122;
  
  int PLUS__FUNCTION_CALL_ARGS = 0;
  
  int PLUS__SELECTOR_MODIFIER = 1;
  
  int PLUS__LEFT = 2;
  
  int PLUS__RIGHT = 3;
  
  int PLUS_FEATURE_COUNT = 4;
  
  int MINUS = 123;
  
  int MINUS__FUNCTION_CALL_ARGS = 0;
  
  int MINUS__SELECTOR_MODIFIER = 1;
  
  int MINUS__LEFT = 2;
  
  int MINUS__RIGHT = 3;
  
  int MINUS_FEATURE_COUNT = 4;
  
  int RIGHT_SHIFT = 124;
  
  int RIGHT_SHIFT__FUNCTION_CALL_ARGS = 0;
  
  int RIGHT_SHIFT__SELECTOR_MODIFIER = 1;
  
  int RIGHT_SHIFT__LEFT = 2;
  
  int RIGHT_SHIFT__RIGHT = 3;
  
  int RIGHT_SHIFT_FEATURE_COUNT = 4;
  
  int LEFT_SHIFT = 125;
  
  int LEFT_SHIFT__FUNCTION_CALL_ARGS = 0;
  
  int LEFT_SHIFT__SELECTOR_MODIFIER = 1;
  
  int LEFT_SHIFT__LEFT = 2;
  
  int LEFT_SHIFT__RIGHT = 3;
  
  int LEFT_SHIFT_FEATURE_COUNT = 4;
  
  int MULTIPLY = 126;
  
  int MULTIPLY__FUNCTION_CALL_ARGS = 0;
  
  int MULTIPLY__SELECTOR_MODIFIER = 1;
  
  int MULTIPLY__LEFT = 2;
  
  int MULTIPLY__RIGHT = 3;
  
  int MULTIPLY_FEATURE_COUNT = 4;
  
  int DIVISION = 127;
  
  int DIVISION__FUNCTION_CALL_ARGS = 0;
  
  int DIVISION__SELECTOR_MODIFIER = 1;
  
  int DIVISION__LEFT = 2;
  
  int DIVISION__RIGHT = 3;
  
  int DIVISION_FEATURE_COUNT = 4;
  
  int AS = 128;
  
  int AS__FUNCTION_CALL_ARGS = 0;
  
  int AS__SELECTOR_MODIFIER = 1;
  
  int AS__ELEMENT = 2;
  
  int AS__TYPE = 3;
  
  int AS__SCHEMA = 4;
  
  int AS_FEATURE_COUNT = 5;
  
  /**
   * UNDEFINED_EXPRESSION carries only the shared pair. UNARY_MINUS and NEGATED each add a single
   * EXPRESSION at 2.
   */
  int UNDEFINED_EXPRESSION = 129;
  
  int UNDEFINED_EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int UNDEFINED_EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int UNDEFINED_EXPRESSION_FEATURE_COUNT = 2;
  
  int UNARY_MINUS = 130;
  
  int UNARY_MINUS__FUNCTION_CALL_ARGS = 0;
  
  int UNARY_MINUS__SELECTOR_MODIFIER = 1;
  
  int UNARY_MINUS__EXPRESSION = 2;
  
  int UNARY_MINUS_FEATURE_COUNT = 3;
  
  int NEGATED = 131;
  
  int NEGATED__FUNCTION_CALL_ARGS = 0;
  
  int NEGATED__SELECTOR_MODIFIER = 1;
  
  int NEGATED__EXPRESSION = 2;
  
  int NEGATED_FEATURE_COUNT = 3;
  
  int USING = 132;
  
  int USING__FUNCTION_CALL_ARGS = 0;
  
  int USING__SELECTOR_MODIFIER = 1;
  
  int USING__PARAMETERS = 2;
  
  int USING__EXPRESSION = 3;
  
  int USING_FEATURE_COUNT = 4;
  
  /**
   * IF and UNLESS have identical layouts: CONDITION, TRUE_STATEMENT and FALSE_STATEMENT at 2 to 4,
   * all EReferences.
   */
  int IF = 133;
  
  int IF__FUNCTION_CALL_ARGS = 0;
  
  int IF__SELECTOR_MODIFIER = 1;
  
  int IF__CONDITION = 2;
  
  int IF__TRUE_STATEMENT = 3;
  
  int IF__FALSE_STATEMENT = 4;
  
  int IF_FEATURE_COUNT = 5;
  
  int UNLESS = 134;
  
  int UNLESS__FUNCTION_CALL_ARGS = 0;
  
  int UNLESS__SELECTOR_MODIFIER = 1;
  
  int UNLESS__CONDITION = 2;
  
  int UNLESS__TRUE_STATEMENT = 3;
  
  int UNLESS__FALSE_STATEMENT = 4;
  
  int UNLESS_FEATURE_COUNT = 5;
  
  /**
   * DO_BLOCK__BODY is a feature index (2) of DO_BLOCK, distinct from the classifier ID BODY (1),
   * although the names overlap.
   */
  int DO_BLOCK = 135;
  
  int DO_BLOCK__FUNCTION_CALL_ARGS = 0;
  
  int DO_BLOCK__SELECTOR_MODIFIER = 1;
  
  int DO_BLOCK__BODY = 2;
  
  int DO_BLOCK_FEATURE_COUNT = 3;
  
  /**
   * DESCENDANT, DOT and BRACKET selectors share DATA, TYPE and SELECTOR at 2 to 4. TYPE here is an
   * EAttribute, whereas TYPE in IS and AS is an EReference.
   */
  int DESCENDANT_SELECTOR = 136;
  
  int DESCENDANT_SELECTOR__FUNCTION_CALL_ARGS = 0;
  
  int DESCENDANT_SELECTOR__SELECTOR_MODIFIER = 1;
  
  int DESCENDANT_SELECTOR__DATA = 2;
  
  int DESCENDANT_SELECTOR__TYPE = 3;
  
  int DESCENDANT_SELECTOR__SELECTOR = 4;
  
  int DESCENDANT_SELECTOR_FEATURE_COUNT = 5;
  
  int DOT_SELECTOR = 137;
  
  int DOT_SELECTOR__FUNCTION_CALL_ARGS = 0;
  
  int DOT_SELECTOR__SELECTOR_MODIFIER = 1;
  
  int DOT_SELECTOR__DATA = 2;
  
  int DOT_SELECTOR__TYPE = 3;
  
  int DOT_SELECTOR__SELECTOR = 4;
  
  int DOT_SELECTOR_FEATURE_COUNT = 5;
  
  int BRACKET_SELECTOR = 138;
  
  int BRACKET_SELECTOR__FUNCTION_CALL_ARGS = 0;
  
  int BRACKET_SELECTOR__SELECTOR_MODIFIER = 1;
  
  int BRACKET_SELECTOR__DATA = 2;
  
  int BRACKET_SELECTOR__TYPE = 3;
  
  int BRACKET_SELECTOR__SELECTOR = 4;
  
  int BRACKET_SELECTOR_FEATURE_COUNT = 5;
  
  /**
   * DYNAMIC_SELECTOR puts EXPRESSION at 4 after TYPE. FILTER_SELECTOR has no TYPE, so its
   * EXPRESSION is 3, and VALUE_SELECTOR's SELECTOR is likewise 3.
   */
  int DYNAMIC_SELECTOR = 139;
  
  int DYNAMIC_SELECTOR__FUNCTION_CALL_ARGS = 0;
  
  int DYNAMIC_SELECTOR__SELECTOR_MODIFIER = 1;
  
  int DYNAMIC_SELECTOR__DATA = 2;
  
  int DYNAMIC_SELECTOR__TYPE = 3;
  
  int DYNAMIC_SELECTOR__EXPRESSION = 4;
  
  int DYNAMIC_SELECTOR_FEATURE_COUNT = 5;
  
  int FILTER_SELECTOR = 140;
  
  int FILTER_SELECTOR__FUNCTION_CALL_ARGS = 0;
  
  int FILTER_SELECTOR__SELECTOR_MODIFIER = 1;
  
  int FILTER_SELECTOR__DATA = 2;
  
  int FILTER_SELECTOR__EXPRESSION = 3;
  
  int FILTER_SELECTOR_FEATURE_COUNT = 4;
  
  int VALUE_SELECTOR = 141;
  
  int VALUE_SELECTOR__FUNCTION_CALL_ARGS = 0;
  
  int VALUE_SELECTOR__SELECTOR_MODIFIER = 1;
  
  int VALUE_SELECTOR__DATA = 2;
  
  int VALUE_SELECTOR__SELECTOR = 3;
  
  int VALUE_SELECTOR_FEATURE_COUNT = 4;
  
  int ENCLOSED_EXPRESSION = 142;
  
  int ENCLOSED_EXPRESSION__FUNCTION_CALL_ARGS = 0;
  
  int ENCLOSED_EXPRESSION__SELECTOR_MODIFIER = 1;
  
  int ENCLOSED_EXPRESSION__EXPRESSION = 2;
  
  int ENCLOSED_EXPRESSION_FEATURE_COUNT = 3;
  
  int SIMPLE_SELECTOR = 143;
  
  int SIMPLE_SELECTOR__NAME = 0;
  
  int SIMPLE_SELECTOR_FEATURE_COUNT = 1;
  
  /**
   * TYPE_PATTERN through DEFAULT_PATTERN (144 to 151) all put EXPRESSION at 0.
   * ARRAY_EMPTY_PATTERN, OBJECT_EMPTY_PATTERN and DEFAULT_PATTERN declare no further features.
   */
  int TYPE_PATTERN = 144;
  
  int TYPE_PATTERN__EXPRESSION = 0;
  
  int TYPE_PATTERN__TYPE = 1;
  
  int TYPE_PATTERN_FEATURE_COUNT = 2;
  
  int REGEX_PATTERN = 145;
  
  int REGEX_PATTERN__EXPRESSION = 0;
  
  int REGEX_PATTERN__REGEX = 1;
  
  int REGEX_PATTERN_FEATURE_COUNT = 2;
  
  int LITERAL_PATTERN = 146;
  
  int LITERAL_PATTERN__EXPRESSION = 0;
  
  int LITERAL_PATTERN__LITERAL = 1;
  
  int LITERAL_PATTERN_FEATURE_COUNT = 2;
  
  int ARRAY_EMPTY_PATTERN = 147;
  
  int ARRAY_EMPTY_PATTERN__EXPRESSION = 0;
  
  int ARRAY_EMPTY_PATTERN_FEATURE_COUNT = 1;
  
  /**
   * ARRAY_DECONSTRUCT_PATTERN holds HEAD and TAIL as EAttributes, while ARRAY__HEAD is an
   * EReference. OBJECT_DECONSTRUCT_PATTERN likewise keeps KEY, VALUE and TAIL as attribute values.
   */
  int ARRAY_DECONSTRUCT_PATTERN = 148;
  
  int ARRAY_DECONSTRUCT_PATTERN__EXPRESSION = 0;
  
  int ARRAY_DECONSTRUCT_PATTERN__HEAD = 1;
  
  int ARRAY_DECONSTRUCT_PATTERN__TAIL = 2;
  
  int ARRAY_DECONSTRUCT_PATTERN_FEATURE_COUNT = 3;
  
  int OBJECT_EMPTY_PATTERN = 149;
  
  int OBJECT_EMPTY_PATTERN__EXPRESSION = 0;
  
  int OBJECT_EMPTY_PATTERN_FEATURE_COUNT = 1;
  
  int OBJECT_DECONSTRUCT_PATTERN = 150;
  
  int OBJECT_DECONSTRUCT_PATTERN__EXPRESSION = 0;
  
  int OBJECT_DECONSTRUCT_PATTERN__KEY = 1;
  
  int OBJECT_DECONSTRUCT_PATTERN__VALUE = 2;
  
  int OBJECT_DECONSTRUCT_PATTERN__TAIL = 3;
  
  int OBJECT_DECONSTRUCT_PATTERN_FEATURE_COUNT = 4;
  
  int DEFAULT_PATTERN = 151;
  
  int DEFAULT_PATTERN__EXPRESSION = 0;
  
  int DEFAULT_PATTERN_FEATURE_COUNT = 1;
  
  int QUOTED_STRING_LITERAL = 152;
  
  int QUOTED_STRING_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int QUOTED_STRING_LITERAL__SELECTOR_MODIFIER = 1;
  
  int QUOTED_STRING_LITERAL__VALUE = 2;
  
  int QUOTED_STRING_LITERAL_FEATURE_COUNT = 3;
  
  int ANY_REGEX_LITERAL = 153;
  
  int ANY_REGEX_LITERAL__FUNCTION_CALL_ARGS = 0;
  
  int ANY_REGEX_LITERAL__SELECTOR_MODIFIER = 1;
  
  int ANY_REGEX_LITERAL__VALUE = 2;
  
  int ANY_REGEX_LITERAL_FEATURE_COUNT = 3;
  
  int ARRAY_TAIL = 154;
  
  int ARRAY_TAIL__TAIL_EXPRESSION = 0;
  
  int ARRAY_TAIL_FEATURE_COUNT = 1;
  
  /**
   * ARRAYS_ELEMENTS is 155, the highest classifier ID here, so the IDs span 0 to 155, which makes
   * 156 classifiers.
   */
  int ARRAY_ELEMENTS = 155;
  
  int ARRAY_ELEMENTS__ELEMENTS = 0;
  
  int ARRAY_ELEMENTS_FEATURE_COUNT = 1;
  
  /**
   * From here on, each accessor returns the metadata object for one class or feature. An
   * EAttribute describes a data value and an EReference a link to another model object; that
   * distinction is the only way this interface shows which features hold plain values.
   */
  EClass getDocument();
  
  EReference getDocument_Body();
  
  EClass getBody();
  
  EReference getBody_Content();
  
  EReference getBody_Header();
  
  EReference getBody_Separator();
  
  EClass getHeader();
  
  EReference getHeader_Directives();
  
  EClass getHeaderSeparator();
  
  EAttribute getHeaderSeparator_Separator();
  
  EClass getDirective();
  
  EClass getAnnotatedDirective();
  
  EReference getAnnotatedDirective_Annotations();
  
  EReference getAnnotatedDirective_Directive();
  
  EClass getAnnotationDirective();
  
  EAttribute getAnnotationDirective_Name();
  
  EReference getAnnotationDirective_Parameters();
  
  EClass getAnnotationParameter();
  
  EAttribute getAnnotationParameter_Name();
  
  EReference getAnnotationParameter_Type();
  
  EReference getAnnotationParameter_InitialValue();
  
  EClass getAnnotation();
  
  EAttribute getAnnotation_Name();
  
  EReference getAnnotation_Parameters();
  
  EClass getImportDirective();
  
  EAttribute getImportDirective_Source();
  
  EClass getImportModuleOnly();
  
  EAttribute getImportModuleOnly_Alias();
  
  EClass getImportWithSubElements();
  
  EReference getImportWithSubElements_Elements();
  
  EClass getImportedElement();
  
  EClass getVersionDirective();
  
  EAttribute getVersionDirective_Version();
  
  EClass getNamespaceDirective();
  
  EAttribute getNamespaceDirective_Name();
  
  EAttribute getNamespaceDirective_Value();
  
  EClass getVariableDirective();
  
  EAttribute getVariableDirective_Name();
  
  EReference getVariableDirective_Type();
  
  EReference getVariableDirective_Expression();
  
  /**
   * No getTypeExpression_Metadata is declared, even though TYPE_EXPRESSION__METADATA is 0.
   */
  EClass getTypeExpression();
  
  EReference getTypeExpression_Annotations();
  
  EReference getTypeExpression_Types();
  
  EReference getTypeExpression_Schema();
  
  EClass getIntersectionTypeExpression();
  
  EReference getIntersectionTypeExpression_Types();
  
  EClass getBasicTypeExpression();
  
  EReference getBasicTypeExpression_Metadata();
  
  EClass getMetadataInjection();
  
  EClass getLiteralType();
  
  EClass getEnclosedTypeExpression();
  
  EClass getFunctionType();
  
  EReference getFunctionType_TypeParameters();
  
  EReference getFunctionType_ReturnType();
  
  EReference getFunctionType_Schema();
  
  EClass getFunctionTypeParameter();
  
  EClass getObjectSimpleType();
  
  EReference getObjectSimpleType_Pairs();
  
  EReference getObjectSimpleType_Schema();
  
  EClass getKeyValuePairType();
  
  EReference getKeyValuePairType_Annotations();
  
  EReference getKeyValuePairType_Attributes();
  
  EReference getKeyValuePairType_Type();
  
  EClass getAttributeTypes();
  
  EReference getAttributeTypes_Attributes();
  
  EClass getAttributeType();
  
  EAttribute getAttributeType_Name();
  
  EReference getAttributeType_Type();
  
  EClass getTypeReference();
  
  EAttribute getTypeReference_FullQualifiedName();
  
  EReference getTypeReference_Generics();
  
  EReference getTypeReference_TypeSelectors();
  
  EReference getTypeReference_Schema();
  
  EClass getArrayType();
  
  EReference getArrayType_TypeExpression();
  
  EReference getArrayType_Schema();
  
  EClass getInputDirective();
  
  EAttribute getInputDirective_Name();
  
  EReference getInputDirective_Type();
  
  EAttribute getInputDirective_MimeType();
  
  EReference getInputDirective_Options();
  
  EClass getOutputDirective();
  
  EReference getOutputDirective_Type();
  
  EAttribute getOutputDirective_MimeType();
  
  EAttribute getOutputDirective_DataFormat();
  
  EReference getOutputDirective_Options();
  
  EClass getTypeDirective();
  
  EAttribute getTypeDirective_Name();
  
  EReference getTypeDirective_TypeParameters();
  
  EReference getTypeDirective_Type();
  
  EClass getFunctionDirective();
  
  EAttribute getFunctionDirective_Name();
  
  EReference getFunctionDirective_Function();
  
  EClass getLambdaLiteral();
  
  EReference getLambdaLiteral_Types();
  
  EReference getLambdaLiteral_FParameters();
  
  EReference getLambdaLiteral_RetType();
  
  EReference getLambdaLiteral_Expression();
  
  EClass getTypeParameterList();
  
  EReference getTypeParameterList_TypeParameters();
  
  EClass getTypeParameterType();
  
  EAttribute getTypeParameterType_Name();
  
  EReference getTypeParameterType_Type();
  
  EClass getSchema();
  
  EReference getSchema_Elements();
  
  EClass getSchemaElement();
  
  EAttribute getSchemaElement_Name();
  
  EReference getSchemaElement_Value();
  
  EClass getSimpleSchemaElement();
  
  EClass getConditionalSchemaElement();
  
  EReference getConditionalSchemaElement_Condition();
  
  EClass getOptions();
  
  EReference getOptions_Options();
  
  EClass getOptionElement();
  
  EAttribute getOptionElement_Name();
  
  EReference getOptionElement_Value();
  
  EClass getContent();
  
  EReference getContent_Element();
  
  EClass getSingleKeyValuePairObj();
  
  EReference getSingleKeyValuePairObj_ObjectElement();
  
  /**
   * The two getters after this one describe the shared FUNCTION_CALL_ARGS and SELECTOR_MODIFIER
   * features, which many other classes list first. The first returns an EReference and the second
   * an EAttribute.
   */
  EClass getExpression();
  
  EReference getExpression_FunctionCallArgs();
  
  EAttribute getExpression_SelectorModifier();
  
  EClass getObjectPattern();
  
  EClass getObjectElement();
  
  EReference getObjectElement_Tail();
  
  EReference getObjectElement_Value();
  
  EClass getKeyValuePair();
  
  EReference getKeyValuePair_Key();
  
  EClass getEnclosedObjectElement();
  
  EReference getEnclosedObjectElement_Expression();
  
  EReference getEnclosedObjectElement_Condition();
  
  EReference getEnclosedObjectElement_Attributes();
  
  EClass getKey();
  
  EReference getKey_Annotations();
  
  EReference getKey_Namespace();
  
  EReference getKey_Value();
  
  EReference getKey_Attributes();
  
  EClass getKeyExpression();
  
  EClass getDeclaredNamespace();
  
  EAttribute getDeclaredNamespace_Name();
  
  EClass getAttributes();
  
  EReference getAttributes_Attributes();
  
  EClass getAttributeElement();
  
  EReference getAttributeElement_Annotations();
  
  EReference getAttributeElement_Namespace();
  
  EAttribute getAttributeElement_Name();
  
  EReference getAttributeElement_Value();
  
  EClass getAttribute();
  
  EReference getAttribute_Expression();
  
  EClass getConditionalAttribute();
  
  EReference getConditionalAttribute_Condition();
  
  EClass getUpdateCase();
  
  EAttribute getUpdateCase_Arg();
  
  EAttribute getUpdateCase_Index();
  
  EReference getUpdateCase_Selector();
  
  EReference getUpdateCase_Condition();
  
  EReference getUpdateCase_Expression();
  
  EClass getUpdateSelectorExpression();
  
  EReference getUpdateSelectorExpression_Selector();
  
  EClass getClojureOperatorOrOrExpression();
  
  EReference getClojureOperatorOrOrExpression_ClojureOperator();
  
  EReference getClojureOperatorOrOrExpression_OrExpression();
  
  EClass getNamedPattern();
  
  EClass getReifiedIdentifier();
  
  EAttribute getReifiedIdentifier_Value();
  
  EClass getClojureOperator();
  
  EReference getClojureOperator_Param1();
  
  EReference getClojureOperator_Expression();
  
  EReference getClojureOperator_Param2();
  
  EClass getSelectorOrFunction();
  
  EAttribute getSelectorOrFunction_Name();
  
  EClass getSelector();
  
  EClass getSelectorWithNameSpace();
  
  EReference getSelectorWithNameSpace_Namespace();
  
  EClass getKeywordSelector();
  
  EClass getStringSelector();
  
  EClass getFunctionCall();
  
  EReference getFunctionCall_TypeParameters();
  
  EReference getFunctionCall_Parameters();
  
  EClass getFunctionCallArgs();
  
  EReference getFunctionCallArgs_Parameters();
  
  EClass getPattern();
  
  EReference getPattern_Expression();
  
  EClass getDeconstructPattern();
  
  EReference getDeconstructPattern_Expression();
  
  EClass getLiteralValuePattern();
  
  EClass getVariable();
  
  EClass getVariableReference();
  
  /**
   * Returns an EAttribute, so a variable reference is recorded as a data value, not as a resolved
   * link to its definition.
   */
  EAttribute getVariableReference_Reference();
  
  EClass getDollarVariable();
  
  EAttribute getDollarVariable_Tokens();
  
  EClass getFunctionParameter();
  
  EReference getFunctionParameter_Annotation();
  
  EAttribute getFunctionParameter_Name();
  
  EReference getFunctionParameter_Type();
  
  EReference getFunctionParameter_InitialValue();
  
  EClass getVariableDefinition();
  
  EAttribute getVariableDefinition_Name();
  
  EReference getVariableDefinition_InitialValue();
  
  EClass getLiteralValue();
  
  EClass getArray();
  
  EReference getArray_Head();
  
  EReference getArray_Pattern();
  
  EClass getArrayPattern();
  
  EClass getArrayElement();
  
  EClass getConditionalArrayElement();
  
  EReference getConditionalArrayElement_Expression();
  
  EReference getConditionalArrayElement_Condition();
  
  EClass getStarImportedElement();
  
  EClass getSingleImportedElement();
  
  EAttribute getSingleImportedElement_Name();
  
  EAttribute getSingleImportedElement_Alias();
  
  EClass getMetadataInjectionExpression();
  
  EReference getMetadataInjectionExpression_Metadata();
  
  EClass getLiteralTypeExpression();
  
  EReference getLiteralTypeExpression_Schema();
  
  EClass getClosedObjectSimpleType();
  
  EClass getClosedOrderedObjectSimpleType();
  
  EClass getOrderedObjectSimpleType();
  
  EClass getMultipleKeyValuePairObj();
  
  /**
   * Each MultipleKeyValuePairObj variant below has its own Pattern getter, although all four place
   * PATTERN at index 2.
   */
  EReference getMultipleKeyValuePairObj_Pattern();
  
  EClass getClosedSimpleMultipleKeyValuePairObj();
  
  EReference getClosedSimpleMultipleKeyValuePairObj_Pattern();
  
  EClass getClosedOrderedMultipleKeyValuePairObj();
  
  EReference getClosedOrderedMultipleKeyValuePairObj_Pattern();
  
  EClass getOrderedMultipleKeyValuePairObj();
  
  EReference getOrderedMultipleKeyValuePairObj_Pattern();
  
  EClass getObjectElements();
  
  EReference getObjectElements_ObjectElements();
  
  EClass getStringLiteral();
  
  EAttribute getStringLiteral_Value();
  
  EClass getRealLiteral();
  
  EAttribute getRealLiteral_Value();
  
  EClass getIntegerLiteral();
  
  EAttribute getIntegerLiteral_Value();
  
  EClass getBooleanLiteral();
  
  EAttribute getBooleanLiteral_Value();
  
  EClass getAnyDateLiteral();
  
  EAttribute getAnyDateLiteral_Value();
  
  EClass getNullLiteral();
  
  EAttribute getNullLiteral_Value();
  
  EClass getAnnotatedExpression();
  
  EReference getAnnotatedExpression_Annotations();
  
  EReference getAnnotatedExpression_Expression();
  
  EClass getUpdateExpression();
  
  EReference getUpdateExpression_Element();
  
  EReference getUpdateExpression_Updates();
  
  EClass getPatternMatchingExpression();
  
  EReference getPatternMatchingExpression_Element();
  
  EReference getPatternMatchingExpression_Patterns();
  
  EAttribute getPatternMatchingExpression_Variable();
  
  EClass getDefaultValueExpression();
  
  EReference getDefaultValueExpression_Element();
  
  EReference getDefaultValueExpression_Default();
  
  EClass getBinaryFunction();
  
  EReference getBinaryFunction_Element();
  
  EReference getBinaryFunction_FunctionName();
  
  EReference getBinaryFunction_TypeParameters();
  
  EReference getBinaryFunction_Function();
  
  EClass getPropertyUpdateSelector();
  
  EReference getPropertyUpdateSelector_FieldName();
  
  EClass getArrayIndexSelector();
  
  EReference getArrayIndexSelector_Expression();
  
  EClass getNamedRegexPattern();
  
  EReference getNamedRegexPattern_Name();
  
  EAttribute getNamedRegexPattern_Regex();
  
  EReference getNamedRegexPattern_Expression();
  
  EClass getNamedLiteralPattern();
  
  EReference getNamedLiteralPattern_Name();
  
  EReference getNamedLiteralPattern_Literal();
  
  EReference getNamedLiteralPattern_Expression();
  
  EClass getNamedTypePattern();
  
  EReference getNamedTypePattern_Name();
  
  EReference getNamedTypePattern_Type();
  
  EReference getNamedTypePattern_Expression();
  
  EClass getNamedExpressionPattern();
  
  EReference getNamedExpressionPattern_Name();
  
  EReference getNamedExpressionPattern_Condition();
  
  EReference getNamedExpressionPattern_Expression();
  
  EClass getOr();
  
  EReference getOr_Left();
  
  EReference getOr_Right();
  
  EClass getAnd();
  
  EReference getAnd_Left();
  
  EReference getAnd_Right();
  
  EClass getEqual();
  
  EReference getEqual_Left();
  
  EReference getEqual_Right();
  
  EClass getNotEqual();
  
  EReference getNotEqual_Left();
  
  EReference getNotEqual_Right();
  
  EClass getSimilar();
  
  EReference getSimilar_Left();
  
  EReference getSimilar_Right();
  
  EClass getLessThan();
  
  EReference getLessThan_Left();
  
  EReference getLessThan_Right();
  
  EClass getLessThanEqual();
  
  EReference getLessThanEqual_Left();
  
  EReference getLessThanEqual_Right();
  
  EClass getGreaterThan();
  
  EReference getGreaterThan_Left();
  
  EReference getGreaterThan_Right();
  
  EClass getGreaterThanEqual();
  
  EReference getGreaterThanEqual_Left();
  
  EReference getGreaterThanEqual_Right();
  
  EClass getIs();
  
  EReference getIs_Element();
  
  EReference getIs_Type();
  
  EClass getPlus();
  
  EReference getPlus_Left();
  
  EReference getPlus_Right();
  
  EClass getMinus();
  
  EReference getMinus_Left();
  
  EReference getMinus_Right();
  
  EClass getRightShift();
  
  EReference getRightShift_Left();
  
  EReference getRightShift_Right();
  
  EClass getLeftShift();
  
  EReference getLeftShift_Left();
  
  EReference getLeftShift_Right();
  
  EClass getMultiply();
  
  EReference getMultiply_Left();
  
  EReference getMultiply_Right();
  
  EClass getDivision();
  
  EReference getDivision_Left();
  
  EReference getDivision_Right();
  
  EClass getAs();
  
  EReference getAs_Element();
  
  EReference getAs_Type();
  
  EReference getAs_Schema();
  
  EClass getUndefinedExpression();
  
  EClass getUnaryMinus();
  
  EReference getUnaryMinus_Expression();
  
  EClass getNegated();
  
  EReference getNegated_Expression();
  
  EClass getUsing();
  
  EReference getUsing_Parameters();
  
  EReference getUsing_Expression();
  
  EClass getIf();
  
  EReference getIf_Condition();
  
  EReference getIf_TrueStatement();
  
  EReference getIf_FalseStatement();
  
  EClass getUnless();
  
  EReference getUnless_Condition();
  
  EReference getUnless_TrueStatement();
  
  EReference getUnless_FalseStatement();
  
  EClass getDoBlock();
  
  EReference getDoBlock_Body();
  
  EClass getDescendantSelector();
  
  EReference getDescendantSelector_Data();
  
  /**
   * The selector Type getters return EAttributes, unlike getIs_Type and getAs_Type, which return
   * EReferences.
   */
  EAttribute getDescendantSelector_Type();
  
  EReference getDescendantSelector_Selector();
  
  EClass getDotSelector();
  
  EReference getDotSelector_Data();
  
  EAttribute getDotSelector_Type();
  
  EReference getDotSelector_Selector();
  
  EClass getBracketSelector();
  
  EReference getBracketSelector_Data();
  
  EAttribute getBracketSelector_Type();
  
  EReference getBracketSelector_Selector();
  
  EClass getDynamicSelector();
  
  EReference getDynamicSelector_Data();
  
  EAttribute getDynamicSelector_Type();
  
  EReference getDynamicSelector_Expression();
  
  EClass getFilterSelector();
  
  EReference getFilterSelector_Data();
  
  EReference getFilterSelector_Expression();
  
  EClass getValueSelector();
  
  EReference getValueSelector_Data();
  
  EReference getValueSelector_Selector();
  
  EClass getEnclosedExpression();
  
  EReference getEnclosedExpression_Expression();
  
  EClass getSimpleSelector();
  
  EClass getTypePattern();
  
  EReference getTypePattern_Type();
  
  EClass getRegexPattern();
  
  EAttribute getRegexPattern_Regex();
  
  EClass getLiteralPattern();
  
  EReference getLiteralPattern_Literal();
  
  EClass getArrayEmptyPattern();
  
  EClass getArrayDeconstructPattern();
  
  /**
   * Head and Tail are EAttributes here, unlike getArray_Head, which returns an EReference.
   */
  EAttribute getArrayDeconstructPattern_Head();
  
  EAttribute getArrayDeconstructPattern_Tail();
  
  EClass getObjectEmptyPattern();
  
  EClass getObjectDeconstructPattern();
  
  EAttribute getObjectDeconstructPattern_Key();
  
  EAttribute getObjectDeconstructPattern_Value();
  
  EAttribute getObjectDeconstructPattern_Tail();
  
  EClass getDefaultPattern();
  
  EClass getQuotedStringLiteral();
  
  EAttribute getQuotedStringLiteral_Value();
  
  EClass getAnyRegexLiteral();
  
  EAttribute getAnyRegexLiteral_Value();
  
  EClass getArrayTail();
  
  EReference getArrayTail_TailExpression();
  
  EClass getArrayElements();
  
  EReference getArrayElements_Elements();
  
  /**
   * Returns the factory paired with this package, which creates instances of the classes whose
   * metadata the accessors above describe.
   */
  DFLFactory getDFLFactory();
}
