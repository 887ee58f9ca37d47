/*
 * A single shared GEF creation tool whose response to interruption follows its creation factory.
 * proceed returns the factory's answer when the factory implements Interruptible and true
 * otherwise. On focus loss, the default CreationTool handling runs only for factories that do not
 * implement Interruptible, so an interruptible factory keeps the tool's state through a lost
 * focus.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.swt.events.FocusEvent;

public class InterruptibleCreationTool extends CreationTool implements Interruptible {

	/* Lazily initialized singleton holder. */
	private static class Holder {
		public static InterruptibleCreationTool INSTANCE = new InterruptibleCreationTool();
	}

	public static InterruptibleCreationTool getInstance() {
		return Holder.INSTANCE;
	}

	// strictly singleton class
	private InterruptibleCreationTool() {
		super();
	}

	@Override
	public boolean proceed() {
		CreationFactory factory = getFactory();
		if (factory instanceof Interruptible) {
			return ((Interruptible) factory).proceed();
		} else {
			return true;
		}
	}

	@Override
	public void focusLost(FocusEvent fe, EditPartViewer part) {
		CreationFactory factory = getFactory();
		if (!(factory instanceof Interruptible)) {
			// Only non-interruptible factories get the default focus-lost handling.
			super.focusLost(fe, part);
		}
	}
}
