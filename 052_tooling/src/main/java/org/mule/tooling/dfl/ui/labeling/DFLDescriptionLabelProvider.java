package org.mule.tooling.dfl.ui.labeling;

import org.eclipse.xtext.ui.label.DefaultDescriptionLabelProvider;

/**
 * Provides labels for a EObjects stored in resource descriptions.
 */
public class DFLDescriptionLabelProvider extends DefaultDescriptionLabelProvider {
}
