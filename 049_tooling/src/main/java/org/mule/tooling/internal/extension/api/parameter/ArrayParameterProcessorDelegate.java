/*
 * Builds the editor element for an extension field whose type is an array, choosing it with a
 * metadata visitor over the item type. Open object items get a plain string editor, and closed
 * object (POJO) items go through createPojoList. String and number items go through addStringList,
 * and other item types with a resolvable generic DSL get an ElementControllerList. Several paths
 * register Nested definitions, and sometimes a Global, in the shared Context, and they check
 * containsNested first so a name already registered is reused instead of added again. The chosen
 * element is passed out of the visitor callbacks through an ObjectHolder.
 */
package org.mule.tooling.internal.extension.api.parameter;

import static java.lang.String.format;
import static java.util.stream.Collectors.joining;
import static org.mule.tooling.internal.extension.api.EditorGeneratorUtils.createGroupWith;
import static org.mule.tooling.internal.extension.api.EditorGeneratorUtils.createNestedWithId;
import static org.mule.tooling.internal.extension.api.EditorGeneratorUtils.getCaption;
import static org.mule.tooling.internal.extension.api.EditorGeneratorUtils.getQName;
import static org.mule.tooling.internal.extension.api.ElementFactory.getOrCreateGlobalFrom;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.Status;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.ChildElement;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.macro.ElementControllerList;
import org.mule.tooling.extension.api.Activator;
import org.mule.tooling.extension.api.NameUtils;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;
import org.mule.tooling.internal.extension.api.MultiWayFactory;
import org.mule.tooling.utils.ObjectHolder;

/**
 * Each editor built here also gets its attributes through setCommonAttributes from the base
 * factory, except the MultiWay, expression and ChildElement variants, which set their own caption,
 * name and order.
 */
public class ArrayParameterProcessorDelegate extends BaseEditorElementFactory {

  /**
   * Prefix of the local id of the per-item Nested built in addNestedListDefinition; for an item
   * element "header" the id becomes "listItem-header".
   */
  private static final String LIST_ITEM_PREFIX = "listItem-";

  @Override
  public BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {

    // The anonymous visitor cannot assign a local variable, so each visit method stores its result
    // in this holder and it is read once the visit returns.
    ObjectHolder<BaseChildEditorElement> editorHolder = new ObjectHolder<>();
    // The cast assumes the field's metadata type is an ArrayType and throws ClassCastException
    // otherwise; the visitor then runs on the item type, not on the array.
    MetadataType arrayType = ((ArrayType) fieldDescriptor.getMetadataType()).getType();
    arrayType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitObject(ObjectType objectType) {
        // An open object type accepts arbitrary keys, so it has no fixed fields to lay out and is
        // edited as a single string.
        if (objectType.isOpen()) {
          // List<Object>
          BaseFieldEditorElement editor = new StringEditor();
          setCommonAttributes(editor, fieldDescriptor);
          editorHolder.set(editor);
        } else {
          // List<Pojo>
          editorHolder.set(createPojoList(fieldDescriptor, context));
        }
      }

      @Override
      protected void defaultVisit(MetadataType metadataType) {
        // Item types without a dedicated visit method arrive here, for example boolean items.
        DslElementSyntax dslElementSyntax = fieldDescriptor.getSyntax();
        // Use field synax. If it is a POJO/Object it usually has no name so the metadataType is different
        Optional<DslElementSyntax> resolved = dslElementSyntax.getGeneric(metadataType);
        // Without a DSL for the item type this method returns without storing anything in the
        // holder.
        if (!resolved.isPresent()) {
          return;
        }

        // The field's element name serves as both local name and list name, and the item's DSL
        // element name names each entry; for element "ids" with item element "id" that gives local
        // and list name "ids" and item name "id".
        ElementControllerList p = new ElementControllerList();
        setCommonAttributes(p, fieldDescriptor);

        String localName = dslElementSyntax.getElementName();
        p.setLocalName(localName);
        p.setItemName(resolved.get().getElementName());
        p.setListName(localName);

        editorHolder.set(p);
      }

      @Override
      public void visitNumber(NumberType numberType) {
        // Numbers take the same path as strings, so a list of numbers gets the same editor as a
        // list of strings.
        editorHolder.set(addStringList(fieldDescriptor, context));
      }

      @Override
      public void visitString(StringType stringType) {
        editorHolder.set(addStringList(fieldDescriptor, context));
      }
    });

    return editorHolder.get();
  }

  /**
   * Registers the nested list definitions when the syntax allows child elements, then returns one
   * editor in this order of precedence: a MultiWay when MultiWayFactory asks for one, an
   * expression StringEditor when expressions are supported, otherwise an in-place ChildElement.
   */
  private BaseChildEditorElement addStringList(FieldDescriptor fieldDescriptor, Context context) {
    DslElementSyntax syntax = fieldDescriptor.getSyntax();
    String childElementName = syntax.getElementName();
    String attributeName = syntax.getAttributeName();
    if (syntax.supportsChildDeclaration()) {
      // Build a nested list
      if (!context.containsNested(childElementName)) {
        addNestedChildDefinitionToContext(fieldDescriptor, context, syntax, childElementName, attributeName);
      }
    }
    boolean supportsExpression = fieldDescriptor.isSupportsExpression();
    // The MultiWay check comes before expression support, so a field needing a MultiWay never gets
    // the plain expression editor.
    if (MultiWayFactory.needsMultiWayEditor(fieldDescriptor, context)) {
      MultiWay multiWay = MultiWayFactory.createFrom(fieldDescriptor, context);
      multiWay.setCaption(fieldDescriptor.getCaption());
      multiWay.setName(attributeName);
      multiWay.setAllowedElements(EditorGeneratorUtils.getQName(syntax));
      return multiWay;
    } else if (supportsExpression) {
      StringEditor stringFromExpression = new StringEditor();
      stringFromExpression.setSaveAs(attributeName);
      // The editor name is "expression-" plus the element name, for example "expression-headers",
      // while the value is saved under the DSL attribute name.
      stringFromExpression.setName(String.format("%s-%s", "expression", childElementName));
      stringFromExpression.setDescription(fieldDescriptor.getDescription());
      stringFromExpression.setSingeLineForExpressions(true);
      stringFromExpression.setSpan(1);
      stringFromExpression.setSupportsExpressions(true);
      return stringFromExpression;
    } else {
      // This ChildElement points at the list Nested whose local id is the child element name,
      // qualified with the context namespace URL.
      ChildElement childEditorElement = new ChildElement();
      childEditorElement.setAllowMultiple(false);
      childEditorElement.setInplace(true);
      childEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), childElementName));
      return childEditorElement;
    }
  }

  /**
   * Resolves the DSL of the array's item type and builds the item and list Nested definitions with
   * a single "value" string editor per item; when that DSL cannot be resolved it logs an error to
   * the plugin log and registers nothing.
   */
  private void addNestedChildDefinitionToContext(FieldDescriptor fieldDescriptor, Context context, DslElementSyntax syntax,
                                                 String childElementName, String attributeName) {
    ArrayType metadataType = (ArrayType) fieldDescriptor.getMetadataType();
    Optional<DslElementSyntax> typeDsl = syntax.getGeneric(metadataType.getType());
    if (typeDsl.isPresent()) {
      addNestedListDefinition(typeDsl.get(), attributeName, fieldDescriptor.getDescription(),
                              fieldDescriptor.isRequired(), fieldDescriptor.isSupportsExpression(), metadataType, childElementName,
                              new StringEditorPopulator(), context);
    } else {
      Activator plugin = Activator.getDefault();
      plugin.getLog().log(new Status(Status.ERROR, "org.mule.tooling.extension.api",
                                     format("Unexpected error processing extension field: %s. "
                                         + "The UI may not be the expected one. "
                                         + "The field is marked as supporting child element declaration but no information about its DSL was found. "
                                         + "Please contact support.",
                                            fieldDescriptor.getCanonicalPath())));
    }
  }

  /**
   * Registers two Nested definitions: one item editor whose fields come from the populator, and
   * one list editor holding a ChildElement that allows many items. For fieldName "headers" and
   * item element "header" the ids are "listItem-header" and "headers".
   */
  private void addNestedListDefinition(DslElementSyntax typeDsl, String parameterModelName, String description, boolean required,
                                       boolean expressionSupport, MetadataType metadataType, String fieldName,
                                       CollectionPopulator populateChild, Context context) {
    String childElementName = typeDsl.getElementName();
    String caption = getCaption(childElementName);
    // Element for the item itself
    Nested nestedItemEditor = new Nested();
    // The item caption comes from the singular form of the parameter name, while the group caption
    // above comes from the item element name.
    nestedItemEditor.setCaption(getCaption(NameUtils.singularize(parameterModelName)));
    nestedItemEditor.setDescription("");
    nestedItemEditor.setLocalId(LIST_ITEM_PREFIX + childElementName);
    nestedItemEditor.setWindowHeight(370);
    nestedItemEditor.setXmlname(childElementName);
    Group itemGroup = createGroupWith(null, caption);
    nestedItemEditor.getChildElements().add(itemGroup);
    // The populator writes into the group's child list, so the item fields sit inside that group
    // rather than directly under the Nested.
    populateChild.populate(typeDsl, parameterModelName, description, required, expressionSupport, metadataType,
                           itemGroup.getChildElements(), context);
    // The item Nested is added to the context before the list Nested is built, and the list's
    // ChildElement refers to it by its local id.
    context.addNested(nestedItemEditor);

    // Element for the list of these items
    Nested nestedListEditor = new Nested();
    nestedListEditor.setCaption(getCaption(parameterModelName));
    nestedListEditor.setWindowHeight(370);
    nestedListEditor.setLocalId(fieldName);
    // The list's value is persisted under the field name qualified with the context namespace URL.
    nestedListEditor.setSpecialValuePersistence(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), fieldName));
    nestedListEditor.setXmlname(fieldName);
    context.addNested(nestedListEditor);
    ChildElement nestedChildEditorElement = new ChildElement();
    nestedChildEditorElement.setAllowMultiple(true);
    nestedChildEditorElement.setInplace(true);
    // With subtypes, the allowed subtypes are the comma-joined qualified names of each subtype's
    // resolved DSL, and the child name points at "abstract-" plus the base element name. Each
    // Optional.get() throws NoSuchElementException if the resolver finds no DSL.
    if (context.hasSubTypes(metadataType)) {
      nestedChildEditorElement.setAllowSubTypes(true);
      String elementName = context.getResolver().resolve(metadataType).get().getElementName();

      String subTypes = context.getSubTypes(metadataType)
          .stream()
          .map(x -> {
            Optional<DslElementSyntax> dslElementSyntax = context.getResolver().resolve(x);
            return getQName(dslElementSyntax.get());
          })
          .collect(joining(","));
      nestedChildEditorElement.setAllowedSubTypes(subTypes);
      // This is not an easy naming. We need here to search for the top level element for the block
      nestedChildEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(),
                                                                     String.format("abstract-%s", elementName)));
    } else {
      // Without subtypes each list entry is the item Nested itself, for example namespace URL plus
      // "listItem-header".
      nestedChildEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(),
                                                                     nestedItemEditor.getLocalId()));
    }
    nestedListEditor.getChildElements().add(nestedChildEditorElement);
  }

  /**
   * Strategy for filling an item editor's group; addNestedListDefinition takes it so scalar items
   * and POJO items share the same two-level layout.
   */
  private interface CollectionPopulator {

    void populate(DslElementSyntax typeDsl, String parameterModelName, String description, boolean required,
                  boolean expressionSupport, MetadataType metadataType, List<BaseChildEditorElement> childElements,
                  Context context);
  }

  /**
   * Ignores all its arguments and adds one expression-capable single-line editor named "value"
   * with caption "Value".
   */
  class StringEditorPopulator implements CollectionPopulator {

    @Override
    public void populate(DslElementSyntax typeDsl, String parameterModelName, String description, boolean required,
                         boolean expressionSupport, MetadataType metadataType, List<BaseChildEditorElement> container,
                         Context context) {
      StringEditor itemStringValue = new StringEditor();
      itemStringValue.setCaption("Value");
      itemStringValue.setSingeLineForExpressions(true);
      itemStringValue.setSupportsExpressions(true);
      itemStringValue.setName("value");
      container.add(itemStringValue);
    }

  }

  /**
   * Add the Pojo fields as direct subelements for the current Element.
   */
  class AddClassFieldsAsEditors implements CollectionPopulator {

    @Override
    public void populate(DslElementSyntax typeDsl, String parameterModelName, String description, boolean required,
                         boolean expressionSupport, MetadataType metadataType, List<BaseChildEditorElement> container,
                         Context context) {
      // Only visitObject is overridden, so a non-object item type adds no editors to the
      // container.
      metadataType.accept(new MetadataTypeVisitor() {

        @Override
        public void visitObject(ObjectType objectType) {
          // The parameter model name is passed for two arguments, and the object's fields are
          // written straight into the item group's child list.
          processPojoFields(parameterModelName, parameterModelName, typeDsl, container, context, objectType);
        }
      });
    }

  }

  /**
   * Reuses the Nested registered under "<fieldName>-item", for example "tags-item"; otherwise
   * registers a new one holding a single "value" expression editor.
   */
  protected Nested getOrCreateNestedListItemElement(String fieldName, Context context) {
    String listItemName = format("%s-%s", fieldName, "item");
    if (context.containsNested(listItemName)) {
      return context.getNested(listItemName);
    }
    Nested nestedElement = createNestedWithId(listItemName);
    nestedElement.setCaption("List Item");
    nestedElement.setDescription("");
    // The Nested is registered before its editor is attached; the same instance is then filled, so
    // the context ends up holding it complete.
    context.addNested(nestedElement);
    final StringEditor editor = new StringEditor();
    editor.setSupportsExpressions(true);
    editor.setCaption("Value");
    editor.setName("value");
    editor.setDescription("Reference to the object that represents this item");
    nestedElement.getChildElements().add(editor);
    return nestedElement;
  }

  /**
   * Reuses the Nested registered under fieldName; otherwise registers one identified by the DSL
   * element name that holds an in-place ChildElement allowing many entries.
   */
  protected Nested getOrCreateNestedWrappedElement(DslElementSyntax dslElement, String fieldName, MetadataType metadataType,
                                                   Context context) {
    if (context.containsNested(fieldName)) {
      return context.getNested(fieldName);
    }
    Nested nestedElement = createNestedWithId(dslElement.getElementName());
    nestedElement.setDescription("");
    context.addNested(nestedElement);
    final ChildElement childElement = new ChildElement();
    childElement.setInplace(true);
    childElement.setAllowMultiple(true);
    // With subtypes the allowed list is the comma-joined qualified names of the resolved subtype
    // DSLs, and the child name is the namespace URL plus "abstract-" and the base element name.
    if (context.hasSubTypes(metadataType)) {
      childElement.setAllowSubTypes(true);
      String subTypes = context.getSubTypes(metadataType)
          .stream()
          .map(x -> {
            Optional<DslElementSyntax> dslElementSyntax1 = context.getResolver().resolve(x);
            return getQName(dslElementSyntax1.get());
          })
          .collect(joining(","));
      childElement.setAllowedSubTypes(subTypes);
      childElement.setName(getQName(context.getNamespace().getUrl(),
                                    format("abstract-%s", context.getResolver().resolve(metadataType).get().getElementName())));
    } else {
      // Without subtypes the child takes the qualified name of the item type's resolved DSL; get()
      // throws if the resolver returns empty.
      DslElementSyntax dslElementSyntax = context.getResolver().resolve(metadataType).get();
      childElement.setName(getQName(dslElementSyntax));
    }
    nestedElement.getChildElements().add(childElement);
    return nestedElement;
  }

  /**
   * Creates the editor for a list of Pojos: a MultiWay, a child element or a string editor when the item type has fields and a
   * DSL element; otherwise a child element wrapping the subtypes, or a string editor.
   */
  private BaseChildEditorElement createPojoList(FieldDescriptor fieldDescriptor, Context context) {
    DslElementSyntax dslElement = fieldDescriptor.getSyntax();
    ArrayType metadataType = (ArrayType) fieldDescriptor.getMetadataType();
    Optional<DslElementSyntax> elementDsl = dslElement.getGeneric(metadataType.getType());
    String attributeName = dslElement.getAttributeName();
    BaseChildEditorElement editor;

    // Subtypes are checked on the item type here, while the ChildElement's inplace flag below is
    // checked on the array type.
    boolean hasSubTypes = context.hasSubTypes(metadataType.getType());
    // The ObjectType cast relies on this method being reached only from visitObject; this branch
    // needs at least one field and a generic DSL for the item type.
    if (!((ObjectType) metadataType.getType()).getFields().isEmpty() && elementDsl.isPresent()) {
      final String childElementName = dslElement.getElementName();
      final String caption = fieldDescriptor.getCaption();
      Global global = null;
      // If it is not already in the context (was already used)
      if (!context.containsNested(childElementName)) {
        addNestedListDefinition(elementDsl.get(), attributeName, fieldDescriptor.getDescription(),
                                fieldDescriptor.isRequired(), fieldDescriptor.isSupportsExpression(), metadataType.getType(),
                                childElementName, new AddClassFieldsAsEditors(), context);
        // For items that can be declared at top level, an existing Global with the resolved
        // element name is reused; otherwise one is obtained from getOrCreateGlobalFrom.
        if (elementDsl.get().supportsTopLevelDeclaration()) {

          Optional<DslElementSyntax> topLvlDeclarationDsl = context.getResolver().resolve(metadataType.getType());
          if (context.containsGlobal(topLvlDeclarationDsl.get().getElementName())) {
            global = context.getGlobal(topLvlDeclarationDsl.get().getElementName());
          } else {
            global = getOrCreateGlobalFrom(context, topLvlDeclarationDsl.get(), metadataType.getType());
          }
        }
      }
      // The MultiWay check runs even when the definitions were already registered, in which case
      // global is still null.
      if (MultiWayFactory.needsMultiWayEditor(fieldDescriptor, context)) {
        MultiWay multiWay = MultiWayFactory.createFrom(fieldDescriptor, context);
        if (dslElement.supportsTopLevelDeclaration()) {
          // The global types are the global's local id qualified with the field DSL's namespace.
          multiWay.setGlobalTypes(EditorGeneratorUtils.getQName(dslElement.getNamespace(),
                                                                global.getLocalId()));
        }
        multiWay.setCaption(caption);
        multiWay.setName(dslElement.getAttributeName());
        multiWay.setAllowedElements(EditorGeneratorUtils.getQName(dslElement.getNamespace(), childElementName));
        editor = multiWay;
      } else if (dslElement.supportsChildDeclaration()) {
        ChildElement childEditorElement = new ChildElement();
        childEditorElement.setCaption(caption);
        childEditorElement.setAllowMultiple(false);
        // The child is shown in place only when the context holds no type entry for the array
        // type.
        childEditorElement.setInplace(!context.containsType(metadataType));
        childEditorElement.setAllowSubTypes(hasSubTypes);
        childEditorElement.setXmlOrder(fieldDescriptor.getXmlOrder());
        childEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), childElementName));
        editor = childEditorElement;
      } else {
        editor = new StringEditor();
        setCommonAttributes(editor, fieldDescriptor);
      }
    } else if (hasSubTypes) {
      Nested nested = getOrCreateNestedWrappedElement(dslElement, fieldDescriptor.getId(), metadataType.getType(), context);
      ChildElement childEditorElement = new ChildElement();
      childEditorElement.setCaption(fieldDescriptor.getCaption());
      childEditorElement.setAllowMultiple(false);
      childEditorElement.setInplace(true);
      childEditorElement.setXmlOrder(fieldDescriptor.getXmlOrder());
      childEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), nested.getLocalId()));
      editor = childEditorElement;
    } else {
      // With no fields, DSL or subtypes to use, the list is edited as a plain string.
      StringEditor stringEditor = new StringEditor();
      editor = stringEditor;
      setCommonAttributes(stringEditor, fieldDescriptor);
    }

    return editor;
  }

}
