package org.mule.alsp.wizard.apis.core.filecreator;

import org.eclipse.core.resources.IFile;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

/**
 * Implementors of this interface *must* implement the creation of template
 * files for the different types of APIs and Fragments that MuleSoft supports.
 */
public interface APIFileCreator {

    /**
     * Creates a new API Specification into the provided file.
     * 
     * @param file
     *            the destination file. Must not be {@code null}
     * @param apiSpecification
     *            the specification type of what we want to create. Must not be
     *            {@code null}
     */
    void create(IFile file, APISpecification apiSpecification);

    /**
     * Creates a new API Fragment into the provided file.
     * 
     * @param file
     *            the destination file. Must not be {@code null}
     * @param apiFragment
     *            the fragment type of what we want to create. Must not be
     *            {@code null}
     */
    void create(IFile file, APIFragment apiFragment);

}
