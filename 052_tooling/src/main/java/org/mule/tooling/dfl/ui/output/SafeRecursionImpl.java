/*
 * Keeps a stack of the recursion fields currently being expanded and answers whether one more
 * occurrence of a field stays within the configured depth. A copy made with the second constructor
 * starts with the same entries but changes independently afterward.
 */
package org.mule.tooling.dfl.ui.output;

import java.util.ArrayDeque;
import java.util.Deque;

import org.mule.tooling.dfl.ui.DFLExtendedActivator;

public class SafeRecursionImpl implements SafeRecursion {
	
	private Deque<SafeRecursionField> fields;
	
	public SafeRecursionImpl() {
		this.fields = new ArrayDeque<SafeRecursionField>();
	}

	public SafeRecursionImpl(SafeRecursion safeRecursion) {
		fields = new ArrayDeque<SafeRecursionField>(safeRecursion.getFields());
	}

	@Override
	public void push(SafeRecursionField recursionField) {
		fields.push(recursionField);
	}

	@Override
	public void pop() {
		fields.pop();
	}

	@Override
	public boolean checkRecursion(SafeRecursionField recursionField) {
		int hits = 0;
		// Matching uses equals, so structurally equal XmlRecursionFields count as the same entry.
		for (SafeRecursionField field : fields) {
			if (field.equals(recursionField)) {
				hits++;
			}
		}
		// With a limit of 2, a field already present once is accepted, and a field present twice
		// is refused.
		if (hits < getMaxRecursionLevel()) {
			return true;
		} 
		return false;	
	}

	@Override
	public Deque<SafeRecursionField> getFields() {
		return fields;
	}
	
	// Falls back to a single level when the plugin is not active
	private static int getMaxRecursionLevel() {
		return DFLExtendedActivator.getInstance() != null ? DFLExtendedActivator.getInstance().getPreferenceStore().getInt("dataweave.recursivelevel") : 1;
	}
	
}
