/*
 * Validates names and ids of message-flow elements. The value must contain no whitespace, commas,
 * semicolons or ampersands, and must not clash with other registered name editors, global
 * elements, flows or Spring bean ids. The checks run in that order, the first failure's message is
 * returned, and null means valid. The editor check reads the shared
 * AttributeReader.currentNameEditorsList, and the global-element and flow checks share one running
 * match count.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.NameEditorsStackContainer;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

public class NameValidator implements IValidator, IEntityAwareValidator {

  public static final String NAME_REGEX = "[^,;&\\s]*"; //no whitespace, commas, semicolons or ampersands

  public static final String ID_SHOULD_BE_UNIQUE = "Id should be unique";

  public static final String NAME_MUST_BE_UNIQUE = "Name must be unique";

  public static final String NAME_MUST_BE_IDENT = "Name must be an identifier (does not support spaces, commas, semi-colons, etc.)";

  public static final String NAME_MUST_NOT_BE_EMPTY = "Name must not be empty";

  @Override
  public String validate(Object value, AttributeContext context, AttributeHelper helper) {
    // Called with no node or editor, so the editor check and the Spring bean id branch are
    // skipped.
    return validate(value, context, null, null);
  }

  @Override
  public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
    String val = value.toString();
    // Empty text passes this check; emptiness is handled below, and only when an editor is given.
    if ((val.length() > 0) && !val.matches(NAME_REGEX)) {
      return NAME_MUST_BE_IDENT;
    }
    //Check against the other name editors currently registered
    if (editor != null && editor.getHelper() != null) {
      String error = null;
      // With an editor, an empty value returns at once, with NAME_MUST_NOT_BE_EMPTY if the
      // attribute is required and valid otherwise, skipping every uniqueness check.
      if (val.length() == 0) {
        error = editor.getHelper().isRequired() ? NAME_MUST_NOT_BE_EMPTY : null;
        return error;
      } else {
        for (NameEditorsStackContainer nesc : AttributeReader.currentNameEditorsList) {
          StringFieldEditor nescEditor = (StringFieldEditor) nesc.editor;
          // Another editor showing the same text is a clash only when its registered id equals
          // this editor's key, which is saveAs if that is set and the attribute id otherwise;
          // empty keys never clash. Each registered editor is cast to StringFieldEditor.
          if (editor != nescEditor && val.equals(nescEditor.getPublicValue())) {
            String editorId =
                StringUtils.isBlank(editor.getHelper().getSaveAs()) ? editor.getHelper().getId()
                    : editor.getHelper().getSaveAs();
            if (editorId.equals(nesc.id) && StringUtils.isNotEmpty(editorId)) {
              return NAME_MUST_BE_UNIQUE;
            }
          }
        }
      }
    }
    int count = 0;
    if (context == null) {
      return null;
    }
    List<IMessageFlowEntity> allGlobalEntries = new ArrayList<>(context.getGlobalEntries());
    List<String> entityProcessed = Lists.newArrayList();
    // Skipped when the edited attribute's id is "id".
    if (editor == null || !editor.getHelper().getId().equals("id")) {
      for (IMessageFlowEntity flowNodeValue : allGlobalEntries) {
        if (flowNodeValue instanceof MessageFlowNode) {
          MessageFlowNode toCompareNode = (MessageFlowNode) flowNodeValue;
          String name = getName(toCompareNode);
          // Each entity is counted once through entityProcessed, and one match is tolerated; for
          // example, two distinct global elements named "db" give count 2 and an error.
          if (StringUtils.equals(val, name) && !entityProcessed.contains(toCompareNode.getEntityId())) {
            count++;
            entityProcessed.add(toCompareNode.getEntityId());
            if (count > 1) {
              return NAME_MUST_BE_UNIQUE;
            }
          }
        }
      }
    }
    // The global count carries into the flow check, so a value matching one global element (count
    // 1) and one flow name (count 2) is rejected.
    String error = checkFlowNamesAreUnique(context, node, val, count);
    if (StringUtils.isNotBlank(error)) {
      return error;
    }
    // A Spring bean's id attribute is compared only with the ids of other Spring bean nodes, and
    // this branch always ends the validation.
    boolean springBeanId = node != null && "http://www.springframework.org/schema/beans/bean".equals
        (node.getType()) && editor.getHelper().getId().equals("id");
    if (springBeanId) {
      String id = value.toString();
      if (id.isEmpty()) {
        return null;
      }
      for (IMessageFlowEntity mfe : allGlobalEntries) {
        if (mfe instanceof MessageFlowNode) {
          MessageFlowNode node1 = (MessageFlowNode) mfe;
          if (node1 != node && "http://www.springframework.org/schema/beans/bean".equals(node1.getType())) {
            String id1 = getId(node1);
            if (id1.equals(id)) {
              return ID_SHOULD_BE_UNIQUE;
            }
          }
        }
      }
      return null;
    }
    // In every other case the count restarts and the ids of Spring beans other than the current
    // node are compared with the value. Because no other node is passed to isNotUnique, only a
    // second match rejects the value.
    count = 0;
    for (IMessageFlowEntity mfe : allGlobalEntries) {
      if (mfe instanceof MessageFlowNode) {
        MessageFlowNode node1 = (MessageFlowNode) mfe;
        if (node1 != node && "http://www.springframework.org/schema/beans/bean".equals(node1.getType())) {
          String id1 = getId(node1);
          if (id1.equals(value) && StringUtils.isNotEmpty(id1)) {
            count++;
            if (isNotUnique(node, count, null)) {
              return NAME_MUST_BE_UNIQUE;
            }
          }
        }
      }
    }
    return null;
  }

  private String checkFlowNamesAreUnique(AttributeContext context, IMessageFlowNode node, String val, int count) {
    List<Container> flows = context.getFlows();
    for (Container flow : flows) {
      String name = getName(flow);
      // Flows with an empty name never match.
      if (name.equals(val) && StringUtils.isNotEmpty(name)) {
        count++;
        if (isNotUnique(node, count, flow)) {
          return NAME_MUST_BE_UNIQUE;
        }
      }
    }
    return null;
  }

  /**
   * Reads the property named by the node's metadata name attribute. It returns "" when there is no
   * such attribute, no properties, no property or a null value, so callers can compare without
   * null checks.
   */
  protected String getName(MessageFlowNode node) {
    String name = "";
    String nameAttributeName = MetadataHelpers.getNameAttributeName(node);
    if (nameAttributeName != null) {
      IReadOnlyPropertyCollection properties = node.getProperties();
      if (properties != null) {
        IReadOnlyProperty nameProperty = (IReadOnlyProperty) properties.getProperty(nameAttributeName);
        name = nameProperty != null ? nameProperty.getValue() : "";
      }
    }
    return name == null ? "" : name;
  }

  /**
   * A missing id becomes "", which keeps the equals comparisons free of null checks.
   */
  protected static String getId(MessageFlowNode node) {
    String propertyValue =
        PropertiesUtils.getPropertyValue((IPropertyCollectionReadCapability) node.getProperties(), "id");
    if (propertyValue == null) {
      return "";
    }
    return propertyValue;
  }

  /**
   * True once two matches have been seen, or when a single match comes from another node whose
   * entity id does not match the current node's under compareIds. When other is null, only the
   * count matters.
   */
  protected boolean isNotUnique(IMessageFlowNode node, int count, IMessageFlowNode other) {
    if (count > 1 || (node != null && node != other && other != null && !compareIds(node, other))) {
      return true;
    }
    return false;
  }

  private boolean compareIds(IMessageFlowNode node, IMessageFlowNode other) {
    boolean equals = node.getEntityId().equals(other.getEntityId());
    // The prefix rule works in one direction only: a prefixed node compared with an unprefixed
    // other is not matched.
    if (!equals && other.getEntityId().startsWith("!!!") && !node.getEntityId().startsWith("!!!")) {
      //An id prefixed with "!!!" is treated as matching an unprefixed one
      return true;
    }
    return equals;
  }
}
