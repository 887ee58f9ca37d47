// Stand-in for Xtext UI's org.eclipse.xtext.ui.refactoring.IDependentElementsCalculator: the elements a rename
// carries along.
package org.eclipse.xtext.ui.refactoring;

public interface IDependentElementsCalculator {
}
