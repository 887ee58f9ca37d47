/*
 * Turns a sequence of migrator callbacks into a DFL document held in doc. startDocument must come
 * first: it builds the document with an output directive for the target type and puts a content
 * generator at the bottom of the writers stack. Each push method stacks a generator for a compound
 * expression, and each leaf method (literals, types, variable references) adds a finished
 * generator as a child of whatever is on top. popScope removes the top generator and hands it to
 * its parent, so a generator reaches the document only after its matching popScope. build then
 * serializes the document and prepends any header comments.
 */
package org.mule.tooling.dfl.contribution.migrator;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.module.CsvUIModule;
import org.mule.tooling.dfl.ui.module.JavaUIModule;
import org.mule.tooling.dfl.ui.module.JsonUIModule;
import org.mule.tooling.dfl.ui.module.XmlUIModule;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MappingType;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.ui.flatfile.extension.module.FlatFileUIModule;
import org.mule.tooling.utils.ListHelper;

public class DFLScriptMigrator implements IScriptMigrator {

    /**
     * Appended after the fixed-width mimetype so the output directive also carries an empty
     * schemaPath property.
     */
    private static final String SCHEMA_PATH = " schemaPath = \"\"";
	/**
	 * Stays null until startDocument runs; build reads it and it is passed to the selector and
	 * key-value generators, so those calls need startDocument first.
	 */
	private Document doc=null;
	private MappingType outputType;
	/**
	 * Generators still collecting children, most recent first: push adds at the head and peek
	 * returns the head, so leaf values attach to the innermost open expression.
	 */
	private Deque<IDFLModelGenerator> writers=new ArrayDeque<IDFLModelGenerator>();
    /**
     * Header comment lines, each already prefixed with //, which build joins and inserts.
     */
    private List<String> comments;

    /**
     * The output type is read only in startDocument, where toMimetype turns it into the output
     * directive.
     */
    public DFLScriptMigrator(MappingType outputType) {
		this.outputType = outputType;		
		this.comments = new ArrayList<String>();
	
	}
	

	@Override
	public void startDocument() {
		// The order follows the nesting: the body hangs off the document, and the header and
		// content both hang off the body.
		doc=ScaffoldingHelper.buildDocument();
		Body body = ScaffoldingHelper.buildBody(doc);
		Header buildHeader = ScaffoldingHelper.buildHeader(body);
		ScaffoldingHelper.buildOutputDirective(buildHeader, toMimetype(outputType));
		Content buildContent = ScaffoldingHelper.buildContent(body);
		// The content generator stays at the bottom of the stack and receives the outermost
		// expression when that is popped.
		writers.push(new ContentModelGenerator(buildContent));
		
	}


	/**
	 * Takes the first mimetype each module lists; APPLICATION_JAVA and any type without its own
	 * case use the Java module. For APPLICATION_FIXED_WIDTH the flat-file mimetype is followed by
	 * SCHEMA_PATH, so the directive reads the mimetype then schemaPath = "".
	 */
	public String toMimetype(MappingType type) {
		switch (type) {
		case APPLICATION_XML:
			return (String) new XmlUIModule().getMimeTypes().get(0);
		case APPLICATION_JSON:
			return (String) new JsonUIModule().getMimeTypes().get(0);
		case APPLICATION_CSV:
			return (String) new CsvUIModule().getMimeTypes().get(0);
		case APPLICATION_JAVA:
			return (String) new JavaUIModule().getMimeTypes().get(0);
		case APPLICATION_FIXED_WIDTH:
			return  (String) new FlatFileUIModule().getMimeTypes().get(0) + SCHEMA_PATH;
		default:
			return (String) new JavaUIModule().getMimeTypes().get(0);
		}
	}

	@Override
	public void pushObject() {
		// The object generator stays open and collects children until a matching popScope links it
		// to its parent.
		IDFLModelGenerator objectWriter = new ObjectModelGenerator();
		writers.push(objectWriter);
		
	}


	@Override
	public void pushArray() {
		IDFLModelGenerator arrayWriter = new ArrayModelGenerator();
		writers.push(arrayWriter);
	}


	@Override
	public void pushKeyValuePair(QName name) {
		// The key-value generator also marks where attributes popped later are attached; see
		// popAndLinkToParent.
		KeyValuePairModelGenerator keyValuePairWriter = new KeyValuePairModelGenerator(doc,name);
		writers.push(keyValuePairWriter);
	}


	@Override
	public void popScope() {
		popAndLinkToParent();
		
	}
	
	/**
	 * Pops the top generator and attaches it to its parent. At least one generator must remain
	 * after the pop, so the bottom content generator must not be popped, or peek gives null.
	 */
	private void popAndLinkToParent() {
		IDFLModelGenerator pop = writers.pop();
		// Attributes skip intermediate generators: with the stack, top first, as attribute id,
		// object, key-value person, content, popping hands id to person and not to the object. If
		// no key-value generator is on the stack, the attribute is attached nowhere.
		if (pop instanceof AttributeValuePairModelGenerator) {
			// this is an attribute, so we need to look up the nearest key value pair below it and add it there
			Iterator<IDFLModelGenerator> iterator = writers.iterator();
			// The ArrayDeque iterator runs from the head, the most recently pushed entry, so the
			// first match is the innermost key-value pair.
			while (iterator.hasNext()) {
				IDFLModelGenerator next = iterator.next();
				if (next instanceof KeyValuePairModelGenerator) {
					 next.addChild(pop);
					 // Returning after the first match adds the attribute only once.
					 return;
				}
			}
		} else {
			(writers.peek()).addChild(pop);			
		}
		
	}

	
	@Override
	public String build() {
		// With no top-level expression, an empty object is pushed and popped so the content gets
		// an element before serialization; doc must already exist, so startDocument has to have
		// run.
		if (doc.getBody().getContent().getElement() == null) {
			pushObject();
			popScope();
		}
		String result = ScaffoldingHelper.toString(doc);
		if (!comments.isEmpty()) {
			// Joins the stored lines with newlines: after addHeaderComment("a") and
			// addHeaderComment("b") this gives //a, then //b on the next line.
			String commentString = (String) ListHelper.reduce(comments, new ListHelper.ReduceFunction<String>() {
				@Override
				public String apply(String arg1, String arg2) {
					return arg1 + "\n" + arg2;
				}
			});
			result = ScaffoldingHelper.insertHeaderComment(result, "\n" + commentString);
		}
		return result;
	}


	@Override
	public void variableReference(String name) {
		// Variables are tagged UNKNOWN because nothing here tells what they hold.
		VariableReference variableRef = DFLFactory.eINSTANCE.createVariableReference();
		variableRef.setReference(name);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(variableRef, MigrationDataType.UNKNOWN)) ;		
	}


	@Override
	public void pushValueSelector(MigrationDataType returnType, QName... name) {
		// The selector takes its data from its first child, added before popScope; the document is
		// passed in so namespaced names can add namespace directives to it.
		writers.push(new DotSelectorModelGenerator(doc, returnType, name));		
	}


	@Override
	public void pushMultiValueSelector(MigrationDataType returnType, QName... name) {
		// Same inputs as pushValueSelector, for the multi-value form.
		writers.push(new AstericDotSelectorModelGenerator(doc, returnType, name));					
	}


	@Override
	public void pushMap(String indexVarName, String valueVarName) {
		// The index and value variable names are passed through unchanged.
		writers.push(new MapLambdaExpressionModelGenerator(indexVarName, valueVarName));	
		
	}


	@Override
	public void booleanLiteral(boolean value) {
		BooleanLiteral booleanLiteral = DFLFactory.eINSTANCE.createBooleanLiteral();
		booleanLiteral.setValue(value);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(booleanLiteral, MigrationDataType.BOOLEAN)) ;		
	}


	@Override
	public void nullLiteral() {
		NullLiteral nullLiteral = DFLFactory.eINSTANCE.createNullLiteral();
		// The literal holds the keyword text null, not a Java null.
		nullLiteral.setValue("null");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(nullLiteral, MigrationDataType.NULL)) ;				
	}


	@Override
	public void numberLiteral(String content) {
		IntegerLiteral integerLiteral = DFLFactory.eINSTANCE.createIntegerLiteral();														
		// new BigDecimal throws NumberFormatException when content is not a number; decimals such
		// as 2.5 are accepted even though the node is an IntegerLiteral.
		integerLiteral.setValue(new BigDecimal(content));
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(integerLiteral, MigrationDataType.NUMBER)) ;				

		
	}


	@Override
	public void stringLiteral(String content) {
		QuotedStringLiteral stringLiteral = createStringLiteral(content);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(stringLiteral, MigrationDataType.STRING)) ;				
	}


	/**
	 * The stored value includes the surrounding quotes and content goes in unchanged, so abc is
	 * stored as "abc" with its quotes; the type methods also use this for their format and class
	 * schema values.
	 */
	private QuotedStringLiteral createStringLiteral(String content) {
		QuotedStringLiteral stringLiteral = DFLFactory.eINSTANCE.createQuotedStringLiteral();
		stringLiteral.setValue("\"" + content + "\"");		
		return stringLiteral;
	}


	@Override
	public void pushAdd() {
		writers.push(new AddModelGenerator());		
	}


	@Override
	public void pushMerge() {
		writers.push(new MergeModelGenerator());			
	}


	@Override
	public void pushDifferent() {
		writers.push(new NotEqualModelGenerator());					
	}


	@Override
	public void pushDivision() {
		writers.push(new DivisionModelGenerator());					
	}


	@Override
	public void pushMinus() {
		writers.push(new MinusModelGenerator());										
	}


	@Override
	public void pushMultiplication() {
		writers.push(new MultiplyModelGenerator());		
	}


	@Override
	public void pushEquals() {
		writers.push(new EqualsModelGenerator());		
	}


	@Override
	public void pushGreaterThan() {
		writers.push(new GreaterThanModelGenerator());				
	}


	@Override
	public void pushGreaterEqual() {
		writers.push(new GreaterThanModelGenerator());															
	}


	@Override
	public void pushLessEqual() {
		writers.push(new LessEqualModelGenerator());					
	}


	@Override
	public void pushLessThan() {
		writers.push(new LessThanModelGenerator());												
	}


	@Override
	public void pushOr() {
		writers.push(new OrModelGenerator());												
	}
	

	@Override
	public void pushAnd() {
		writers.push(new AndModelGenerator());												
	}


	@Override
	public void pushIs() {
		writers.push(new IsModelGenerator());			
	}


	@Override
	public void pushMethod(String name, MigrationDataType dataType) {
		// The caller supplies the result data type along with the function name.
		writers.push(new FunctionCallExpressionModelGenerator(name, dataType));
	}


	@Override
	public void pushAs() {
		writers.push(new AsModelGenerator());		
	}


	@Override
	public void nullType() {
		// Every type leaf, the blank trait included, is built by createType and tagged
		// MigrationDataType.TYPE.
		TypeExpression type = createType("null");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;					
	}


	@Override
	public void stringType() {
		TypeExpression type = createType("string");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;					
		
	}


	@Override
	public void booleanType() {
		TypeExpression type = createType("boolean");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;					
	}


	@Override
	public void numberType() {
		TypeExpression type = createType("number");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;							
	}


	@Override
	public void dateType() {
		TypeExpression type = createType("date");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;							
	}


	@Override
	public void dateTimeType() {
		TypeExpression type = createType("datetime");		
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;					
	}


	@Override
	public void dateType(String format) {
		TypeExpression type = createType("date");
		
		// A one-element schema carries the format: dateType("yyyy-MM-dd") gives a date type whose
		// schema sets format to the quoted string "yyyy-MM-dd".
		Schema schema = DFLFactory.eINSTANCE.createSchema();
		SchemaElement schemaElement = DFLFactory.eINSTANCE.createSimpleSchemaElement();
		schemaElement.setName("format");
		schemaElement.setValue(createStringLiteral(format));
		EList<SchemaElement> elements = schema.getElements();
		elements.add(schemaElement);
		type.setSchema(schema);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;					
		
	}


	@Override
	public void dateTimeType(String format) {
		TypeExpression type = createType("datetime");
		
		// Same schema shape as dateType(format), on a datetime type.
		Schema schema = DFLFactory.eINSTANCE.createSchema();
		SchemaElement schemaElement = DFLFactory.eINSTANCE.createSimpleSchemaElement();
		schemaElement.setName("format");
		schemaElement.setValue(createStringLiteral(format));
		EList<SchemaElement> elements = schema.getElements();
		elements.add(schemaElement);
		type.setSchema(schema);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;				
		
	}


	@Override
	public void stringType(String format) {
		TypeExpression type = createType("string");
		
		// Same schema shape again, with the format attached to a string type.
		Schema schema = DFLFactory.eINSTANCE.createSchema();
		SchemaElement schemaElement = DFLFactory.eINSTANCE.createSimpleSchemaElement();
		schemaElement.setName("format");
		schemaElement.setValue(createStringLiteral(format));
		EList<SchemaElement> elements = schema.getElements();
		elements.add(schemaElement);
		type.setSchema(schema);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;					
	}


	/**
	 * A type as "as" and "is" take it: one type reference of the given name.
	 */
	static TypeExpression createType(String name) {
		// Nests a type reference inside an intersection inside a type expression, the shape
		// getTypeName reads back.
		TypeReference reference = DFLFactory.eINSTANCE.createTypeReference();
		reference.setFullQualifiedName(name);
		IntersectionTypeExpression intersection = DFLFactory.eINSTANCE.createIntersectionTypeExpression();
		intersection.getTypes().add(reference);
		TypeExpression type = DFLFactory.eINSTANCE.createTypeExpression();
		type.getTypes().add(intersection);
		return type;
	}

	/**
	 * Reads the first reference of the first intersection, so it suits types built by createType;
	 * an empty list gives IndexOutOfBoundsException and a non-reference element a
	 * ClassCastException.
	 */
	static String getTypeName(TypeExpression type) {
		return ((TypeReference) type.getTypes().get(0).getTypes().get(0)).getFullQualifiedName();
	}

	@Override
	public void pushWhenOtherwise() {
		writers.push(new WhenOtherwiseModelGenerator());													
	}


	@Override
	public void pushIndexSelector(String index, MigrationDataType returnType) {
		// The index text is passed through as a string, alongside the result data type.
		writers.push(new IndexSelectorModelGenerator(returnType, index));			
	}


	@Override
	public void pushAttribute(QName name) {
		// When popped, an attribute goes to the nearest key-value pair rather than to the top of
		// the stack.
		writers.push(new AttributeValuePairModelGenerator(name));
		
	}


	@Override
	public void objectType(String className) {
		// Object and array types record the class name in a schema element named class, quoted by
		// createStringLiteral.
		TypeExpression type = createType("object");
		
		Schema schema = DFLFactory.eINSTANCE.createSchema();
		SchemaElement schemaElement = DFLFactory.eINSTANCE.createSimpleSchemaElement();
		schemaElement.setName("class");
		schemaElement.setValue(createStringLiteral(className));
		EList<SchemaElement> elements = schema.getElements();
		elements.add(schemaElement);
		type.setSchema(schema);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;				
	}


	@Override
	public void arrayType(String className) {
		// Same schema as objectType, on an array type.
		TypeExpression type = createType("array");
		
		Schema schema = DFLFactory.eINSTANCE.createSchema();
		SchemaElement schemaElement = DFLFactory.eINSTANCE.createSimpleSchemaElement();
		schemaElement.setName("class");
		schemaElement.setValue(createStringLiteral(className));
		EList<SchemaElement> elements = schema.getElements();
		elements.add(schemaElement);
		type.setSchema(schema);
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;		
	}


	@Override
	public void pushNot() {
		writers.push(new NotExpressionModelGenerator());															
	}


	@Override
	public void addHeaderComment(String comment) {
		// Prefixing // makes each entry a line comment; only the first line of a multi-line
		// comment gets the prefix.
		this.comments.add("//" + comment);
	}


	@Override
	public void pushTrim() {
		writers.push(new TrimExpressionModelGenerator());			
	}


	@Override
	public void pushSizeOf() {
		writers.push(new SizeOfExpressionModelGenerator());											
	}


	@Override
	public void pushRangeSelector(MigrationDataType dataType) {
		writers.push(new RangeSelectorModelGenerator(dataType));																			
	}


	@Override
	public void pushRange() {
		writers.push(new RangeModelGenerator());																	
	}


	@Override
	public void pushUpper() {
		writers.push(new UpperExpressionModelGenerator());				
	}


	@Override
	public void pushLower() {
		writers.push(new LowerExpressionModelGenerator());				
	}


	@Override
	public void pushReplace() {
		writers.push(new ReplaceModelGenerator());				
	}


	@Override
	public void pushStartsWith() {
		writers.push(new StartsWithModelGenerator());				
	}


	@Override
	public void pushEndsWith() {
		writers.push(new EndsWithModelGenerator());				
	}


	@Override
	public void pushDefault() {
		writers.push(new DefaultModelGenerator());				
	}


	@Override
	public void pushFind() {
		writers.push(new FindModelGenerator());				
	}


	@Override
	public void blankTrait() {
		// The blank trait is emitted as a type reference named blank.
		TypeExpression type = createType("blank");
		(writers.peek()).addChild(new SimpleExpressionModelGenerator(type, MigrationDataType.TYPE)) ;		
	}


	@Override
	public void pushFilter(String indexVarName, String valueVarName) {
		// As with pushMap, the index and value variable names are passed through unchanged.
		writers.push(new FilterModelGenerator(indexVarName, valueVarName));
	}




	@Override
	public void pushFilterSelector(MigrationDataType returnType) {
		writers.push(new FilterSelectorModelGenerator(returnType));
	}

	@Override
	public void pushUsing(String varName) {
		writers.push(new UsingModelGenerator(varName));		
	}
	@Override
	public void pushDynamicSelector(MigrationDataType returnType) {
		// The left child becomes the data and the right child the bracketed expression; see
		// DynamicSelectorModelGenerator.
		writers.push(new DynamicSelectorModelGenerator(returnType));														
	}


	@Override
	public void pushMin() {
		writers.push(new MinModelGenerator());
	}



}
