/*
 * Form-encodes text as UTF-8 with the standard URLEncoder, so spaces become plus signs; if the
 * charset is unsupported it logs the error and returns the input unchanged.
 */
package org.mule.tooling.templatesrepo.urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.mule.tooling.core.MuleCorePlugin;

public class UrlEncoder implements IUrlEncoder {

    @Override
    public String encode(String urlToEncode) {
        try {
            return URLEncoder.encode(urlToEncode, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            MuleCorePlugin.logError("The library url could not be encoded", exception);
            return urlToEncode;
        }

    }
}
