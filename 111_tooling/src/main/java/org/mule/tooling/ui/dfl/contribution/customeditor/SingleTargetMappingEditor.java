/*
 * Hosts a DataWeave editor for one script inside a properties-view dialog. The static factory
 * bundles the project, flow node, metadata providers and event bus into an EditorContext and pairs
 * it with a SingleTargetMappingModel that holds the initial script. create must run before the
 * other instance methods because it builds the DataWeaveEditor they use. It opens the model's
 * first target, adds undo and redo actions to the toolbar, and ties the dialog's modified marker
 * to the undo history. getScriptContent reads the current text back, and doClose closes and
 * disposes the editor.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.properties.views.IPropertiesViewDialog;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.TransformerEditorModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.UndoRedoListener;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.utils.eventbus.EventBus;

public class SingleTargetMappingEditor implements IPropertiesViewDialog {

    private DataWeaveEditor editor;
    private IMappingModel messageTransformer;
    private EditorContext editorContext;
    private String title;


    public SingleTargetMappingEditor(String title, 
                                     IMappingModel messageTransformer,
                                     EditorContext editorContext) {
        this.title = title;
        this.messageTransformer = messageTransformer;
        this.editorContext = editorContext;
    }

    /**
     * Takes the first editor model the DataWeaveEditor holds and casts it to
     * TransformerEditorModel. With the single-target model that is the only script, and its
     * document text is the edited script.
     */
    public String getScriptContent() {
        return ((TransformerEditorModel)this.editor.getEditors().values().iterator().next()).getEditor().getDocument().get();
    }
    
    public Control create(Composite parent, ToolBarManager toolbarManager, ITitleManager titleManager) {
        
        titleManager.setTitle(this.title);

        this.editor = new DataWeaveEditor(parent, messageTransformer, editorContext);
        this.editor.setLayoutToolbar(toolbarManager);
        this.editor.setTargetToolBar(toolbarManager);
        
        // Index 0 is the only target when the model comes from the static factory, because that
        // model returns a one-element list.
        this.editor.openEditor(messageTransformer.getTargets().get(0));
        this.editor.refresh();
        this.editor.refreshMetadataTrees();
        
        toolbarManager.add(new Separator());        
        toolbarManager.add(this.editor.getUndoAction());
        toolbarManager.add(this.editor.getRedoAction());
        IContributionItem undoItem = null;
        IContributionItem redoItem = null;
        // Scans every toolbar item for ids equal to the workbench undo and redo action ids; the
        // listener below is attached only if both are found.
        for (IContributionItem iContributionItem : toolbarManager.getItems()) {
            if (ActionFactory.UNDO.getId().equals(iContributionItem.getId())) {
                undoItem = iContributionItem;
            } else if (ActionFactory.REDO.getId().equals(iContributionItem.getId())) {
                redoItem = iContributionItem;
            }
        }
        if (undoItem != null && redoItem != null) {
            this.editor.getCurrentEditor().getDocument().addDocumentListener(new UndoRedoListener(undoItem, redoItem));
        }
        this.editor.getCurrentEditor().getDocument().addDocumentListener(new IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {}
            @Override
            public void documentChanged(DocumentEvent event) {
                // The marker follows the undo history rather than the text. Undoing every edit
                // makes undoable() false, so the state goes back to unmodified even though changes
                // were made in between.
                if (editor.getCurrentEditor().getViewer().getUndoManager().undoable()) {
                    titleManager.setModified();
                }else {
                    titleManager.setUnModified();   
                }
            }
        });
        return this.editor;
    }

    /**
     * Needs create to have run, since editor is null before that.
     */
    public void onOpen() {
        TwoWayHandler twoWayHandler = this.editor.getCurrentTwoWayHandler();
        twoWayHandler.refresh();
    }

    public void doClose() {
        this.editor.doClose(false);
        editor.dispose();
    }

    /**
     * Builds the dialog without any widgets. The initial script and propertyName go to the model,
     * where propertyName names the in-memory script file and the input parameter whose type gets
     * recorded.
     */
    public static SingleTargetMappingEditor create(String title, 
                                                   String initialScript, 
                                                   IMessageFlowNode node, 
                                                   IMuleProject muleProject,
                                                   MuleConfiguration muleConfiguration,
                                                   IPropagationInfoProvider propagationInfoProvider,
                                                   IMetaDataProvider inputMetadata,
                                                   IMetaDataProvider outputMetadata,
                                                   String propertyName,
                                                   EventBus eventBus) {
        EditorContext editorContext = new EditorContext(muleProject, muleConfiguration,
                                                        node,
                                                        eventBus,
                                                        propagationInfoProvider,
                                                        inputMetadata, 
                                                        outputMetadata);
        return new SingleTargetMappingEditor(title, new SingleTargetMappingModel(muleProject, node, initialScript, propertyName), editorContext);
     
    }

}
