/*
 * An SWT strip with a single label that shows the current error, or else a non-blank warning, or
 * else a success notice, each with a matching icon. Both message setters store their text and call
 * updateMessage, which rebuilds the label and tells every registered listener the resulting
 * status. The error setter skips this step when the message is unchanged. The label shows at most
 * 80 characters, so clicking it opens a dialog with the full error or warning text.
 */
package org.mule.tooling.properties.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.properties.ComparatorUtils;
import org.mule.tooling.properties.PropertiesImages;
import org.mule.tooling.ui.widgets.editor.DisplayMessageDialog;

public class MessageLogger extends Composite implements IMessageLogger {

    private CLabel label;
    /**
     * Null means no message; wherever both are checked, the error takes priority over the warning.
     */
    private String warningMessage = null;
    private String errorMessage = null;

    private List<IMessageStatusChangedListener> statusListener = new ArrayList<IMessageStatusChangedListener>();


    public MessageLogger(Composite parent, final int style) {
		super(parent, style);
		setVisible(true);

		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		label = new CLabel(this, SWT.LEFT);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.addPaintListener(
				new PaintListener() {
					
					@Override
					public void paintControl(PaintEvent e) {
						Color border = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
						Color background = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
						
						e.gc.setForeground(border);
						// getBounds resolves to this MessageLogger's bounds, so the line spans the
						// whole strip two pixels above its bottom edge.
						e.gc.drawLine(0,getBounds().height - 2, getBounds().width, getBounds().height - 2);
						
						e.gc.setBackground(background);
						e.gc.drawLine(0,getBounds().height - 2, getBounds().width, getBounds().height - 2);
						e.gc.dispose();
						
					}
				}
			);
		// Opens the error in preference to the warning; when neither is set, a click does nothing.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (errorMessage != null){
					DisplayMessageDialog.openError(getShell(), "Error Details", errorMessage);
				} else if (warningMessage != null) {
					DisplayMessageDialog.openWarning(getShell(), "Warning Details", warningMessage);
				}
			}
		});
		// Renders the initial success state; no listener can be registered yet, so none is
		// notified.
		updateMessage();
	}

    @Override
    public void addStatusChangeListener(IMessageStatusChangedListener listener) {
        statusListener.add(listener);
    }

    public void showErrorMessage(String message) {
        // Setting the same error twice repaints and notifies only once.
        if (ComparatorUtils.different(errorMessage, message)) {
            errorMessage = message;
            updateMessage();
        }
    }

	/**
	 * Exactly one branch runs, so an error hides any warning, and a warning made only of
	 * whitespace counts as none. In the success case listeners receive NONE with a null message.
	 */
	private void updateMessage() {
		if (errorMessage != null){
			label.setImage(PropertiesImages.get().getImageByPath("icons/error.png"));
			label.setText(wrap(errorMessage));
			label.setToolTipText(errorMessage);
            for (IMessageStatusChangedListener listener : statusListener) {
                listener.statusChanged(MessageStatus.ERROR, errorMessage);
            }
            return;
		} else if (warningMessage != null && !warningMessage.trim().isEmpty()){
			label.setImage(PropertiesImages.get().getImageByPath("icons/warning.png"));
			label.setText(wrap(warningMessage));
			label.setToolTipText(warningMessage);
            for (IMessageStatusChangedListener listener : statusListener) {
                listener.statusChanged(MessageStatus.WARNING, warningMessage);
            }
            return;
		}
		label.setImage(PropertiesImages.get().getImageByPath("icons/success.png"));
		label.setText("There are no errors.");
        for (IMessageStatusChangedListener listener : statusListener) {
            listener.statusChanged(MessageStatus.NONE, null);
        }


    }

	/**
	 * Turns each platform line separator into a space, then cuts the text to 80 characters plus
	 * "...". For example, a 100-character message becomes its first 80 characters followed by the
	 * ellipsis.
	 */
	private String wrap(String message) {
        String lineSeparator = System.getProperty("line.separator");
        if (message.contains(lineSeparator)) {
            message=message.replaceAll(lineSeparator, " ");
        }
		if (!message.trim().isEmpty() && message.length() > 80){
            message = message.substring(0, 80)+"...";
		}		
		return message;
	}

	/**
	 * Unlike showErrorMessage, this always rerenders and notifies listeners, even when the warning
	 * is unchanged.
	 */
	public void showWarningMessage(String message) {
		this.warningMessage = message;
		updateMessage();
	}

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

	@Override
	public void hideMessage() {
		label.setText("");
	}

	@Override
	public String getText() {
		return label.getText();
	}


    /**
     * After clearing, the label falls back to the error if one is set, otherwise to the success
     * notice.
     */
    public void clearWarningMessage() {
        showWarningMessage(null);
    }
}
