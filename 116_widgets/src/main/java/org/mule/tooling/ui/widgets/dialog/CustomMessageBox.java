/*
 * Builds a JFace message dialog from buttons that each carry an action, then runs the action of
 * the button the user presses. Callers chain addButton, then create, then open; open needs create
 * to have run, since the dialog is only built there.
 */
package org.mule.tooling.ui.widgets.dialog;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class CustomMessageBox {

	public static final String CANCEL = "Cancel";
	public static final String OK = "Ok";

	private String title;
	private Shell display;
	private List<MsgBoxButton> buttons = new ArrayList<MsgBoxButton>();
	private String content;
	private MessageDialog messageDialog;

	public CustomMessageBox(Shell display, String title, String content) {
		this.title = title;
		this.display = display;
		this.content = content;
	}

	public CustomMessageBox addButton(MsgBoxButton button) {
		this.buttons.add(button);
		return this;
	}

	/**
	 * Labels keep the order in which buttons were added, so each dialog button index matches a
	 * position in buttons, and defaultSelectedButton indexes that same order.
	 */
	public CustomMessageBox create(int dialogType, int defaultSelectedButton) {
		ArrayList<String> buttonsList = Lists.newArrayList(Iterables.transform(buttons, new Function<MsgBoxButton, String>() {
			public String apply(MsgBoxButton input) {
				return input.getText();
			}
		}));
		String[] buttonStrings = buttonsList.toArray(new String[buttonsList.size()]);
		messageDialog = new MessageDialog(display, title, null, content, dialogType, buttonStrings, defaultSelectedButton);
		return this;
	}

	public int open() {
		int result = messageDialog.open();
		try {
			// MessageDialog.open returns -1 when the dialog is closed without a button, which
			// makes get throw.
			MsgBoxButton buttonToExecute = buttons.get(result);
			buttonToExecute.execute();
		} catch (IndexOutOfBoundsException e) {
			// dialog closed without choosing a button
		}
		return result;
	}

}
