/*
 * Attaches type-refresh behaviour to a field editor whose value is a metadata key. When the value
 * changes, the listener clears cached types for the element, may schedule a key eviction job and
 * fires an event with the old and updated properties. Enum editors also listen for DataSense job
 * events on the core event bus, using the key parts to decide between the single-level and
 * multi-level listener.
 */
package org.mule.tooling.ui.modules.internal.meta;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.MetadataKeyFieldEditorEditedEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EditorHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.MultiLevelTypeChooserDataSenseJobListener;
import org.mule.tooling.ui.modules.core.widgets.editors.TypeChooserDataSenseJobListener;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelperComponent;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.IEvent;

public class TypeChooserComponent implements AttributeHelperComponent {

  /**
   * Never null, since the constructor swaps null for an empty list; empty means a single-level
   * key.
   */
  private final List<String> keyParts;

  public TypeChooserComponent(List<String> keyParts) {
    this.keyParts = keyParts == null ? Collections.emptyList() : keyParts;
  }

  @Override
  public void bind(IFieldEditor editor) {
    if (editor instanceof IEditorValueModifiedObservable) {
      // Enum editors are still notified of changes but skip cache removal and the eviction job.
      boolean evictOnModify = !(editor instanceof EnumFieldEditor);
      ((IEditorValueModifiedObservable) editor).addModificationListener(new ValueModifiedListener(editor,evictOnModify));
    }
    if (editor instanceof EnumFieldEditor) {
      EventBus eventBus = MuleCorePlugin.getEventBus();
      EnumFieldEditor enumFieldEditor = (EnumFieldEditor) editor;
      EventBusHelper eventBusHelper = new EventBusHelper();
      // An empty key part list selects the single-level listener; any parts select the multi-level
      // listener, which receives them.
      if (getPartName().isEmpty()) {
        eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_JOB_EVENT,
                                          new TypeChooserDataSenseJobListener(enumFieldEditor));
      } else {
        eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_JOB_EVENT,
                                          new MultiLevelTypeChooserDataSenseJobListener(enumFieldEditor, keyParts));
      }
      // Runs after the listener is registered, so the helper already holds it when given the
      // editor's control.
      eventBusHelper.unregisterWith(editor.getControl());
    }
  }


  public List<String> getPartName() {
    return keyParts;
  }

  private static final class ValueModifiedListener implements IEditorValueModifiedListener {

    private final IFieldEditor editor;
    private final boolean evictOnModify;

    public ValueModifiedListener(IFieldEditor editor, boolean evictOnModify) {
      this.editor = editor;
      this.evictOnModify = evictOnModify;
    }

    @Override
    public void valueModified(String newValue) {
      updateEntityAndNotifyChange();
    }

    /**
     * Reads the element and project from the editor's page at change time, so it follows whatever
     * element the page currently shows.
     */
    private void updateEntityAndNotifyChange() {
      AttributesPropertyPage parentPage = editor.getParentPage();
      IMessageFlowNode messageFlowNode = parentPage.getMessageFlowNode();
      IMuleProject muleProject = parentPage.getMuleProject();
      if (evictOnModify) {
        // The component id string is used as the cache key for removal and as the fallback
        // location when the configuration has no path for the element.
        String path = ComponentId.from(messageFlowNode).toString();
        muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager().removeMetadataTypes(path);

        // The configuration comes from the active flow editor page, not from the property page.
        MuleConfiguration muleConfiguration = MessageFlowUtils.getFlowEditorFromActivePage().getMuleConfiguration();
        MulePath pathFor = muleConfiguration.getPathFor(messageFlowNode);
        if (pathFor != null) {
          path = pathFor.toPath();
        }
        RefreshTypesJobHelper.dispatchKeyEviction(parentPage, messageFlowNode, muleConfiguration, muleProject, path);
      }

      // Builds a copy of the element with values from all open editor pages; the event carries the
      // element's stored properties as the old state and these as the new state.
      IMessageFlowNode updatedCurrentNode =
        MessageFlowUtils.getMessageFlowNodeWithUpdatedProperties(messageFlowNode, EditorHelper.getAllCurrentEditorPages(editor));
      // The event is fired whether or not eviction ran, so enum editors also announce their edits.
      MuleCorePlugin.getEventBus()
        .fireEvent((IEvent) new MetadataKeyFieldEditorEditedEvent(muleProject, messageFlowNode, messageFlowNode.getProperties(),
                                                            updatedCurrentNode.getProperties().toPropertyCollectionMap()
                                                              .asPropertyCollection()));
    }
  }
}
