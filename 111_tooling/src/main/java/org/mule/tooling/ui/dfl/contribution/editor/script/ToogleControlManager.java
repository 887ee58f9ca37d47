/*
 * Makes three check-box actions behave like radio buttons. The constructor gives each action a
 * listener that unchecks the other two whenever it becomes checked, so checking any one leaves it
 * as the only checked action. The listeners are removed when the given composite is disposed,
 * which ties their lifetime to that widget.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class ToogleControlManager {

	private Composite control;
	private Action showOnlyCode;
	private Action hideMappings;
	private Action showFullMapping;

	public ToogleControlManager(Composite control, Action showOnlyCode, Action hideMappings,
			Action showFullMapping) {
		this.control = control;
		this.showOnlyCode = showOnlyCode;
		this.hideMappings = hideMappings;
		this.showFullMapping = showFullMapping;
		addListeners();
	}

	public Action getShowOnlyCode() {
		return showOnlyCode;
	}

	public Action getHideMappings() {
		return hideMappings;
	}

	public Action getShowFullMapping() {
		return showFullMapping;
	}

	private void addListeners() {
		// Each action's listener releases the other two: code-only releases the tree and graphics
		// modes, and so on for the other pairs.
		IPropertyChangeListener showOnlyCodeListener = new ActionCheckedListener(this.hideMappings,
				this.showFullMapping);
		this.showOnlyCode.addPropertyChangeListener(showOnlyCodeListener);
		IPropertyChangeListener hideMappindsListener = new ActionCheckedListener(this.showOnlyCode,
				this.showFullMapping);
		this.hideMappings.addPropertyChangeListener(hideMappindsListener);
		IPropertyChangeListener showFullListener = new ActionCheckedListener(this.showOnlyCode,
				this.hideMappings);
		this.showFullMapping.addPropertyChangeListener(showFullListener);

		// Without this removal, the actions would keep their listeners, and the actions they
		// reference, after the editor control is gone.
		this.control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				showOnlyCode.removePropertyChangeListener(showOnlyCodeListener);
				hideMappings.removePropertyChangeListener(hideMappindsListener);
				showFullMapping.removePropertyChangeListener(showFullListener);
			}
		});
	}

	/**
	 * A property listener that unchecks a fixed set of actions when the action it is attached to
	 * becomes checked.
	 */
	public static class ActionCheckedListener implements IPropertyChangeListener {

		private Action[] actions2release;

		public ActionCheckedListener(Action... actions2release) {
			this.actions2release = actions2release;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only a change to true acts. setChecked(false) on the other actions fires CHECKED
			// with false, and that is ignored, so no chain of unchecking follows.
			if (Action.CHECKED.equals(event.getProperty()) && Boolean.TRUE.equals(event.getNewValue())) {
				for (Action toogleControlAction : this.actions2release) {
					toogleControlAction.setChecked(false);
				}
			}
		}

	}
}
