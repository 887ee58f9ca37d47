/*
 * Turns an object-typed parameter into an editor element by testing its type id, alias and DSL
 * syntax in a fixed order, where the first match wins. Known kinds such as HTTP requester configs,
 * TLS contexts, schedulers, pooling profiles, redelivery, reconnection and expiration policies get
 * dedicated editors, and attribute-only entities become strings. Any other type takes the POJO
 * path, which registers global and nested definitions in the shared Context, then picks a
 * multi-way editor, an expression field, a global reference or a child element. Nested definitions
 * are looked up by element name in the Context, so later fields reuse them.
 */
package org.mule.tooling.internal.extension.api.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.TypeAliasAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.core.utils.CoreClassesConstants;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.ChildElement;
import org.mule.tooling.editor.model.element.EncodingEditor;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;
import org.mule.tooling.internal.extension.api.ElementFactory;
import org.mule.tooling.internal.extension.api.MultiWayFactory;

public class ObjectParameterProcessorDelegate extends BaseEditorElementFactory {

	public ObjectParameterProcessorDelegate() {
	}

	@Override
	public BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {

		// Type id and alias are both optional annotations; each branch checks presence before
		// comparing, so a type with neither skips the id-based branches.
		Optional<String> typeId = fieldDescriptor.getMetadataType().getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue);

		Optional<String> typeAlias = fieldDescriptor.getMetadataType().getAnnotation(TypeAliasAnnotation.class).map(TypeAliasAnnotation::getValue);
		DslElementSyntax syntax = fieldDescriptor.getSyntax();
		String attributeName = syntax.getAttributeName();
		if (typeId.isPresent() && typeId.get().equals("org.mule.module.http.api.requester.HttpRequesterConfig")) {
			return createHttpRequestConfigEditor(fieldDescriptor);
		} else if (typeId.isPresent() && typeId.get().equals(CoreClassesConstants.TLS_CONTEXT_FACTORY_TYPE_ID)) {
			return createTLSContextEditor(fieldDescriptor);
		} else if ((typeId.isPresent() && typeId.get().equals("org.mule.runtime.core.api.source.scheduler.Scheduler")) || (typeAlias.isPresent() && typeAlias.get().equals("SchedulingStrategy"))) {
			return createSchedulerEditor(fieldDescriptor, syntax);
		} else if (typeId.isPresent() && typeId.get().equals(CoreClassesConstants.POOLING_PROFILE_TYPE_ID)) {
			return createPoolingProfileEditor(fieldDescriptor, syntax);
		} else if (EditorGeneratorUtils.isRedeliveryPolicy(syntax)) {
			return createRedeliveryPolicy(fieldDescriptor);
		} else if (EditorGeneratorUtils.isReconectionElement(syntax)){
			MultiWay editor = new MultiWay();
			setCommonAttributes(editor, fieldDescriptor);
			editor.setCaption("Reconnection");
			editor.setRequired(fieldDescriptor.isRequired());
			editor.setAllowedElements(EditorGeneratorUtils.getQName(syntax));
			editor.setXmlOrder(fieldDescriptor.getXmlOrder());
			editor.setModes(MultiWayMode.INLINE.name());	
			return editor;
		} else if (EditorGeneratorUtils.isExpirationPolicyElement(syntax)) {
			MultiWay editor = new MultiWay();
			setCommonAttributes(editor, fieldDescriptor);
			editor.setRequired(fieldDescriptor.isRequired());
			editor.setAllowSubTypes(false);
			editor.setAllowedElements(EditorGeneratorUtils.getQName(syntax));
			editor.setXmlOrder(fieldDescriptor.getXmlOrder());
			editor.setModes(MultiWayMode.INLINE.name());	
			return editor;
		} else if (handleEntityOnlyByRef(fieldDescriptor)) {
			StringEditor editor = new StringEditor();
			setCommonAttributes(editor, fieldDescriptor);
			return editor;
		}
		// Reached only after every special case above fails; addContentParameter throws for any
		// attribute name other than outputMimeType or outputEncoding.
		if (EditorGeneratorUtils.isContentMetadataParameter(attributeName)) {
			return addContentParameter(fieldDescriptor);
		}
		return addPojo(fieldDescriptor, context);
	}


	public BaseChildEditorElement createRedeliveryPolicy(FieldDescriptor fieldDescriptor) {
		// An optional policy gets a multi-way editor that may stay empty; a required one is always
		// shown in place as the core redelivery-policy child element.
		if (!fieldDescriptor.isRequired()) {
			MultiWay editor = new MultiWay();
			setCommonAttributes(editor, fieldDescriptor);
			editor.setCaption("Redelivery policy");
			editor.setRequired(fieldDescriptor.isRequired());
			editor.setAllowedElements("http://www.garletia.org/schema/mule/core/redelivery-policy");
			editor.setXmlOrder(fieldDescriptor.getXmlOrder());
			editor.setModes(MultiWayMode.INLINE.name());
			return editor;
		} else {
			ChildElement childEditorElement = new ChildElement();
			childEditorElement.setInplace(true);
			childEditorElement.setXmlOrder(fieldDescriptor.getXmlOrder());
			childEditorElement.setName("http://www.garletia.org/schema/mule/core/redelivery-policy");
			return childEditorElement;
		}
	}

	public BaseChildEditorElement createPoolingProfileEditor(FieldDescriptor fieldDescriptor, DslElementSyntax syntax) {
		MultiWay editor = new MultiWay();
		setCommonAttributes(editor, fieldDescriptor);
		editor.setCaption("Pooling profile");
		editor.setName(syntax.getElementName());
		editor.setRequired(fieldDescriptor.isRequired());
		editor.setEmptyLabel("Use default connection pool configuration");
		editor.setAllowedElements(EditorGeneratorUtils.getQName(syntax));
		editor.setXmlOrder(fieldDescriptor.getXmlOrder());
		editor.setModes(MultiWayMode.INLINE.name());
		return editor;
	}

	public BaseChildEditorElement createHttpRequestConfigEditor(FieldDescriptor fieldDescriptor) {
		GlobalRef editor = new GlobalRef();
		setCommonAttributes(editor, fieldDescriptor);
		editor.setRequiredType("http://www.garletia.org/schema/mule/http/request-config");
		return editor;
	}

	private BaseChildEditorElement createSchedulerEditor(FieldDescriptor fieldDescriptor, DslElementSyntax syntax) {
		MultiWay editor = new MultiWay();
		setCommonAttributes(editor, fieldDescriptor);
		editor.setCaption("Scheduling Strategy");
		editor.setName(syntax.getElementName());
		editor.setRequired(fieldDescriptor.isRequired());
		editor.setEmptyLabel("Use default connection pool configuration");
		// The two allowed strategies are joined with a comma into one attribute value, and
		// whichever is chosen is wrapped in the scheduling-strategy element.
		editor.setAllowedElements(Arrays.asList("http://www.garletia.org/schema/mule/core/fixed-frequency", "http://www.garletia.org/schema/mule/core/cron").stream().collect(Collectors.joining(",")));
		editor.setWrapIn("http://www.garletia.org/schema/mule/core/scheduling-strategy");
		editor.setXmlOrder(fieldDescriptor.getXmlOrder());
		editor.setModes(MultiWayMode.INLINE.name());
		return editor;
	}

	private boolean handleEntityOnlyByRef(FieldDescriptor fieldDescriptor) {
		DslElementSyntax syntax = fieldDescriptor.getSyntax();
		if (syntax.supportsAttributeDeclaration() && !syntax.supportsChildDeclaration() && !syntax.supportsTopLevelDeclaration()
				&& !syntax.isWrapped())
			return true;
		return false;
	}


	protected BaseChildEditorElement createTLSContextEditor(FieldDescriptor fieldDescriptor) {
		DslElementSyntax syntax = fieldDescriptor.getSyntax();
		MultiWay editor = new MultiWay();
		setCommonAttributes(editor, fieldDescriptor);
		boolean supportsTopLevelDeclaration = syntax.supportsTopLevelDeclaration();
		boolean supportsChildDeclaration = syntax.supportsChildDeclaration();
		// Modes follow the syntax: top-level support adds GLOBAL with the global TLS context type,
		// child support adds INLINE with the field's own element; when both hold, the modes string
		// becomes GLOBAL|INLINE.
		List<String> modes = new ArrayList<>();
		if (supportsTopLevelDeclaration) {
			modes.add(MultiWayMode.GLOBAL.name());
			editor.setGlobalTypes("http://www.garletia.org/schema/mule/tls/globalContext");
		}
		if (supportsChildDeclaration) {
			modes.add(MultiWayMode.INLINE.name());
			editor.setAllowedElements(EditorGeneratorUtils.getQName(syntax));
		}
		editor.setXmlOrder(fieldDescriptor.getXmlOrder());
		editor.setModes(modes.stream().collect(Collectors.joining("|")));
		return editor;
	}

	protected BaseChildEditorElement addContentParameter(FieldDescriptor fieldDescriptor) {
		DslElementSyntax syntax = fieldDescriptor.getSyntax();
		// Only outputMimeType and outputEncoding are handled; any other name ends at the exception
		// below.
		if (syntax.getAttributeName().equals("outputMimeType")) {
			return EditorGeneratorUtils.createMimeTypeChooser(fieldDescriptor);
		} else if (syntax.getAttributeName().equals("outputEncoding")) {
			EncodingEditor editor = new EncodingEditor();
			setCommonAttributes(editor, fieldDescriptor);
			editor.setCaption("Encoding");
			return editor;
		}
		throw new RuntimeException("Unsupported field");
	}


	private BaseChildEditorElement addPojo(FieldDescriptor fieldDescriptor, Context context) {
		DslElementSyntax fieldDslSyntax = fieldDescriptor.getSyntax();
		String childElementName = fieldDslSyntax.getElementName();
		String caption = fieldDescriptor.getCaption();
		Global globalDefinition = null;
		Nested typeDefinition = null;
		ObjectType metadataType = (ObjectType) fieldDescriptor.getMetadataType();
		// The resolver must return a syntax for the type, otherwise Optional.get throws
		// NoSuchElementException.
		DslElementSyntax typeDslSyntax = context.getResolver().resolve(metadataType).get();
		// A global definition is created exactly when the type supports top-level declaration,
		// which is why the later getLocalId calls guarded by that same flag see a non-null value.
		if (typeDslSyntax.supportsTopLevelDeclaration()) {
			globalDefinition = ElementFactory.getOrCreateGlobalFrom(context, typeDslSyntax, metadataType);
		}
		if (typeDslSyntax.supportsChildDeclaration()) {
			typeDefinition = ElementFactory.getOrCreateNestedElement(context, typeDslSyntax, typeDslSyntax.getElementName(), metadataType);
		}
		// A wrapped field gets its wrapper nested element created once; an unwrapped field whose
		// element name is not yet registered gets a new nested definition, and an unwrapped one
		// already registered is left as is.
		if (context.containsNested(childElementName) || fieldDslSyntax.isWrapped()) {
			if (fieldDslSyntax.isWrapped()) getOrCreateNestedWrappedElement(fieldDslSyntax, childElementName, metadataType, context);
		}else {
			addNestedElement(fieldDescriptor, typeDefinition, typeDslSyntax, context);
		} 
		String expressionFieldName = String.format("%s-%s", "expression", childElementName);
		String globalFieldName = String.format("%s-%s", "global", childElementName);
		boolean supportsExpression = fieldDescriptor.isSupportsExpression();
		boolean supportsTopLevelDeclaration = typeDslSyntax.supportsTopLevelDeclaration();
		// Child support counts the wrapped form too, since a wrapper element also holds the value
		// as a child.
		boolean supportsChildDeclaration = fieldDslSyntax.supportsChildDeclaration() || fieldDslSyntax.isWrapped();
		boolean hasSubTypes = context.hasSubTypes(metadataType);
		// The multi-way editor takes precedence; only without it does the field fall back to an
		// expression string, then a global reference, then a child element, in that order.
		if (MultiWayFactory.needsMultiWayEditor(fieldDescriptor, context)) {
			MultiWay multiWay = MultiWayFactory.createFrom(fieldDescriptor, context);
			if (supportsTopLevelDeclaration) {
				multiWay.setGlobalTypes(EditorGeneratorUtils.getQName( typeDslSyntax.getNamespace(), globalDefinition.getLocalId()));
			}
			if (supportsChildDeclaration || hasSubTypes) {
				multiWay.setAllowedElements(EditorGeneratorUtils.getQName(fieldDslSyntax.getNamespace(), childElementName));
			}
			multiWay.setCaption(caption);
			multiWay.setName(fieldDescriptor.getId());
			multiWay.setAllowSubTypes(hasSubTypes);

			// For a wrapped field the allowed element set above is replaced: values are wrapped in
			// the field's element from the current namespace, and the allowed element is the
			// type's element, prefixed with abstract- when subtypes exist, e.g. abstract-foo for a
			// type element foo.
			if (fieldDslSyntax.isWrapped()) {
				multiWay.setWrapIn(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), childElementName));
				String elementName = hasSubTypes ? String.format("abstract-%s", typeDslSyntax.getElementName()) : typeDslSyntax.getElementName();
				multiWay.setAllowedElements(EditorGeneratorUtils.getQName(typeDslSyntax.getNamespace(), elementName));
			}

			return multiWay;

		} else if (supportsExpression) {
			// Saved under the field id but named expression-<element>, which keeps it apart from
			// the global-<element> name used for a global reference to the same field.
			StringEditor stringFromExpression = new StringEditor();
			stringFromExpression.setSaveAs(fieldDescriptor.getId());
			stringFromExpression.setName(expressionFieldName);
			stringFromExpression.setSingeLineForExpressions(true);
			stringFromExpression.setSpan(1);
			stringFromExpression.setSupportsExpressions(Boolean.TRUE);
			stringFromExpression.setCanonicalPath(fieldDescriptor.getCanonicalPath());
			return stringFromExpression;
		} else if (supportsTopLevelDeclaration) {
			GlobalRef editor = new GlobalRef();
			editor.setRequired(false);
			editor.setName(globalFieldName);
			editor.setSpan(1);
			editor.setSaveAs(fieldDescriptor.getId());
			// With subtypes, the required type is a dollar-prefixed, comma-separated list of the
			// subtypes that support top-level declaration; a comma follows each entry and the last
			// one is dropped after the loop, so subtypes a and b give $a,b in qualified form.
			if (hasSubTypes) {
				StringBuilder requiredTypes = new StringBuilder();
				requiredTypes.append("$");
				for (MetadataType subType : context.getSubTypes(metadataType)) {
					DslElementSyntax dslElementSyntax = context.getResolver().resolve(subType).get();
					if (dslElementSyntax.supportsTopLevelDeclaration()) {
						requiredTypes.append(EditorGeneratorUtils.getQName(dslElementSyntax.getPrefix(),  dslElementSyntax.getElementName()));
						requiredTypes.append(",");
					}
				}
				requiredTypes.deleteCharAt(requiredTypes.length() -1);
				editor.setRequiredType(requiredTypes.toString());
			} else {
				editor.setRequiredType(EditorGeneratorUtils.getQName( context.getNamespace().getUrl(), globalDefinition.getLocalId()));
			}
			return editor;
		} else {
			ChildElement childEditorElement = new ChildElement();
			childEditorElement.setAllowMultiple(false);
			childEditorElement.setXmlOrder(fieldDescriptor.getXmlOrder());
			// The child is shown in place only when the context holds no registered definition for
			// the type.
			childEditorElement.setInplace(!context.containsType(metadataType));

			childEditorElement.setName(EditorGeneratorUtils.getQName( context.getNamespace().getUrl(), childElementName));
			// Because the in-place branch below overwrites this with 10, the final indentation is
			// 138 for every child that is not in place and 10 for every child that is.
			if (supportsTopLevelDeclaration || supportsExpression || hasSubTypes || !childEditorElement.getInplace() || !EditorGeneratorUtils.areAllFieldsSimple(metadataType)) {
				childEditorElement.setIndentation(138);
			}
			// Subtypes are enabled on the child only for an unwrapped field; for a wrapped field
			// getOrCreateNestedWrappedElement sets them on the wrapper's child instead.
			if (hasSubTypes && !fieldDslSyntax.isWrapped()) {	
				childEditorElement.setName(EditorGeneratorUtils.getQName( context.getNamespace().getUrl(), childElementName));
				childEditorElement.setAllowSubTypes(true);
			}

			if (childEditorElement.getInplace()) {
				childEditorElement.setIndentation(10);
			}
			return childEditorElement;
		} 
	}
	
	/**
	 * Creates and registers a nested definition named after the field's element: for a type from
	 * another namespace it either extends that type's element (unwrapped) or embeds it as an
	 * in-place child (wrapped), and for the current namespace it extends the type's own nested
	 * definition when one was created.
	 */
	private Nested addNestedElement(FieldDescriptor fieldDescriptor, Nested parentDefinition, DslElementSyntax topLvlDeclarationDsl, Context context) {
		DslElementSyntax syntax = fieldDescriptor.getSyntax();
		String itemName = syntax.getElementName();
		Nested nestedItemEditor = EditorGeneratorUtils.createNestedWithId(itemName);
		nestedItemEditor.setDescription("");
		nestedItemEditor.setWindowHeight(270);
		nestedItemEditor.setIgnoreInHierarchy(true);
		if (!context.belongsToCurrentNamespace(topLvlDeclarationDsl)) {
			if (!syntax.isWrapped()) {
				nestedItemEditor.setExtendsElement(EditorGeneratorUtils.getQName(topLvlDeclarationDsl.getNamespace(), topLvlDeclarationDsl.getElementName()));
			} else {
				ChildElement childElement = new ChildElement();
				childElement.setInplace(true);
				childElement.setAllowMultiple(false);
				childElement.setName(EditorGeneratorUtils.getQName(topLvlDeclarationDsl.getNamespace(), topLvlDeclarationDsl.getElementName()));
				childElement.setIndentation(138);
				nestedItemEditor.getChildElements().add(childElement);
			}
		}else {
			if (parentDefinition != null) {
				nestedItemEditor.setExtendsElement(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), parentDefinition.getLocalId()));
			}
		}

		// Registering here makes containsNested true for this element name, so addPojo will not
		// create it again for a later field with the same element.
		context.addNested(nestedItemEditor);
		return nestedItemEditor;
	}
	
	/**
	 * Returns the wrapper already registered under the field name, or creates and registers one
	 * that holds a single, non-repeating child for the wrapped type.
	 */
	private Nested getOrCreateNestedWrappedElement (DslElementSyntax syntax,
			String fieldName,
			ObjectType metadataType, Context context) {
		if (context.containsNested(fieldName)) {
			return context.getNested(fieldName);
		}
		Nested nestedElement = EditorGeneratorUtils.createNestedWithId(fieldName);
		nestedElement.setDescription("");
		context.addNested(nestedElement);

		ChildElement childElement = new ChildElement();
		boolean areAllFieldsSimple = EditorGeneratorUtils.areAllFieldsSimple(metadataType);
		childElement.setAllowMultiple(false);
		Boolean hasSubTypes = context.hasSubTypes(metadataType);
		// In place only for a type with only simple fields and no subtypes; e.g. a simple type
		// that has subtypes is not in place and also gets indentation 138 below.
		childElement.setInplace(areAllFieldsSimple && !hasSubTypes);
		Optional<DslElementSyntax> typeDSL = context.getResolver().resolve(metadataType);
		// With subtypes the child names the abstract- prefixed base element of the type's
		// namespace and allows subtypes; otherwise it names the type's own qualified element.
		if (hasSubTypes) {
			childElement.setAllowSubTypes(true);
			String baseTypeQName = EditorGeneratorUtils.getQName(typeDSL.get().getNamespace(), String.format("abstract-%s", typeDSL.get().getElementName()));
			childElement.setName(baseTypeQName );
		} else {
			// Add base type
			DslElementSyntax dslElementSyntax = typeDSL.get();
			childElement.setName(EditorGeneratorUtils.getQName(dslElementSyntax));
		}

		if (!areAllFieldsSimple || hasSubTypes) {
			childElement.setIndentation(138);
		}
		nestedElement.getChildElements().add(childElement);

		return nestedElement;
	}



}
