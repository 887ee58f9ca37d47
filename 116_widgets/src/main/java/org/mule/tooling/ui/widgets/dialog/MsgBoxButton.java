/*
 * Pairs a button label with an action; CustomMessageBox shows the label and calls execute when
 * that button is pressed.
 */
package org.mule.tooling.ui.widgets.dialog;

public class MsgBoxButton {

	private String text;
	private IExecutable<?> function;

	public MsgBoxButton(String text, IExecutable<?> function) {
		this.setText(text);
		this.function = function;
	}

	public String getText() {
		return text;
	}

	private void setText(String text) {
		this.text = text;
	}

	public void execute() {
		function.run();
	}

}
