/*
 * Extends the typed tree editor with a "Load from example" action that is added to both the
 * toolbar and the menu. The action only focuses the editor and calls the handler set through
 * setLoadFromFile, so a handler must be injected before the action runs; the CSV presenter does
 * this in its setActions.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.ModulesUICoreImages;
import org.mule.tooling.ui.widgets.treetable.IActionHandler;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditor;

/**
 * Tree table editor for CSV files.
 */
public class CSVTreeEditor extends TypedTreeEditor
{

    /**
     * Handler invoked by the action; it stays null until setLoadFromFile is called.
     */
    private IActionHandler loadFromFile;

    public CSVTreeEditor(final Composite parent)
    {
        super(parent);
    }

    @Override
    public void addActions(ToolBarManager toolManager, MenuManager manager)
    {
        super.addActions(toolManager, manager);

        // The action reads the handler through the getter when it runs, so a handler set after
        // addActions is still used.
        final Action loadFromFile = new Action("Load from example",
                                               ModulesUICoreImages.getImageDescriptor("icons/open-file.png"))
        {

            @Override
            public void run()
            {
                CSVTreeEditor.this.setFocus();
                getLoadFromFile().onActionPerform();
            }
        };

        toolManager.add(loadFromFile);
        manager.add(loadFromFile);
    }

    private IActionHandler getLoadFromFile()
    {
        return loadFromFile;
    }

    public void setLoadFromFile(IActionHandler loadFromFile)
    {
        this.loadFromFile = loadFromFile;
    }

}
