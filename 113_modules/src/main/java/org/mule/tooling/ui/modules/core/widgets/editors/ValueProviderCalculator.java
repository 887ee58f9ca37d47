/*
 * Computes drop-down options for a field from a value provider. The node is rebuilt as a test copy
 * carrying the values gathered from all current editor pages. If every prerequisite field is set,
 * a request key is looked up in the shared ValueProviderCache. A cache hit becomes the option
 * list, while a miss dispatches a request and yields an empty list for this call.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.options.ValueProviderCache;
import org.mule.tooling.ui.modules.core.widgets.editors.options.ValueProviderKey;
import org.mule.tooling.ui.modules.core.widgets.editors.options.ValueProviderUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class ValueProviderCalculator implements IOptionsCalculator {

  @Override
  public List<EnumOption> options(AbstractFieldEditor editor, IMessageFlowNode node) {
    // With a null node no lookup happens and the empty list is returned.
    if (node != null) {
      List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(editor);
      Supplier<IMessageFlowNode> generateNodeToTestSupplier = MessageFlowUtils.generateNodeToTestSupplier(node);
      IMessageFlowNode updatedCurrentNode = generateNodeToTestSupplier.get();
      Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider =
          MessageFlowUtils.updatedPropertiesProvider(pages);
      PropertyCollection properties = updatedPropertiesProvider.apply(updatedCurrentNode).asPropertyCollection();
      // Setting the gathered properties on the test copy lets both the key and the dispatched
      // request see the values from the editor pages.
      updatedCurrentNode.setProperties(properties);
      // The cast requires the editor's helper to be an EnumHelper; any other helper throws
      // ClassCastException.
      EnumHelper enumHelper = (EnumHelper) editor.getHelper();
      // only build request if all prerequired fields are configured
      boolean areAllRequiredFieldsConfigured = ValueProviderUtils.areAllPrerequisitedFieldsConfigured(editor, properties);
      // When a prerequisite is missing, no key is built and no request is sent, so the field shows
      // no options.
      if (areAllRequiredFieldsConfigured) {
        ValueProviderKey key = ValueProviderUtils.createValueProviderRequestKey(editor, node, properties, enumHelper);
        Set<Value> values = ValueProviderCache.getInstance().get(key);
        // A non-null set counts as a hit even when empty; only null leads to a request.
        if (values != null) {
          return ValueProviderUtils.generateEnumOptionsList(properties, enumHelper, values);
        }
        // The dispatch returns nothing here, so this call still falls through to the empty list.
        ValueProviderUtils.dispatchValueProviderRequest(editor, node, generateNodeToTestSupplier, updatedCurrentNode,
                                                        updatedPropertiesProvider, properties, key);
      }
    }
    return Collections.emptyList();
  }


}
