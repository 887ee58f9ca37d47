/*
 * Builds a search URL as base URL plus token fragment plus search fragment, each part an empty
 * string until its adder is called. Each adder returns the builder, so calls can be chained. Call
 * order matters: the encoder used for the search term is the one in place when addSearchTerm runs.
 */
package org.mule.tooling.templatesrepo.urls;

public class SearchInLibraryUrlBuilder {
	
	private static final String URL_SEPARATOR = "/";
	private static final String HASHBANG = "#!";
	
	private String baseUrl = "";
	private String searchTerm = "";
	private String tokenUrl = "";
	private IUrlEncoder encoder = new NoEncoding();

	public SearchInLibraryUrlBuilder addBuildUrl(final String baseUrl) {
		this.baseUrl = baseUrl;
		if (!baseUrl.contains(HASHBANG)) {
			// Adds the hash-bang route only when it is missing. For example, "abc" becomes
			// "abc/#!/" and "abc/" also becomes "abc/#!/". A base that already contains "#!" is
			// kept as is. A null base throws NullPointerException.
			this.baseUrl += baseUrl.endsWith(URL_SEPARATOR) ? "#!" + URL_SEPARATOR : URL_SEPARATOR + "#!" + URL_SEPARATOR;
		}
		return this;
	}

	public SearchInLibraryUrlBuilder addAccessToken(final String accessToken) {
		if (accessToken != null) {
			// A non-null token also switches the encoder to UrlEncoder, which affects only search
			// terms added after this call.
			this.encoder = new UrlEncoder();
			this.tokenUrl = "access_token=" + accessToken + "&token_type=bearer" + "&state=";
		}
		return this;
	}

	public SearchInLibraryUrlBuilder addSearchTerm(final String searchTerm) {
		if (searchTerm != null) {
			final StringBuilder searchTermBuilder = new StringBuilder().append("?").append("searchTerm=").append(searchTerm);
			// Only the "?searchTerm=" fragment goes through the encoder. The base and token parts
			// are appended unencoded.
			this.searchTerm = this.encoder.encode(searchTermBuilder.toString());
		}
		return this;
	}

	/**
	 * For example, with token T and term x the result is
	 * "abc/#!/access_token=T&token_type=bearer&state=" followed by the encoded "?searchTerm=x".
	 */
	public String build() {
		final StringBuilder builder = new StringBuilder();
		builder.append(this.baseUrl);
		builder.append(this.tokenUrl);
		builder.append(this.searchTerm);
		return builder.toString();
	}

}
