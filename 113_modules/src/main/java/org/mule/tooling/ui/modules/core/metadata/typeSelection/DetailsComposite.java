/*
 * Shows one of four stacked panels for a type selection view: a hint to add a type when the
 * project's type cache is empty, a hint when nothing is selected, an editor for custom types, or a
 * read-only tree of the selected metadata type. setModel stores the selection, loads it into
 * either the editor or the tree, and then calls updateView to bring the matching panel to the
 * front. The selection is kept in the shared selectedModel field, which updateView, getRoot and
 * updateCustomDetailsModel all read. Result, validator, refresh and apply calls all go to the
 * custom editor, whatever panel is showing.
 */
package org.mule.tooling.ui.modules.core.metadata.typeSelection;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.metadata.MetadataTypeGraphicalChildrenProvider;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class DetailsComposite extends Composite {

  private StackLayout detailsLayout;
  private Composite emptyDetailsComposite;
  private Composite detailsContainer;
  private IMuleProject project;
  private OnValidationMessage onValidationMessage;
  private CustomMetadataEditor customMetadataEditor;
  private ChangeManager changeManager;
  private Composite emptyCacheComposite;
  private Composite notCustomMetadataDetails;
  private TreeViewer notCustomMetadataDetailsTree;
  /**
   * Empty means no selection; setModel wraps its argument with ofNullable, so a null selection
   * also ends up here as empty.
   */
  private Optional<MetadataDefinitionConfiguration> selectedModel;

  public DetailsComposite(Composite parent, IMuleProject project, OnValidationMessage onValidationMessage,
                          ChangeManager changeManager) {
    super(parent, SWT.NONE);
    this.project = project;
    this.onValidationMessage = onValidationMessage;
    this.changeManager = changeManager;
    // Must be set before createControls, because its final updateView call reads this field.
    this.selectedModel = Optional.empty();
    createControls();
  }

  private void createControls() {
    // A StackLayout sizes every child but shows only its topControl, so each panel below is built
    // once and then only switched in or out.
    detailsLayout = new StackLayout();
    detailsLayout.marginWidth = 0;
    detailsLayout.marginHeight = 0;
    setLayout(detailsLayout);
    // All four panels have to exist before updateView runs, since it may pick any of them as the
    // top control.
    createDetailsContainer(this);
    createEmptyDetailsComposite(this);
    createEmptyCacheDetailsComposite(this);
    createDetailsForNotCustomMetadata(this);
    updateView();
  }

  private void createDetailsForNotCustomMetadata(DetailsComposite detailsComposite) {
    this.notCustomMetadataDetails = new Composite(detailsComposite, SWT.NONE);
    GridLayoutFactory.fillDefaults().extendedMargins(4, 0, 0, 0)
        .applyTo(notCustomMetadataDetails);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(notCustomMetadataDetails);

    notCustomMetadataDetailsTree = new TreeViewer(notCustomMetadataDetails, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(notCustomMetadataDetailsTree.getTree());
    notCustomMetadataDetailsTree.setLabelProvider(new GraphicalTreeLabelProvider());
    notCustomMetadataDetailsTree.setContentProvider(new GraphicalTreeContentProvider());
    // The same expansion is done again in refreshDetailsTree each time a new root is set as input.
    notCustomMetadataDetailsTree.expandToLevel(4);
  }

  private void refreshDetailsTree(GraphicalTreeNode<MetadataType> root) {
    notCustomMetadataDetailsTree.setInput(root);
    notCustomMetadataDetailsTree.expandToLevel(4);
  }

  /**
   * Wraps the selected configuration's metadata type in a tree node. If there is no selection, or
   * the selection has a null type, it falls back to the payload of the unknown event, so the tree
   * always gets a root. For example, a non-custom selection whose getMetadataType returns null
   * shows the unknown-event payload rather than an empty tree.
   */
  protected GraphicalTreeNode<MetadataType> getRoot() {
    if (selectedModel.isPresent()) {
      MetadataDefinitionConfiguration metadataDefinitionConfiguration = selectedModel.get();
      MetadataType model = metadataDefinitionConfiguration.getMetadataType();
      if (model != null) {
        return new GraphicalTreeNode(null, null, model, new MetadataTypeGraphicalChildrenProvider());
      }
    }
    MetadataType emptyModel = MetadataEvent.UNKNOWN_EVENT.getPayload();
    return new GraphicalTreeNode(null, null, null, emptyModel, new MetadataTypeGraphicalChildrenProvider());
  }

  private void updateView() {
    // An empty type cache wins over any selection: the add-a-type hint is shown even when a model
    // is selected.
    final ITypesManager typesManager = ((MetadataTypesManager) project.getProjectComponent(MetadataTypesManager.class)).getTypesManager();
    if (typesManager.isEmpty()) {
      showEditor(emptyCacheComposite);
    } else {
      if (selectedModel.isPresent()) {
        final MetadataDefinitionConfiguration config = selectedModel.get();
        if (isCustomType(config)) {
          showEditor(detailsContainer);
          // Focus goes to the editor only when the custom panel is brought forward.
          customMetadataEditor.setFocus();
        } else {
          showEditor(notCustomMetadataDetails);
        }
      } else {
        showEditor(emptyDetailsComposite);
      }
    }
  }

  private void showEditor(Composite control) {
    detailsLayout.topControl = control;
    // Re-lays out the whole subtree so that the new top control is sized and drawn at once.
    layout(true, true);
  }

  private Composite createEmptyDetailsComposite(Composite editorWrapper) {
    emptyDetailsComposite = new Composite(editorWrapper, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(emptyDetailsComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyDetailsComposite);
    Label emptyCacheLabel = new Label(emptyDetailsComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(emptyCacheLabel);
    // The variable name says cache, but this label belongs to the nothing-selected panel.
    emptyCacheLabel.setText("Nothing selected to display.");
    return emptyDetailsComposite;
  }

  private Composite createEmptyCacheDetailsComposite(Composite editorWrapper) {
    emptyCacheComposite = new Composite(editorWrapper, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(emptyCacheComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyCacheComposite);
    Label emptyCacheLabel = new Label(emptyCacheComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(emptyCacheLabel);
    emptyCacheLabel.setText("Click add new type to start");

    return emptyCacheComposite;
  }

  private void createDetailsContainer(Composite parent) {
    detailsContainer = new Composite(parent, SWT.NONE);
    customMetadataEditor = new CustomMetadataEditor(detailsContainer, project, onValidationMessage, changeManager,
                                                    new CustomMetadataValidator(project), null);
    GridLayoutFactory.fillDefaults().applyTo(customMetadataEditor);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(customMetadataEditor);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsContainer);
    GridLayoutFactory.fillDefaults().extendedMargins(4, 0, 0, 0)
        .applyTo(detailsContainer);
  }


  /**
   * A null argument is treated as a non-custom selection: the tree is reset to the fallback root,
   * and the view then shows the nothing-selected or empty-cache panel. Loading the data runs
   * before updateView so that the panel brought forward already holds the new content.
   */
  public void setModel(MetadataDefinitionConfiguration selectedModel) {
    this.selectedModel = Optional.ofNullable(selectedModel);
    if (isCustomType(selectedModel)) {
      updateCustomDetailsModel();
    } else {
      refreshDetailsTree(getRoot());
    }
    updateView();
  }

  private boolean isCustomType(MetadataDefinitionConfiguration selectedModel) {
    // A configuration counts as custom only when its module equals this marker; calling equals on
    // the literal keeps a null module from throwing.
    if (selectedModel != null && "#Custom Type#".equals(selectedModel.getModule())) {
      return true;
    }
    return false;
  }

  private void updateCustomDetailsModel() {
    if (selectedModel.isPresent()) {
      final MetadataDefinitionConfiguration config = selectedModel.get();
      String selectedKey = config.getKey();
      // A blank or null key leaves the editor on whatever key it was editing before.
      if (StringUtils.isNotBlank(selectedKey)) {
        customMetadataEditor.setEditingKey(selectedKey);
      }
    }
  }

  /**
   * Always comes from the custom editor, even while the tree or a hint panel is on top.
   */
  public MetadataResult getResult() {
    return customMetadataEditor.getResult();
  }

  public IMetadataDefinitionValidator getValidator() {
    return customMetadataEditor.getValidator();
  }

  public void onRefresh() {
    if (customMetadataEditor != null) {
      customMetadataEditor.onRefresh();
    }
  }

  public void applyChanges() {
    if (customMetadataEditor != null) {
      customMetadataEditor.applyChanges();
    }
  }
}
