package org.mule.alsp.wizard.apis.core.filecreator;

import org.eclipse.core.resources.IFile;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APISpecification;
import org.mule.alsp.wizard.apis.core.template.APITemplate;
import org.mule.alsp.wizard.apis.core.template.APITemplateFactory;

/**
 * This file creator bases his implementation on
 * {@link APITemplateFactory} and {@link APITemplate} to provide
 * support to the different types that MuleSoft supports.
 */
public class TemplateBasedAPIFileCreator implements APIFileCreator {

    private APITemplateFactory apiTemplateFactory;

    public TemplateBasedAPIFileCreator(APITemplateFactory apiTemplateFactory) {
        this.apiTemplateFactory = apiTemplateFactory;
    }

    @Override
    public void create(IFile file, APISpecification apiSpecification) {
        // The factory decides the file's content. InMemoryAPITemplateFactory returns an
        // EmptyAPITemplate for an unsupported specification, so the file is still written, just
        // empty.
        APITemplate apiTemplate = this.apiTemplateFactory.create(apiSpecification);
        apiTemplate.writeTo(file);
    }

    @Override
    public void create(IFile file, APIFragment apiFragment) {
        // Fragments follow the same path. An unsupported fragment still produces a written, empty
        // file.
        APITemplate apiTemplate = this.apiTemplateFactory.create(apiFragment);
        apiTemplate.writeTo(file);
    }

}
