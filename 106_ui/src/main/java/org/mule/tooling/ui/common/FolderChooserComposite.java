/*
 * Text field with a "..." button for choosing a folder, either typed or picked in a native
 * directory dialog. Each text change and each dialog pick goes to the registered
 * ISelectionListeners as a StructuredSelection holding the path string. The stored filter path
 * sets the folder where the dialog starts.
 */
package org.mule.tooling.ui.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;

public class FolderChooserComposite extends Composite {

    private Text txtFolderPath;
    private Button pickButton;
    private String filterPath;
    private List<ISelectionListener> listeners = new ArrayList<ISelectionListener>();

    public FolderChooserComposite(Composite parent, int style) {
        super(parent, style);
        // Two columns with zero margins, so the field and button line up with neighbouring
        // controls.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.setLayout(layout);

        txtFolderPath = new Text(this, SWT.BORDER);
        txtFolderPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtFolderPath.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // This runs on typing and on setFolderPath, so listeners see every intermediate
                // value.
                notifyListeners(txtFolderPath.getText());
            }
        });

        pickButton = new Button(this, SWT.NONE);
        pickButton.setText("...");
        pickButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
                // Nothing to do
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // The dialog opens on mouse press only; release and double click do nothing.
                pickFile();
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Nothing to do
            }
        });
    }

    public void addSelectionListener(ISelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(ISelectionListener listener) {
        listeners.remove(listener);
    }

    protected void pickFile() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        // Without a filter path, the dialog chooses its own starting folder.
        if (getFilterPath() != null) {
            dialog.setFilterPath(getFilterPath());
        }
        // A null result means the dialog was cancelled, and the current path and listeners are
        // then left alone.
        String result = dialog.open();
        if (result != null) {
            txtFolderPath.setText(result);
            notifyListeners(result);
        }
    }

    /**
     * Protected so subclasses can send extra values to listeners; the part argument is null
     * because no workbench part is involved.
     */
    protected void notifyListeners(String value) {
        for (ISelectionListener listener : listeners) {
            listener.selectionChanged(null, new StructuredSelection(value));
        }
    }

    /**
     * Any text set here reaches listeners through the modify listener.
     */
    public void setFolderPath(String filePath) {
        txtFolderPath.setText(filePath);
    }

    public String getFolderPath() {
        return txtFolderPath.getText();
    }

    /**
     * This only sets where the next dialog starts; it does not change the current path.
     */
    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getFilterPath() {
        return filterPath;
    }
}
