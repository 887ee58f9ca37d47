/*
 * An IExecutable whose run does nothing and whose result is always null.
 */
package org.mule.tooling.ui.widgets.dialog;

public class DoNothingExecutable implements IExecutable<Void>{

	@Override
	public void run() {
	}

	@Override
	public Void getResult() {
		return null;
	}
}
