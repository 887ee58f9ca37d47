/*
 * Fetches resources referenced by a RAML file by resolving them against the folder of the root
 * RAML URL. It uses a fetcher bound to the user who is logged in when the loader is built.
 */
package org.mule.tooling.rest.consumer.utils;

import org.mule.tooling.core.utils.CoreUtils;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.tellanor.editor.compatibility.ResourceLoaderCompatibilityWrapper;

public class RootRelativeRamlUrlResourceLoader implements ResourceLoaderCompatibilityWrapper {
	private IProgressMonitor monitor;
	private String rootRamlUrl;
	private AuthResourceFetcher authResourceFetcher;

	public RootRelativeRamlUrlResourceLoader(IProgressMonitor monitor, String rootRamlUrl) {
		this.monitor = monitor;
		this.rootRamlUrl = getRootUrl(rootRamlUrl);
		this.authResourceFetcher = new AuthResourceFetcher(CoreUtils.getLoginManager().retrieveActiveAuthUser());
	}

	private String getRootUrl(String rootRamlFileUrl) {
		List<String> urlSegments = Lists.newArrayList(rootRamlFileUrl.split("/"));
		if (urlSegments.isEmpty()) {
			return "";
		}
		urlSegments.remove(urlSegments.size() - 1);
		return StringUtils.join(urlSegments, "/");
	}

	@Override
	public InputStream fetchResource(String resourceLocation) {
		try {
			// This is plain concatenation, so the location needs its own leading slash, as in
			// "/types.raml". A malformed result yields null instead of an exception.
			URL url = new URL(rootRamlUrl + resourceLocation);
			return authResourceFetcher.fetch(url, monitor);
		} catch (MalformedURLException e) {
			return null;
		}
	}

}
