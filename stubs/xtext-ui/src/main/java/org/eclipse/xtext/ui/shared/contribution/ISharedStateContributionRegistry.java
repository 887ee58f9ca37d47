// Stand-in for Xtext UI's org.eclipse.xtext.ui.shared.contribution.ISharedStateContributionRegistry: the modules that
// contribute to the state shared by all languages.
package org.eclipse.xtext.ui.shared.contribution;

public interface ISharedStateContributionRegistry {
}
