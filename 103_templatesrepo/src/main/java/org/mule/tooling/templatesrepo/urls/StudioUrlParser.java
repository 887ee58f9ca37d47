/*
 * Turns a URL string into a StudioUrl that can be executed. parseUrl first builds a java.net.URL,
 * then checks that its protocol is one of StudioUrl.STUDIO_COMMAND_PROTOCOLS and its host is the
 * fixed plugin host. If both checks pass, the path becomes an action name, the query becomes
 * Properties, and the provider registered for that action builds the result. Any other URL yields
 * a shared invalid instance whose execute does nothing. Malformed input surfaces as
 * IllegalArgumentException and unknown actions as NoStudioUrlRegisteredException, which the
 * browser views catch to decide whether navigation goes ahead.
 */
package org.mule.tooling.templatesrepo.urls;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.mule.tooling.templatesrepo.Activator;
import org.mule.tooling.templatesrepo.exceptions.NoStudioUrlRegisteredException;

public class StudioUrlParser
{

    /**
     * Searched in list order by action name; the constructor keeps the list reference it is given.
     */
    protected List<StudioUrlProvider> providers;

    public StudioUrlParser(List<StudioUrlProvider> providers)
    {
        this.providers = providers;
    }

    public StudioUrl parseUrl(String urlString)
    {
        // Parsing happens before validation, so a malformed string throws rather than returning
        // the invalid instance.
        URL url = createUrl(urlString);
        return createStudioUrl(url);
    }

    protected URL createUrl(String urlString)
    {
        // Null input throws NullPointerException; unparseable input is rethrown as
        // IllegalArgumentException wrapping the MalformedURLException.
        if (urlString == null)
        {
            throw new NullPointerException("URL is null");
        }

        URL url = null;
        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }

        if (url.getProtocol() == null)
        {
            throw new IllegalArgumentException("URL protocol should not be null");
        }

        return url;
    }

    protected boolean isValidStudioUrl(URL url)
    {
        // Both checks must pass, so ordinary web links with another scheme or host get the invalid
        // instance.
        if (isProtocolSupported(url) && isStudioHost(url))
        {
            return true;
        }
        return false;
    }

    protected boolean isStudioHost(URL url)
    {
        // Host comparison ignores case.
        return url.getHost().equalsIgnoreCase("org.mule.tooling.templatesrepo");
    }

    protected boolean isProtocolSupported(URL url)
    {
        final String protocol = url.getProtocol();

        return Iterables.any(StudioUrl.STUDIO_COMMAND_PROTOCOLS, new Predicate<String>()
        {

            @Override
            public boolean apply(String supportedProtocol)
            {
                // The protocol match also ignores case, and any one matching entry is enough.
                return supportedProtocol.equalsIgnoreCase(protocol);
            }
        });
    }

    protected StudioUrl createStudioUrl(URL url)
    {
        if (isValidStudioUrl(url))
        {
            // Example: "<protocol>://org.mule.tooling.templatesrepo/open?name=x" gives action
            // "open" and properties {name=x}.
            String actionName = getPathAsAction(url);
            Properties parameters = getQueryParameters(url);
            // Throws NoStudioUrlRegisteredException when no provider matches, so provider is never
            // null on the next line.
            StudioUrlProvider provider = findStudioUrlProviderFor(actionName);
            return provider.createStudioUrl(actionName, parameters);
        }
        return InvalidStudioUrl.getInstance();
    }

    /**
     * Returns the first provider whose action name equals the given one exactly, case included;
     * Guava's NoSuchElementException becomes NoStudioUrlRegisteredException with the action in its
     * message.
     */
    protected StudioUrlProvider findStudioUrlProviderFor(final String actionName)
    {
        try
        {
            return Iterables.find(providers, new Predicate<StudioUrlProvider>()
            {

                @Override
                public boolean apply(StudioUrlProvider provider)
                {
                    return actionName.equals(provider.getActionName());
                }
            });
        }
        catch (NoSuchElementException e)
        {
            throw new NoStudioUrlRegisteredException("There is no provider registered for action name: " + actionName, e);
        }
    }

    private String getPathAsAction(URL url)
    {
        String path = url.getPath();
        // An empty path throws IllegalArgumentException; otherwise the leading slash is dropped,
        // so "/open" becomes "open" and "/a/b" becomes "a/b".
        if (path == null || path.isEmpty())
        {
            throw new IllegalArgumentException("Path cannot be null");
        }
        return path.substring(1);
    }

    public Properties getQueryParameters(URL url)
    {
        Properties properties = new Properties();

        String query = url.getQuery();
        // A URL without a query gives empty Properties.
        if (query == null)
        {
            return properties;
        }

        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++)
        {
            String[] keyValuePair = params[i].split("=");

            // Each pair must split into exactly two parts on "=": "a" alone, "a=" (split drops the
            // trailing empty part) and "a=b=c" are all logged and skipped.
            if (keyValuePair.length != 2)
            {
                Activator.logWarning("Ignoring the following Intro URL parameter: " + params[i]);
                continue;
            }

            String key = StudioUrlDecodeHelper.getInstance().urlDecode(keyValuePair[0]);
            // A null from the decoder counts as a failure, and the pair is skipped rather than
            // stored.
            if (key == null)
            {
                Activator.logWarning("Failed to URL decode key: " + keyValuePair[0]);
                continue;
            }

            String value = StudioUrlDecodeHelper.getInstance().urlDecode(keyValuePair[1]);
            if (value == null)
            {
                Activator.logWarning("Failed to URL decode value: " + keyValuePair[1]);
                continue;
            }

            // A key that appears again overwrites the earlier value.
            properties.setProperty(key, value);
        }
        return properties;

    }

    /**
     * Singleton result for URLs that fail the protocol or host check; it reports itself invalid
     * and its execute does nothing.
     */
    private static class InvalidStudioUrl implements StudioUrl
    {

        private static final StudioUrl INSTANCE = new InvalidStudioUrl();

        public static StudioUrl getInstance()
        {
            return INSTANCE;
        }

        protected InvalidStudioUrl()
        {
        }

        @Override
        public boolean isValidStudioUrl()
        {
            return false;
        }

        @Override
        public void execute()
        {
        }
    }

}
