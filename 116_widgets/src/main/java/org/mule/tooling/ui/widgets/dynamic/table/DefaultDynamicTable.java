/*
 * Configures a DynamicTable through setters instead of subclass overrides: each label, the types
 * manager and the title flag is returned exactly as last set. Strings and the manager are null
 * until set, while createTitle starts true.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;

public class DefaultDynamicTable  extends DynamicTable {

    private String editorTitle;
    private String emptyMessage;
    private String addButtonLabel;
    private String deleteAllQuestion;
    private String deleteAllTitle;
    private TypesManager manager;
    /**
     * Read by shouldCreateTitle; call setCreateTitle(false) to suppress the title.
     */
    private boolean createTitle = true;

    public DefaultDynamicTable(Composite parentPage, EventBus eventBus){
        super(parentPage,eventBus);
    }

    @Override
    protected String getEditorTitle() {
        return editorTitle;
    }

    public void setEditorTitle(String editorTitle) {
        this.editorTitle = editorTitle;
    }

    @Override
    protected String getEmptyMessage() {
        return emptyMessage;
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    @Override
    protected String getAddRowButtonLabel() {
        return addButtonLabel;
    }

    public void setAddButtonLabel(String addButtonLabel) {
        this.addButtonLabel = addButtonLabel;
    }

    @Override
    protected String getDeleteAllConfirmationQuestion() {
        return deleteAllQuestion;
    }

    public void setDeleteAllQuestion(String deleteAllQuestion) {
        this.deleteAllQuestion = deleteAllQuestion;
    }

    @Override
    protected String getDeleteAllTitle() {
        return deleteAllTitle;
    }

    public void setDeleteAllTitle(String deleteAllTitle) {
        this.deleteAllTitle = deleteAllTitle;
    }

    @Override
    public TypesManager getTypesManager() {
        return manager;
    }

    /**
     * The manager supplies the content types offered by rows.
     */
    public void setTypesManager(TypesManager manager) {
        this.manager = manager;
    }

    public void setCreateTitle(boolean createTitle) {
        this.createTitle = createTitle;
    }

    @Override
    protected boolean shouldCreateTitle() {
        return createTitle;
    }
}
