/*
 * Builds a DataWeave (DFL) syntax tree from a sequence of start, write and end calls that describe
 * a metadata type, and attaches the result to the Content node given to the constructor. A stack
 * of scope writers tracks nesting. Each start call creates a writer for a new node, asks the
 * writer on top to link that node as its child, then pushes it; end calls pop it again. Keys and
 * values go to the writer on top, and each leaf value becomes a fixed placeholder literal chosen
 * by its metadata type. Attribute scopes instead attach to the key-value pair started most
 * recently.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.dfl.dFL.AnyDateLiteral;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.RealLiteral;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.util.DFLModelHelper;

/**
 * Callers must pair each start call with its matching end call; an unbalanced sequence leaves the
 * wrong writer on top, and later nodes are then linked under the wrong parent.
 */
public class ScaffoldingWriter {

    /**
     * The constructor pushes a ContentScopeWriter at the bottom; the top element is the innermost
     * open scope and receives links, keys and values.
     */
    private Deque<ScopeWriter> writers = new ArrayDeque<>();
    /**
     * Each KeyValuePairScopeWriter constructor sets this, so it still refers to the most recently
     * started pair after that pair has ended; startAttribute reads it.
     */
    private KeyValuePair lastKeyValuePair;

    public ScaffoldingWriter(Content content) {
        writers.push(new ContentScopeWriter(content));
    }

    /**
     * Linking happens before the push, while the enclosing writer is still on top, so the new node
     * becomes that writer's child.
     */
    public void startObject() {
        ScopeWriter objectWriter = new ObjectScopeWriter();
        writers.peek().linkParentNode(objectWriter);
        writers.push(objectWriter);
    }

    public void startArray() {
        ScopeWriter arrayWriter = new ArrayScopeWriter();
        writers.peek().linkParentNode(arrayWriter);
        writers.push(arrayWriter);
    }

    public void startKeyValuePair() {
        ScopeWriter keyValuePairWriter = new KeyValuePairScopeWriter(this);
        writers.peek().linkParentNode(keyValuePairWriter);
        writers.push(keyValuePairWriter);
    }

    /**
     * The attribute is not linked to the top writer. The AttributeScopeWriter constructor attaches
     * it to the key of lastKeyValuePair, so a pair must already be started and have its key
     * written.
     */
    public void startAttribute() {
        ScopeWriter attributeWriter = new AttributeScopeWriter(lastKeyValuePair);
        writers.push(attributeWriter);
    }

    /**
     * Only JAVA-format types that carry a ClassInformationAnnotation get a wrapping As node;
     * otherwise nothing is pushed and the next object links straight to the current scope.
     */
    public void startAsExpression(ObjectType objectType) {
        if (isClassInformationAvailable(objectType)) {
            ScopeWriter objectWriter = new AsExpressionWriter(objectType);
            writers.peek().linkParentNode(objectWriter);
            writers.push(objectWriter);
        }
    }

    /**
     * The base ScopeWriter ignores keys, so a key written while an object, array or As scope is on
     * top is dropped.
     */
    public void writeKey(QName name) {
        writers.peek().writeKey(name);
    }

    /**
     * Literal values are placed only by the content, array, key-value pair and attribute writers;
     * other scopes ignore them.
     */
    public void writeValue(final MetadataType dataType) {
        writers.peek().writeValue(dataType);
    }

    public void endKeyValuePair() {
        writers.pop();
    }

    public void endAttribute() {
        writers.pop();
    }

    public void endArray() {
        ScopeWriter scopeWriter = writers.peek();
        scopeWriter.get();
        writers.pop();
    }

    /**
     * The emptiness check must run before the pop, while the object's writer is still on top.
     */
    public void endObject() {
        fixObjectIfEmpty();
        writers.pop();
    }

    /**
     * Clears the ObjectElements pattern of an object that received no members; for example,
     * startObject followed directly by endObject leaves the object with a null pattern.
     */
    private void fixObjectIfEmpty() {
        EObject eObject = writers.peek().get();
        if (eObject instanceof MultipleKeyValuePairObj) {
            MultipleKeyValuePairObj multipleKeyValuePairObject = (MultipleKeyValuePairObj) eObject;
            ObjectPattern pattern = multipleKeyValuePairObject.getPattern();
            if (pattern instanceof ObjectElements) {
                ObjectElements objectElements = (ObjectElements) pattern;
                if (objectElements.getObjectElements().isEmpty()) {
                    multipleKeyValuePairObject.setPattern(null);
                }
            }
        }

    }

    /**
     * Must receive the same type passed to startAsExpression, so the same check decides whether
     * there is a writer to pop.
     */
    public void endAsExpression(ObjectType objectType) {
        if (isClassInformationAvailable(objectType)) {
            writers.pop();
        }
    }

    private boolean isClassInformationAvailable(ObjectType objectType) {
        if (MetadataFormat.JAVA.equals(objectType.getMetadataFormat()) && objectType.getAnnotation(ClassInformationAnnotation.class).isPresent()) {
            return true;
        }
        return false;
    }

    /**
     * Root scope: a linked expression or a written literal replaces the Content node's element.
     */
    private static final class ContentScopeWriter extends ScopeWriter {

        private Content content;

        public ContentScopeWriter(Content content) {
            this.content = content;
        }

        @Override
        public void linkParentNode(ScopeWriter writer) {
            EObject eObject = writer.get();
            // Non-expression nodes, such as a key-value pair started directly at the root, are not
            // attached.
            if (eObject instanceof Expression) {
                content.setElement((Expression)eObject);
            }
        }

        @Override
        public void writeValue(MetadataType dataType) {
            content.setElement(writeLiteral(dataType));
        }

        @Override
        public EObject get() {
            return content;
        }

    }

    /**
     * Collects child nodes into an ObjectElements pattern, which the constructor installs on the
     * new object.
     */
    private static final class ObjectScopeWriter extends ScopeWriter {

        private MultipleKeyValuePairObj object;
        private ObjectElements objectElements;

        public ObjectScopeWriter() {
            this.object = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
            this.objectElements = DFLFactory.eINSTANCE.createObjectElements();
            this.object.setPattern(objectElements);
        }

        @Override
        public void linkParentNode(ScopeWriter writer) {
            // Each child node must be an ObjectElement; any other node makes this cast throw
            // ClassCastException.
            objectElements.getObjectElements().add((ObjectElement) writer.get());
        }

        @Override
        public EObject get() {
            return object;
        }
    }

    /**
     * Nested nodes and literal values are both appended, in the order the calls arrive.
     */
    private static final class ArrayScopeWriter extends ScopeWriter {

        private DflFactoryUtils.ArrayWrapper array;

        public ArrayScopeWriter() {
            this.array = DflFactoryUtils.createArray();
        }

        @Override
        public void linkParentNode(ScopeWriter writer) {
            array.add((Expression) writer.get());
        }

        @Override
        public void writeValue(MetadataType dataType) {
            array.add(writeLiteral(dataType));
        }

        @Override
        public EObject get() {
            return array.get();
        }
    }

    /**
     * Wraps the next linked expression in a coercion to type Object, whose schema has one element
     * named class holding the Java class name as a quoted string.
     */
    private static final class AsExpressionWriter extends ScopeWriter {

        private As asExpression;

        public AsExpressionWriter(ObjectType structuredModel) {
            // The annotation is present because startAsExpression creates this writer only after
            // isClassInformationAvailable has confirmed it.
            String className = structuredModel.getAnnotation(ClassInformationAnnotation.class).get().getClassname();

            this.asExpression = DFLFactory.eINSTANCE.createAs();
            TypeExpression type = DFLFactory.eINSTANCE.createTypeExpression();
            TypeReference simpleType = DFLFactory.eINSTANCE.createTypeReference();
            Schema schema = DFLFactory.eINSTANCE.createSchema();
            SchemaElement schemaElement = DFLFactory.eINSTANCE.createSchemaElement();
            QuotedStringLiteral quotedClazzName = DFLFactory.eINSTANCE.createQuotedStringLiteral();
            // The stored value carries its own surrounding double quotes, just as writeLiteral
            // adds them for string placeholders.
            quotedClazzName.setValue("\"" + className + "\"");
            schemaElement.setName("class");
            schemaElement.setValue(quotedClazzName);
            schema.getElements().add(schemaElement);
            simpleType.setFullQualifiedName("Object");
            simpleType.setSchema(schema);

            // Type nesting: TypeExpression holds an IntersectionTypeExpression, which holds the
            // single TypeReference.
            IntersectionTypeExpression intersectionType = DFLFactory.eINSTANCE.createIntersectionTypeExpression();
            intersectionType.getTypes().add(simpleType);
            type.getTypes().add(intersectionType);
            asExpression.setType(type);
        }

        @Override
        public void linkParentNode(ScopeWriter writer) {
            // Only one expression is held; a second link replaces the first.
            asExpression.setElement((Expression)writer.get());
        }

        @Override
        public EObject get() {
            return asExpression;
        }
    }

    private static final class KeyValuePairScopeWriter extends ScopeWriter {

        private KeyValuePair keyValuePair;

        /**
         * Registers the new pair with the outer writer so that a following startAttribute can
         * attach to its key.
         */
        public KeyValuePairScopeWriter(ScaffoldingWriter writer) {
            this.keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
            writer.lastKeyValuePair = this.keyValuePair;
        }

        @Override
        public void linkParentNode(ScopeWriter writer) {
            // A nested node and writeValue both set the pair's value; whichever comes last wins.
            keyValuePair.setValue((Expression)writer.get());
        }

        @Override
        public void writeKey(QName qName) {
            Key key = DFLFactory.eINSTANCE.createKey();
            StringLiteral keyName = DFLFactory.eINSTANCE.createStringLiteral();
            // The key's namespace is taken from the same QName in the next steps.
            String localPart = ScaffoldingHelper.adjustWithQuotes(qName.getLocalPart());
            keyName.setValue(localPart);
            DFLModelHelper.assignNamespace(key, qName);
            key.setValue(keyName);
            keyValuePair.setKey(key);
        }

        @Override
        public void writeValue(MetadataType dataType) {
            keyValuePair.setValue(writeLiteral(dataType));
        }

        @Override
        public EObject get() {
            return keyValuePair;
        }

    }

    /**
     * linkParentNode ignores nested nodes, so an attribute only ever gets a value through
     * writeValue.
     */
    private static final class AttributeScopeWriter extends ScopeWriter {

        private Attribute attribute;

        public AttributeScopeWriter(KeyValuePair keyValuePair) {
            Key key = keyValuePair.getKey();
            // An existing Attributes node on the key is reused, so two attribute scopes for the
            // same pair add two Attribute entries to one list.
            Attributes attributes = (key.getAttributes() != null) ? key.getAttributes() : DFLFactory.eINSTANCE.createAttributes();
            this.attribute = DFLFactory.eINSTANCE.createAttribute();
            attributes.getAttributes().add(attribute);
            key.setAttributes(attributes);
        }

        @Override
        public void linkParentNode(ScopeWriter writer) {
            //Does nothing
        }

        @Override
        public void writeKey(QName qName) {
            attribute.setName(ScaffoldingHelper.adjustWithQuotes(qName.getLocalPart()));
            DFLModelHelper.assignNamespace(attribute, qName);
        }

        @Override
        public void writeValue(final MetadataType dataType) {
            attribute.setValue(writeLiteral(dataType));
        }

        @Override
        public EObject get() {
            return attribute;
        }

    }

    /**
     * The defaults do nothing, so each subclass handles only the calls it overrides.
     */
    private abstract static class ScopeWriter {

        public abstract EObject get();

        public void linkParentNode(ScopeWriter writer) {
        }

        public void writeKey(QName qName) {
        }

        public void writeValue(final MetadataType dataType) {
        }
    }

    /**
     * Chooses a placeholder literal by testing the type in a fixed order: boolean true, a fixed
     * date, a fixed date-time, the number 2, or a string. Any other type, such as an object or
     * array, falls through to a null literal.
     */
    private static Expression writeLiteral(MetadataType dataType) {
        if (dataType instanceof BooleanType) {
            BooleanLiteral booleanLiteral = DFLFactory.eINSTANCE.createBooleanLiteral();
            booleanLiteral.setValue(true);
            return booleanLiteral;
        } else if (dataType instanceof DateType) {
            AnyDateLiteral date = DFLFactory.eINSTANCE.createAnyDateLiteral();
            date.setValue("|2003-10-01|");
            return date;
        } else if (dataType instanceof DateTimeType) {
            AnyDateLiteral dateTime = DFLFactory.eINSTANCE.createAnyDateLiteral();
            dateTime.setValue("|2003-10-01T23:57:59Z|");
            return dateTime;
        } else if (dataType instanceof NumberType) {
            RealLiteral real = DFLFactory.eINSTANCE.createRealLiteral();
            real.setValue(new BigDecimal(2));
            return real;
        } else if (dataType instanceof StringType) {

            String value = "\"????\"";
            Optional<EnumAnnotation> enumAnnotation = dataType.getAnnotation(EnumAnnotation.class);
            // A non-empty enum uses its first value; for values {A, B} the literal becomes "A"
            // with quotes. With no annotation or an empty list, the fixed placeholder stays.
            if (enumAnnotation.isPresent() && enumAnnotation.get().getValues() != null&& enumAnnotation.get().getValues().length > 0) {
                value = "\"" + enumAnnotation.get().getValues()[0].toString()+"\"";
            }

            //TODO: Verify if the value required to escape sequences
            QuotedStringLiteral string = DFLFactory.eINSTANCE.createQuotedStringLiteral();
            string.setValue(value);
            return string;
        }

        NullLiteral nullLiteral = DFLFactory.eINSTANCE.createNullLiteral();
        nullLiteral.setValue("null");
        return nullLiteral;
    }
}
