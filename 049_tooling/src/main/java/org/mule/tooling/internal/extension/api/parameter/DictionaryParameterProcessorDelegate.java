/*
 * Builds the editor model for a parameter whose type is an open object: a map from a text key to
 * values of the open restriction's type. doCreateEditor picks the top-level editor, which is a
 * MultiWay, an expression StringEditor or an in-place ChildElement. The first time an element name
 * is seen, it also registers Nested definitions in the shared Context through
 * addNestedAndGlobalDefinition. That method builds an entry editor whose key and value fields come
 * from populate, which visits the value type to choose a text field, a list-item editor or a
 * nested object editor. Nested definitions are looked up in the Context by local id before
 * creation, so repeated parameters reuse them.
 */
package org.mule.tooling.internal.extension.api.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.ChildElement;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.TextEditor;
import org.mule.tooling.extension.api.NameUtils;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.EditorGeneratorUtils;
import org.mule.tooling.internal.extension.api.ElementFactory;
import org.mule.tooling.internal.extension.api.MultiWayFactory;

public class DictionaryParameterProcessorDelegate extends BaseEditorElementFactory {

  /**
   * Names and captions of the value and key fields created inside each map entry editor; the
   * list-item Nested reuses the value name and caption.
   */
  private static final String VALUE_EDITOR_NAME = "value";
  private static final String VALUE_CAPTION = "Value";

  private static final String KEY_EDITOR_NAME = "key";
  private static final String KEY_CAPTION = "Key";

  /**
   * Returns the editor shown for the map parameter itself. Nested definitions are registered only
   * when the syntax allows a child element and the Context has no Nested under this element name
   * yet. addNestedAndGlobalDefinition registers its list Nested under that same name, so a second
   * parameter with the same element reuses the first one's definitions.
   */
  @Override
  protected BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {

    DslElementSyntax syntax = fieldDescriptor.getSyntax();
    String attributeName = syntax.getAttributeName();
    String childElementName = syntax.getElementName();
    String caption = EditorGeneratorUtils.getCaption(childElementName);
    boolean expressionSupport = fieldDescriptor.isSupportsExpression();
    boolean supportsTopLevelDeclaration = syntax.supportsTopLevelDeclaration();
    boolean supportChildDeclaration = syntax.supportsChildDeclaration();
    List<String> modes = new ArrayList<>();
    MultiWay multiWay = new MultiWay();
    multiWay.setCanonicalPath(fieldDescriptor.getCanonicalPath());

    ObjectType metadataType = fieldDescriptor.getMetadataType();
    if (syntax.supportsChildDeclaration()) {
      if (!context.containsNested(childElementName)) {
        // The open restriction is the map's value type; get() throws NoSuchElementException when
        // the type has none, so the descriptor must carry an open ObjectType.
        MetadataType valueType = metadataType.getOpenRestriction().get();

        // Entry and list definitions are created only when the value type has its own DSL syntax
        // under this parameter's syntax.
        Optional<DslElementSyntax> generic = syntax.getGeneric(valueType);
        if (generic.isPresent()) {

          DslElementSyntax mapValueDsl = generic.get();
          addNestedAndGlobalDefinition(mapValueDsl, attributeName, fieldDescriptor.getDescription(),
                                       fieldDescriptor.isRequired(), fieldDescriptor.isSupportsExpression(),
                                       metadataType, childElementName, context);
        } else {
          System.out.println("WTF");
        }
      }
    }

    // For element "headers" this gives "expression-headers", the name of the single-field
    // expression editor returned below, while its value is still saved under attributeName.
    String expressionFieldName = String.format("%s-%s", "expression", childElementName);
    // Modes accumulate in this order, so a parameter supporting both expressions and child
    // elements ends up with "REF|INLINE" after joining.
    if (expressionSupport) {
      modes.add(MultiWayMode.REF.name());
    }
    if (supportsTopLevelDeclaration) {
      MuleCorePlugin.logWarning("Unexpected scenario. List<String> configured as a global element");
    }

    if (supportChildDeclaration) {
      modes.add(MultiWayMode.INLINE.name());
      multiWay.setAllowedElements(EditorGeneratorUtils.getQName(syntax.getNamespace(), childElementName));
    }

    // The choice of a multi-way editor is delegated to MultiWayFactory, which gets only the
    // descriptor and context, not the modes collected here; an empty modes list joins to an empty
    // string.
    if (MultiWayFactory.needsMultiWayEditor(fieldDescriptor, context)) {
      multiWay.setRequired(fieldDescriptor.isRequired());
      multiWay.setCaption(caption);
      multiWay.setName(attributeName);
      multiWay.setDescription(fieldDescriptor.getDescription());
      multiWay.setModes(modes.stream().collect(Collectors.joining("|")));
      multiWay.setXmlOrder(fieldDescriptor.getXmlOrder());
      multiWay.setAllowedElements(EditorGeneratorUtils.getQName(syntax.getNamespace(), childElementName));
      return multiWay;
    } else {
      //Basic scalar type
      if (expressionSupport) {
        // Expression-capable parameter: one single-line field spanning one column, named with the
        // expression- prefix but saved under the XML attribute name.
        StringEditor stringFromExpression = new StringEditor();
        stringFromExpression.setCaption(caption);
        stringFromExpression.setSaveAs(attributeName);
        stringFromExpression.setName(expressionFieldName);
        stringFromExpression.setDescription(fieldDescriptor.getDescription());
        stringFromExpression.setSingeLineForExpressions(true);
        stringFromExpression.setSpan(1);
        stringFromExpression.setSupportsExpressions(expressionSupport);
        return stringFromExpression;
      } else {
        // Without expression support, the map is edited only as a single child element shown in
        // place, qualified with the Context's namespace URL rather than the syntax namespace.
        ChildElement childEditorElement = new ChildElement();
        childEditorElement.setAllowMultiple(false);
        childEditorElement.setInplace(true);
        childEditorElement.setXmlOrder(fieldDescriptor.getXmlOrder());
        childEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), childElementName));
        return childEditorElement;
      }
    }
  }

  /**
   * Appends to container the editors for one map entry: first the key field, then the value
   * editors chosen by the kind of the value type. name is only used to derive the list-item
   * element name for array values, and required and expressionSupport only affect object values.
   * metadataType must be an ObjectType with an open restriction, or the cast or get() throws.
   */
  public void populate(DslElementSyntax syntax, String name, String description, boolean required,
                       boolean expressionSupport, MetadataType metadataType, List<BaseChildEditorElement> container,
                       Context context) {


    // The key field is always required and expression-capable, whatever the map parameter itself
    // allows.
    StringEditor itemStringValue = new StringEditor();
    itemStringValue.setCaption(KEY_CAPTION);
    itemStringValue.setDescription(description);
    itemStringValue.setRequired(true);
    itemStringValue.setSingeLineForExpressions(true);
    itemStringValue.setSupportsExpressions(true);
    itemStringValue.setName(KEY_EDITOR_NAME);
    container.add(itemStringValue);

    ObjectType objectType = (ObjectType) metadataType;
    MetadataType genericType = objectType.getOpenRestriction().get();
    genericType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitObject(ObjectType objectType) {
        Nested nested;

        String typeId = EditorGeneratorUtils.getTypeId(genericType);
        Optional<DslElementSyntax> resolve = context.getResolver().resolve(genericType);
        // Values typed as plain java.lang.Object, or types the resolver cannot map to a DSL
        // element, fall back to the free-text value field.
        if (typeId.equals(Object.class.getName()) || !resolve.isPresent()) {
          defaultVisit(genericType);
        } else {
          // Unwrapped syntax reuses or creates the Nested for the value type's own element name.
          // Wrapped syntax gets a Nested keyed by the map's element name that holds a single child
          // of the value type.
          if (!syntax.isWrapped()) {
            DslElementSyntax genericDsl = resolve.get();
            nested = ElementFactory.getOrCreateNestedElement(context, syntax, genericDsl.getElementName(), genericType);
          } else {
            nested = getOrCreateNestedWrappedElement(syntax.getElementName(), genericType, context);
          }

          String childElementName = syntax.getElementName();
          String caption = EditorGeneratorUtils.getCaption(childElementName);
          boolean supportsExpression = expressionSupport;
          boolean supportsTopLevelDeclaration = syntax.supportsTopLevelDeclaration();
          boolean supportChildDeclaration = syntax.supportsChildDeclaration();
          List<String> modes = new ArrayList<>();
          MultiWay multiWay = new MultiWay();

          if (supportsExpression) {
            modes.add(MultiWayMode.REF.name());
          }
          if (supportsTopLevelDeclaration) {
            MuleCorePlugin.logWarning("Unexpected scenario. List<String> configured as a global element");
          }

          if (supportChildDeclaration) {
            modes.add(MultiWayMode.INLINE.name());
            multiWay.setAllowedElements(EditorGeneratorUtils.getQName(syntax.getNamespace(), childElementName));
          }

          // A MultiWay is used only when there is a choice: two modes, or one mode on an optional
          // value. For example, an optional expression-only value has modes [REF] and gets a
          // MultiWay. A required expression-only value falls through to a plain StringEditor, and
          // so does an empty modes list.
          if (modes.size() > 1 || (modes.size() == 1 && !required)) {

            multiWay.setRequired(required);
            multiWay.setCaption(caption);
            multiWay.setName(VALUE_EDITOR_NAME);
            multiWay.setModes(modes.stream().collect(Collectors.joining("|")));
            // Replaces the allowed elements set in the INLINE branch above, pointing at the nested
            // definition's local id instead of the syntax element name.
            multiWay.setAllowedElements(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), nested.getLocalId()));
            container.add(multiWay);
          } else {

            if (supportsExpression) {
              StringEditor stringFromExpression = new StringEditor();
              stringFromExpression.setName(VALUE_EDITOR_NAME);
              stringFromExpression.setLoadValueModifier("org.mule.tooling.ui.modules.core.widgets.editors.ClearOnDisabled");
              stringFromExpression.setSingeLineForExpressions(true);
              stringFromExpression.setSpan(1);
              stringFromExpression.setSupportsExpressions(supportsExpression);
              container.add(stringFromExpression);
            } else {
              // No expression support: embed the nested value editor, in place only when the
              // syntax is not wrapped.
              ChildElement childElement = new ChildElement();
              childElement.setInplace(!syntax.isWrapped());
              childElement.setAllowMultiple(false);
              childElement.setIndentation(138);
              childElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), nested.getLocalId()));
              container.add(childElement);
            }
          }
        }
      }

      @Override
      public void visitArrayType(ArrayType arrayType) {
        // Array values give each entry an expression field plus a repeatable list of items. The
        // item element name is the singular, hyphenated parameter name unless the item type has
        // its own DSL syntax. If the derived name is "header", the Nested local id becomes
        // "header-item".
        Optional<DslElementSyntax> generic = syntax.getGeneric(arrayType.getType());
        String fieldName = NameUtils.singularize(NameUtils.hyphenize(name));
        if (generic.isPresent()) {
          DslElementSyntax elementStyle = generic.get();
          fieldName = elementStyle.getElementName();
        }
        Nested nested = getOrCreateNestedListItemElement(fieldName, context);

        StringEditor stringFromExpression = new StringEditor();
        stringFromExpression.setName(VALUE_EDITOR_NAME);
        stringFromExpression.setCaption(VALUE_CAPTION);
        stringFromExpression.setLoadValueModifier("org.mule.tooling.ui.modules.core.widgets.editors.ClearOnDisabled");
        stringFromExpression.setSingeLineForExpressions(true);
        stringFromExpression.setSpan(1);
        stringFromExpression.setSupportsExpressions(true);
        container.add(stringFromExpression);

        ChildElement childElement = new ChildElement();
        childElement.setInplace(false);
        childElement.setAllowMultiple(true);
        childElement.setCaption("List items");
        childElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), nested.getLocalId()));
        container.add(childElement);
      }

      // Free-text value field used for object values that fall back above and, through the
      // visitor's default dispatch, for value kinds not handled here.
      @Override
      protected void defaultVisit(MetadataType metadataType) {
        TextEditor stringValue = new TextEditor();
        stringValue.setCaption(VALUE_CAPTION);
        stringValue.setSupportsExpressions(true);
        stringValue.setName(VALUE_EDITOR_NAME);
        container.add(stringValue);
      }
    });

  }


  /**
   * Registers two Nested definitions. The entry editor takes the value syntax's element name as
   * local id, and its group holds the key and value fields from populate. The list editor, with
   * local id fieldName, holds a repeatable in-place child pointing at the entry editor. arrayType
   * carries the map's own type through to populate.
   */
  private void addNestedAndGlobalDefinition(DslElementSyntax syntax,
                                            String parameterModelName, String description,
                                            boolean required,
                                            boolean expressionSupport,
                                            MetadataType arrayType,
                                            String fieldName,
                                            Context context) {
    String childElementName = syntax.getElementName();
    String caption = EditorGeneratorUtils.getCaption(childElementName);

    Nested nestedItemEditor = new Nested();
    nestedItemEditor.setCaption(EditorGeneratorUtils.getCaption(NameUtils.singularize(parameterModelName)));
    nestedItemEditor.setDescription("");
    nestedItemEditor.setLocalId(childElementName);
    nestedItemEditor.setWindowHeight(370);
    Group itemGroup = EditorGeneratorUtils.createGroupWith(caption);
    nestedItemEditor.getChildElements().add(itemGroup);

    // populate runs before the entry Nested is added, so any Nested it creates for the value type
    // is registered first.
    populate(syntax, parameterModelName, description, required, expressionSupport, arrayType, itemGroup.getChildElements(),

             context);
    context.addNested(nestedItemEditor);


    // The list editor persists its entries under fieldName in the extension namespace.
    // doCreateEditor passes its element name here, so this is also the id its containsNested guard
    // checks.
    Nested nestedListEditor = new Nested();
    nestedListEditor.setLocalId(fieldName);
    nestedListEditor.setSpecialValuePersistence(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), fieldName));
    context.addNested(nestedListEditor);

    ChildElement nestedChildEditorElement = new ChildElement();
    nestedChildEditorElement.setAllowMultiple(true);
    nestedChildEditorElement.setInplace(true);
    nestedChildEditorElement.setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(), childElementName));
    nestedListEditor.getChildElements().add(nestedChildEditorElement);

  }

  /**
   * Returns the Nested registered under fieldName, creating it once. The new Nested is added to
   * the Context before its child is built, so a lookup for the same name during that work finds
   * it. Its single child points at metadataType's resolved element, and resolve(...).get() throws
   * if the type has no DSL syntax.
   */
  private Nested getOrCreateNestedWrappedElement(String fieldName, MetadataType metadataType,
                                                 Context context) {

    if (context.containsNested(fieldName)) {
      return context.getNested(fieldName);
    }
    Nested nestedElement = EditorGeneratorUtils.createNestedWithId(fieldName);
    nestedElement.setDescription("");
    context.addNested(nestedElement);

    ChildElement childElement = new ChildElement();
    childElement.setInplace(false);
    childElement.setAllowMultiple(false);
    // With subtypes, the child accepts any of them. allowedSubTypes lists each subtype's qualified
    // name separated by commas. The child name is "abstract-" plus the base type's element name,
    // so element "connection" gives "abstract-connection".
    if (context.hasSubTypes(metadataType)) {
      childElement.setAllowSubTypes(true);
      String subTypes = context.getSubTypes(metadataType).stream().map(x -> {
        DslElementSyntax dslElementSyntax = context.getResolver().resolve(x).get();
        return EditorGeneratorUtils.getQName(dslElementSyntax);
      }).collect(Collectors.joining(","));
      childElement.setAllowedSubTypes(subTypes);
      childElement
          .setName(EditorGeneratorUtils.getQName(context.getNamespace().getUrl(),
                                                 String.format("abstract-%s",
                                                               context.getResolver().resolve(metadataType).get()
                                                                   .getElementName())));
    } else {
      // Without subtypes, the child uses the resolved syntax's own namespace, not the Context's
      // namespace URL.
      DslElementSyntax dslElementSyntax = context.getResolver().resolve(metadataType).get();
      childElement.setName(EditorGeneratorUtils.getQName(dslElementSyntax.getNamespace(), dslElementSyntax.getElementName()));
    }
    childElement.setIndentation(138);
    nestedElement.getChildElements().add(childElement);
    return nestedElement;
  }

  /**
   * Returns the Nested with local id fieldName plus "-item", creating it once. Its XML name is
   * fieldName itself and it holds a single expression-capable value field.
   */
  protected Nested getOrCreateNestedListItemElement(String fieldName, Context context) {
    String listItem = fieldName + "-item";
    if (context.containsNested(listItem)) {
      return context.getNested(listItem);
    } else {
      Nested nestedElement = new Nested();
      nestedElement.setLocalId(listItem);
      nestedElement.setXmlname(fieldName);
      nestedElement.setCaption("List Item");
      nestedElement.setDescription("");
      context.addNested(nestedElement);
      StringEditor editor = new StringEditor();
      editor.setSupportsExpressions(true);
      editor.setCaption(VALUE_CAPTION);
      editor.setName(VALUE_EDITOR_NAME);
      editor.setDescription("Reference to the object that represents this item");
      nestedElement.getChildElements().add(editor);
      return nestedElement;
    }
  }
}
