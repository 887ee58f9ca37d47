/*
 * Unchecked exception that keeps the URL of a failed download; it carries no message, so callers
 * read the URL through getUrl.
 */
package org.mule.tooling.templatesrepo.exceptions;

public class FileNotFound404Exception extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private final String url;

    public FileNotFound404Exception(String urlToDownload)
    {
        super();
        this.url = urlToDownload;
    }

    public String getUrl()
    {
        return this.url;
    }
}
