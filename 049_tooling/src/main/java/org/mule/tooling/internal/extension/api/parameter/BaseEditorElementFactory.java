/*
 * Chooses and builds the editor widget for an extension parameter from its field descriptor, the
 * generation context and the stereotypes it references. createEditor tests the cases in a fixed
 * priority order and falls back to the subclass hook doCreateEditor, so each subclass only decides
 * the plain editor type. The two setCommonAttributes overloads copy descriptor data onto whatever
 * editor was chosen. The static processPojoFields walks an object type's fields, inlining
 * flattened groups, and passes each field that has a matching DSL child element to the parameter
 * model processor's visitor between context.pushType and context.popType.
 */
package org.mule.tooling.internal.extension.api.parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.declaration.type.annotation.FlattenedTypeAnnotation;
import org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyPartModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterRole;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.LabelElement;
import org.mule.tooling.editor.model.element.component.EditorComponent;
import org.mule.tooling.editor.model.element.component.TypeChooserComponent;
import org.mule.tooling.editor.model.reference.FlowRef;
import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.extension.api.IFieldEditorProvider;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.customization.CustomizationManager;
import org.mule.tooling.internal.extension.api.DefaultValuePopulator;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;
import org.mule.tooling.internal.extension.api.ParameterModelProcessor;
import org.mule.tooling.internal.extension.api.XmlOrderSupplier;

/**
 * Base class to handle the properties and the edition creation.
 */
public abstract class BaseEditorElementFactory implements IEditorElementFactory {

  protected static final int CHILD_INDENTATION = 138;
  protected static final int INLINE_CHILD_INDENTATION = 10;
  private static final String HTTP_NAMESPACE = "HTTP";



  /**
   * The first matching branch wins, so order decides the editor: a field with both a value
   * provider and a required expression gets the value provider chooser. A customization is looked
   * up by namespace prefix, operation name, path and model version, and when one is found its
   * template replaces all other cases.
   */
  @Override
  public BaseChildEditorElement createEditor(String operationName, String path, FieldDescriptor fieldDescriptor, Context context,
                                             List<StereotypeModel> references) {
    Optional<IFieldEditorProvider> customization = CustomizationManager.getInstance()
        .getCustomizationFor(context.getNamespace().getPrefix(),
                             operationName,
                             path,
                             context.getModel().getVersion());
    BaseChildEditorElement editor;
    if (customization.isPresent()) {
      editor = customization.get().getTemplate();
      // The template may be a full field editor or a generic child element, and the overloads
      // differ: the field overload fills name, placeholder, expression flags, required flag and
      // default value, while the other sets only caption and description.
      if (editor instanceof BaseFieldEditorElement) {
        setCommonAttributes((BaseFieldEditorElement) editor, fieldDescriptor);
      } else {
        setCommonAttributes(editor, fieldDescriptor);
      }
    } else if (!references.isEmpty()) {
      editor = createReferenceEditor(fieldDescriptor, context, references);
    } else if (hasContentRole(fieldDescriptor)) {
      editor = EditorGeneratorUtils.createDataWeaveScriptFieldEditor(fieldDescriptor, context);
    } else if (EditorGeneratorUtils.isClassValueField(fieldDescriptor)) {
      editor = EditorGeneratorUtils.createClassField(fieldDescriptor);
      // Key part registration and the type chooser apply to a class field only when it also
      // carries a MetadataKeyPartModel property.
      fieldDescriptor.getModelProperty(MetadataKeyPartModel.class).ifPresent((x) -> {
        EditorGeneratorUtils.registerKeyPartInContext(fieldDescriptor, context);
        addTypeChooserComponentToEditor(fieldDescriptor, context, editor);
      });
    } else if (needsMetadataKeyTypeChooser(fieldDescriptor)) {
      // The key part is registered before createMetadataTypeChooser reads
      // context.getKeyPartContainer().
      EditorGeneratorUtils.registerKeyPartInContext(fieldDescriptor, context);
      editor = EditorGeneratorUtils.createMetadataTypeChooser(fieldDescriptor, context.getKeyPartContainer(), context);
      addTypeChooserComponentToEditor(fieldDescriptor, context, editor);
    } else if (needsValueProvider(fieldDescriptor)) {
      editor = EditorGeneratorUtils.createValueProviderChooser(fieldDescriptor, context.getKeyPartContainer());
    } else if (fieldDescriptor.isRequiresExpression()) {
      editor = EditorGeneratorUtils.createMuleExpressionLanguageEditor(fieldDescriptor);
    } else {
      editor = doCreateEditor(fieldDescriptor, context);
    }
    return editor;
  }

  /**
   * Passes setComponents a new list holding a single TypeChooserComponent configured from the
   * descriptor and the context's key part container.
   */
  protected void addTypeChooserComponentToEditor(FieldDescriptor fieldDescriptor, Context context,
                                                 BaseChildEditorElement editor) {
    boolean hasConfig = context.isProcessingConfiglessElement();
    TypeChooserComponent typeChooser = new TypeChooserComponent();
    EditorGeneratorUtils.configureTypeChooserCapability(typeChooser, fieldDescriptor, context.getKeyPartContainer(), hasConfig);
    List<EditorComponent> capabilities = new ArrayList<>();
    capabilities.add(typeChooser);
    editor.setComponents(capabilities);
  }

  private boolean needsValueProvider(FieldDescriptor fieldDescriptor) {
    return fieldDescriptor.getValueProviderModel().isPresent();
  }

  /**
   * Called only with a non-empty list, and the first two checks read element 0 only. For example,
   * [FLOW, X] still yields a FlowRef even though it has two entries. A single reference in
   * namespace HTTP with type REQUEST_CONFIG is not FLOW, has size 1 and is not in the OS
   * namespace, so it reaches the requester branch and yields a GlobalRef restricted to the
   * request-config type. Two references whose first is neither a flow nor an object store fall
   * back to doCreateEditor.
   */
  private BaseChildEditorElement createReferenceEditor(FieldDescriptor fieldDescriptor, Context context,
                                                       List<StereotypeModel> references) {
    BaseChildEditorElement editor;
    if (isFlowRef(references)) {
      FlowRef flowRef = new FlowRef();
      setCommonAttributes(flowRef, fieldDescriptor);
      // The flow reference editor drops the empty option, accepts custom values and lists flows.
      flowRef.setRemoveEmptyOption(true);
      flowRef.setAllowsCustom(true);
      flowRef.setSupportFlow(true);
      editor = flowRef;
    } else if (isObjectStoreRef(references)) {
      editor = createGlobalRefWithType(fieldDescriptor, "http://www.garletia.org/schema/mule/os/object-store");
    } else if (references.size() > 1) {
      editor = doCreateEditor(fieldDescriptor, context);
    } else {
      StereotypeModel ref = references.get(0);
      if (isObjectStoreConfig(ref)) {
        editor = createGlobalRefWithType(fieldDescriptor, "http://www.garletia.org/schema/mule/os/config");
      } else if (isHttpRequesterConfigRef(ref)) {
        editor = createGlobalRefWithType(fieldDescriptor, "http://www.garletia.org/schema/mule/http/request-config");
      } else if (isHttpListenerConfigRef(ref)) {
        editor = createGlobalRefWithType(fieldDescriptor, "http://www.garletia.org/schema/mule/http/listener-config");
      } else {
        editor = doCreateEditor(fieldDescriptor, context);
      }
    }
    return editor;
  }

  /**
   * Builds a global element reference that accepts only elements of the given required type URI.
   */
  private BaseChildEditorElement createGlobalRefWithType(FieldDescriptor fieldDescriptor, String type) {
    GlobalRef globalRef = new GlobalRef();
    setCommonAttributes(globalRef, fieldDescriptor);
    globalRef.setRequiredType(type);
    return globalRef;
  }

  /**
   * Only the first reference's type is compared, against the exact string "FLOW".
   */
  private boolean isFlowRef(List<StereotypeModel> references) {
    return "FLOW".equals(references.get(0).getType());
  }

  /**
   * Any stereotype in the "OS" namespace matches, whatever its type.
   */
  private boolean isObjectStoreConfig(StereotypeModel ref) {
    return "OS".equals(ref.getNamespace());
  }

  private boolean isHttpRequesterConfigRef(StereotypeModel ref) {
    if (HTTP_NAMESPACE.equals(ref.getNamespace()) && "REQUEST_CONFIG".equals(ref.getType())) {
      return true;
    }
    return false;
  }

  private boolean isHttpListenerConfigRef(StereotypeModel ref) {
    if (HTTP_NAMESPACE.equals(ref.getNamespace()) && "LISTENER_CONFIG".equals(ref.getType())) {
      return true;
    }
    return false;
  }

  private boolean isObjectStoreRef(List<StereotypeModel> references) {
    return MuleStereotypes.isObjectStoreStereotype(references.get(0));
  }

  /**
   * True only when a MetadataKeyPartModel property is present and the field is not text, so text
   * key parts fall through to the value provider and expression checks.
   */
  protected boolean needsMetadataKeyTypeChooser(FieldDescriptor fieldDescriptor) {
    boolean hasMetadatakeyProperty = fieldDescriptor.getModelProperty(MetadataKeyPartModel.class)
        .isPresent();
    if (hasMetadatakeyProperty && !fieldDescriptor.isText()) {
      return true;
    }
    return false;
  }


  /**
   * A missing ParameterRole gives false; either the primary content or the plain content role
   * counts.
   */
  protected boolean hasContentRole(FieldDescriptor fieldDescriptor) {
    Optional<ParameterRole> annotation = fieldDescriptor.getModelProperty(ParameterRole.class);
    return annotation
        .map(parameterRole -> parameterRole.isPrimaryContent()
            || parameterRole.isContent())
        .orElse(false);
  }

  /**
   * Fallback used when no special case applies, and also for references not matched by
   * createReferenceEditor.
   */
  protected abstract BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context);

  /**
   * Caption and placeholder overwrite the editor only when non-empty, and the name only when the
   * editor's name is blank, so a customization template keeps its own name. Canonical path,
   * description, expression flags and required flag are always overwritten, even when the
   * description is null. An absent default value is passed to DefaultValuePopulator as null.
   */
  protected void setCommonAttributes(BaseFieldEditorElement editor, FieldDescriptor fieldDescriptor) {
    String caption = fieldDescriptor.getCaption();
    String description = fieldDescriptor.getDescription();
    String placeholder = fieldDescriptor.getExample();

    if (StringUtils.isNotEmpty(caption)) {
      editor.setCaption(caption);
    }

    if (StringUtils.isBlank(editor.getName())) {
      editor.setName(fieldDescriptor.getId());
    }

    if (StringUtils.isNotEmpty(placeholder)) {
      editor.setPlaceholder(placeholder);
    }

    editor.setCanonicalPath(fieldDescriptor.getCanonicalPath());
    editor.setDescription(description);
    editor.setSupportsExpressions(fieldDescriptor.isSupportsExpression());
    editor.setRequiresExpression(fieldDescriptor.isRequiresExpression());
    editor.setRequired(fieldDescriptor.isRequired());
    DefaultValuePopulator.populate(editor, fieldDescriptor.getDefaultValue().orElse(null));
  }


  protected void setCommonAttributes(BaseChildEditorElement editor, FieldDescriptor fieldDescriptor) {
    editor.setCaption(fieldDescriptor.getCaption());
    editor.setDescription(fieldDescriptor.getDescription());
  }

  /**
   * A single XmlOrderSupplier serves the whole call, so flattened subfields share one sequence
   * with the other fields. For fields a, flattened group {b, c}, d, the orders are taken in the
   * sequence a, b, c, d.
   */
  public static void processPojoFields(String operationName, String path, DslElementSyntax syntax,
                                       List<BaseChildEditorElement> container, Context context, ObjectType objectType) {
    // Pojos by itself doesn't have an explicit name, so are processed inline
    final XmlOrderSupplier xmlOrder = new XmlOrderSupplier();
    for (ObjectFieldType objectFieldType : objectType.getFields()) {
      QName qname = objectFieldType.getKey().getName();
      String name = qname.getLocalPart();
      final MetadataType metadata = objectFieldType.getValue();

      // Fields of a flattened group are processed directly, without the group itself
      if (isParameterGroupAtPojoLevel(objectFieldType)) {
        // Subfields are processed with the group's ObjectType as the owning type, but their names
        // are still resolved against the pojo's syntax.
        Collection<ObjectFieldType> fields = ((ObjectType) objectFieldType.getValue()).getFields();
        for (ObjectFieldType subField : fields) {
          QName subFieldQname = subField.getKey().getName();
          String subFieldname = subFieldQname.getLocalPart();
          final MetadataType subFieldMetadata = subField.getValue();
          processField(operationName, path, syntax, container, context, (ObjectType) objectFieldType.getValue(), subField,
                       subFieldname, subFieldMetadata, xmlOrder.getNextXmlOrder());
        }
        // The group field itself gets no editor and takes no order value.
        continue;
      }
      processField(operationName, path, syntax, container, context, objectType, objectFieldType, name, metadata,
                   xmlOrder.getNextXmlOrder());
    }


  }

  protected static void processField(String operationName, String path, DslElementSyntax syntax,
                                     List<BaseChildEditorElement> container, Context context, ObjectType objectType,
                                     ObjectFieldType objectFieldType, String name, final MetadataType metadata, int xmlOrder) {
    // Fields with no contained element of that name in the syntax are skipped, with no push or pop
    // of the context.
    Optional<DslElementSyntax> child = syntax.getContainedElement(name);
    child.ifPresent(fieldSyntax -> {
      FieldDescriptor fieldDescriptor = EditorGeneratorUtils.from(objectFieldType, fieldSyntax, xmlOrder);


      // The owning object type stays on the context's type stack while the visitor runs and is
      // popped afterwards.
      context.pushType(objectType);

      if (EditorGeneratorUtils.needsLabel(fieldDescriptor)) {
        LabelElement label = new LabelElement();
        label.setName("field-label-separator-" + fieldDescriptor.getSyntax().getElementName());
        label.setCaption(fieldDescriptor.getCaption());
      }
      Optional<StereotypeTypeAnnotation> typeRef = objectFieldType.getAnnotation(StereotypeTypeAnnotation.class);
      // A field without a stereotype annotation gets an empty reference list.
      List<StereotypeModel> ref = typeRef.map(x -> typeRef.get().getStereotypeModel()).orElse(Collections.emptyList());

      // The visitor chosen for the field's metadata type receives the container list, the
      // descriptor and the references.
      metadata.accept(ParameterModelProcessor.getInstance()
          .getDataQualifierVisitor(operationName, path, context, fieldDescriptor, container, ref));
      context.popType();
    });
  }


  // When different types of bean is declared inside a pojo. So it remove the parent and make the parent to be ignored.
  private static boolean isParameterGroupAtPojoLevel(ObjectFieldType field) {
    // Both an ObjectType value and a FlattenedTypeAnnotation are required.
    if (field.getValue() instanceof ObjectType && field.getAnnotation(FlattenedTypeAnnotation.class).isPresent()) {
      return true;
    }
    return false;
  }
}
