// Stand-in for Xtext UI's org.eclipse.xtext.ui.refactoring.impl.DefaultDependentElementsCalculator.
package org.eclipse.xtext.ui.refactoring.impl;

import org.eclipse.xtext.ui.refactoring.IDependentElementsCalculator;

/**
 * Empty here; Xtext's class computes the URIs of the named elements inside a renamed element.
 */
public class DefaultDependentElementsCalculator implements IDependentElementsCalculator {
}
