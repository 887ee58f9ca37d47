package org.mule.tooling.ui.widgets.editor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Message dialog that shows its message in a wrapping Text control instead of a label, and lets
 * the user resize the shell.
 */
public class DisplayMessageDialog extends MessageDialog {

	/**
	 * Create a material dialog with the specified information.
	 * 
	 * @param parentShell the parent shell
	 * @param dialogTitle the dialog title, or <code>null</code> if none
	 * @param dialogTitleImage the dialog title image, or <code>null</code> if none
	 * @param dialogMessage the dialog message
	 * @param dialogImageType one of the following values:
	 *    <ul>
	 *    <li><code>MessageDialog.NONE</code> for a dialog with no image</li>
	 *    <li><code>MessageDialog.ERROR</code> for a dialog with an error image</li>
	 *    <li><code>MessageDialog.INFORMATION</code> for a dialog with an information image</li>
	 *    <li><code>MessageDialog.QUESTION </code> for a dialog with a question image</li>
	 *    <li><code>MessageDialog.WARNING</code> for a dialog with a warning image</li>
	 *    </ul>
	 * @param dialogButtonLabels an array of labels for the buttons in the button bar
	 * @param defaultIndex the index in the button label array of the default button
	 */
	public DisplayMessageDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
	}
	
	/**
	 * Opens a material message dialog defaulting the parent shell.
	 * @param parent the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param message the message
	 * @param swtStyle SWT style
	 * @return <code>true</code> if the user pressed the OK button, and <code>false</code> otherwise
	 */
	public static boolean open(int kind, Shell parent, String title,
			String message, int swtStyle) {
		// Only an OK button exists, so index 0 is the sole non-cancel result.
		DisplayMessageDialog dialog = new DisplayMessageDialog(parent, title,
				null, message, kind, new String[] { IDialogConstants.OK_LABEL },
				0);
		// only the sheet bit of the given style is applied
		swtStyle &= SWT.SHEET;
		dialog.setShellStyle(dialog.getShellStyle() | swtStyle);
		// True only when OK was pressed; closing the shell any other way returns false.
		return dialog.open() == 0;
	}
	
	/**
	 * Opens a material error dialog defaulting the parent shell.
	 * @param parent the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param message the message
	 */
	public static void openError(Shell parent, String title,
			String message) {
		open(MessageDialog.ERROR, parent, title, message, SWT.NONE);
	}
	
	/**
	 * Opens a material warning dialog defaulting the parent shell.
	 * @param parent the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param message the message
	 */
	public static void openWarning(Shell parent, String title,
			String message) {
		open(MessageDialog.WARNING, parent, title, message, SWT.NONE);
	}
	
	protected boolean isResizable(){
		return true;
	}
	
	protected Control createMessageArea(Composite composite) {
        // create image
        Image image = getImage();
        // The image is optional; with NONE as the kind, no image label is created.
        if (image != null) {
            imageLabel = new Label(composite, SWT.NULL);
            // Gives the image the label's background so transparent areas blend in.
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
        }
        // A null message leaves only the image in the area.
        if (message != null) {
            Text t = new Text(composite, SWT.MULTI | SWT.WRAP);
            t.setText(message);
            // Uses the widget background so the Text looks like plain dialog content rather than
            // an input field.
            t.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            GridDataFactory.fillDefaults().grab(true, false).applyTo(t);
        }
        // The composite itself is returned as the message area.
        return composite;
    }
}
