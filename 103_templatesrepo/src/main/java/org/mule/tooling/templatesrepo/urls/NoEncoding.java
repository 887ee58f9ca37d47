/*
 * IUrlEncoder that returns its input unchanged, so no characters are escaped.
 */
package org.mule.tooling.templatesrepo.urls;

public class NoEncoding implements IUrlEncoder {

	@Override
	public String encode(String url) {
		return url;
	}
}
