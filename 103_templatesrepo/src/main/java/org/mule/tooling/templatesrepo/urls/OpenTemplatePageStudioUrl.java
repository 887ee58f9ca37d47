/*
 * Studio URL action that shows one template's repository page: execute resolves the template id to
 * a repository URL, then queues the dialog on the SWT display.
 */
package org.mule.tooling.templatesrepo.urls;

import org.eclipse.swt.widgets.Display;
import org.mule.tooling.templatesrepo.TemplatesRepository;

public class OpenTemplatePageStudioUrl extends BaseStudioUrl
{

    protected final TemplatesRepository templatesRepository;
    protected final String id;

    public OpenTemplatePageStudioUrl(TemplatesRepository templatesRepository, String id)
    {
        this.templatesRepository = templatesRepository;
        this.id = id;
    }

    @Override
    public void execute()
    {
        // The URL is resolved at once on the calling thread. Display.getCurrent() is null off the
        // UI thread, so execute must run on the UI thread.
        final String url = this.templatesRepository.getRepositoryUrl(this.id);
        // open the dialog asynchronously so the caller is not blocked until it closes
        Display.getCurrent().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                templatesRepository.openDialogOn(url, "template");
            }
        });
    }

}
