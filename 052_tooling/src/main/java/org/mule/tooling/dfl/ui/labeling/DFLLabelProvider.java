/*
 * Supplies labels for DFL model objects by passing the injected EMF adapter-factory label provider
 * to Xtext's default label provider.
 */
package org.mule.tooling.dfl.ui.labeling;

import com.google.inject.Inject;

import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.xtext.ui.label.DefaultEObjectLabelProvider;

/**
 * Provides labels for a EObjects.
 */
public class DFLLabelProvider extends DefaultEObjectLabelProvider {

    @Inject
    public DFLLabelProvider(AdapterFactoryLabelProvider delegate) {
        super(delegate);
    }

}
