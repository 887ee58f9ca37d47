/*
 * Text field with a "..." button for choosing a file path, either typed or picked in a native file
 * dialog. Every change to the path goes to the registered ISelectionListeners as a
 * StructuredSelection holding the path string. The extension filter and start folder are stored on
 * the composite and applied each time the dialog opens.
 */
package org.mule.tooling.ui.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class FileChooserComposite extends Composite {

    private Text txtFilePath;
    private Button pickButton;
    private List<ISelectionListener> listeners = new ArrayList<>();

    private String[] extensions;
    private String filterPath;

    public FileChooserComposite(Composite parent, int style) {
        super(parent, style);
        // Two columns with no margins, so the field and button sit flush with the controls around
        // them.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.setLayout(layout);

        txtFilePath = new Text(this, SWT.BORDER);
        txtFilePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // This fires on every text change, including typing and setFilePath, not only when a file
        // is picked in the dialog.
        txtFilePath.addModifyListener(e -> notifyListeners(txtFilePath.getText()));

        pickButton = new Button(this, SWT.NONE);
        pickButton.setText("...");
        pickButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
                // Nothing to do
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // The dialog opens when the mouse button is pressed; release and double click are
                // ignored.
                pickFile();
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Nothing to do
            }
        });
        // Gives the composite a CSS id so the theme can style it.
        ThemeUtils.setCssId(this, "fileChooserComposite");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are enabled separately so the text field and button stay in step with the
        // composite.
        super.setEnabled(enabled);
        txtFilePath.setEnabled(enabled);
        pickButton.setEnabled(enabled);
    }

    public void addSelectionListener(ISelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(ISelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Verify listeners on the text field can veto or rewrite edits before they change the path.
     */
    public void addVerifyListener(VerifyListener listener) {
        txtFilePath.addVerifyListener(listener);
    }

    public void setFilterExtensions(String[] extensions) {
        // The filter is stored until the next pickFile call and handed to the dialog unchanged,
        // null included.
        this.extensions = extensions;
    }

    protected void pickFile() {
        FileDialog dialog = new FileDialog(getShell());
        dialog.setFilterExtensions(extensions);
        if (getFilePath() != null) {
            dialog.setFilterPath(getFilterPath());
        }
        // open returns null when the user cancels, and then the path and listeners are left
        // untouched.
        String result = dialog.open();
        if (result != null) {
            txtFilePath.setText(result);
            notifyListeners(result);
        }
    }

    public void notifyListeners(String value) {
        for (ISelectionListener listener : listeners) {
            // No workbench part is involved, so the part argument is null.
            listener.selectionChanged(null, new StructuredSelection(value));
        }
    }

    public void setFilePath(String filePath) {
        txtFilePath.setText(filePath);
    }

    public String getFilePath() {
        return txtFilePath.getText();
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setMessage(final String s) {
        // Hint text the field shows while it is empty.
        txtFilePath.setMessage(s);
    }

    /**
     * Exposed so subclasses can adjust the button.
     */
    protected Button getPickButton() {
        return pickButton;
    }
}
