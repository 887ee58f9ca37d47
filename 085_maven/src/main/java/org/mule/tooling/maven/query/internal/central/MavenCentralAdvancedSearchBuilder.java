/*
 * Turns a colon-separated search term into a Maven Central coordinate query. A term with no colon,
 * or with characters other than letters, digits, underscore, dash, dot and colon, yields a
 * NoOpQuery. Otherwise the parts become group, artifact and version, depending on how many there
 * are and whether the last one looks like a version.
 */
package org.mule.tooling.maven.query.internal.central;

import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryBuilder;
import org.mule.tooling.maven.query.internal.NoOpQuery;

public class MavenCentralAdvancedSearchBuilder implements MavenQueryBuilder {

	private static final String VALID_SEPARATORS = "_\\-\\.:";
	private static final String UPPERCASE_CHARS = "A-Z";
	private static final String LOWERCASE_CHARS = "a-z";
	private static final String NUMBERS = "0-9";
	/**
	 * String.matches requires the whole term to consist of one or more of these characters.
	 */
	private static final String GAV_VALID_CHARACTERS_REGEX = "[" + NUMBERS + LOWERCASE_CHARS + UPPERCASE_CHARS + VALID_SEPARATORS + "]+";

	private String searchTerm;

	@Override
	public MavenQueryBuilder setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
		return this;
	}

	@Override
	public MavenQuery build() {
		// A NullPointerException is thrown here if build runs before setSearchTerm.
		int gavSeparatorIndex = searchTerm.indexOf(":");
		MavenQuery query = null;
		if (gavSeparatorIndex != -1 && isHealthyInput(searchTerm)) {
			query = doBuild();
		} else {
			query = new NoOpQuery();
		}
		return query;
	}

	private boolean isHealthyInput(String searchTerm) {
		return searchTerm.matches(GAV_VALID_CHARACTERS_REGEX);
	}

	private MavenQuery doBuild() {
		MavenCentralAdvancedSearchQuery query = new MavenCentralAdvancedSearchQuery();
		String[] split = searchTerm.split(":");
		int length = split.length;
		// "mule-core:3.5.0" gives an artifactId and a version, while "org.mule:mule-core" gives a
		// groupId and an artifactId.
		if (length == 2 && isVersionLike(split[1])) {
			query.setArtifactId(split[0]);
			query.setVersion(split[1]);
		} else if (length == 2 && !isVersionLike(split[1])) {
			query.setGroupId(split[0]);
			query.setArtifactId(split[1]);
		} else if (length == 3) {
			if (isVersionLike(split[2])) {
				query.setGroupId(split[0]);
				query.setArtifactId(split[1]);
				query.setVersion(split[2]);
			}
		}
		return query;
	}

	private boolean isVersionLike(String string) {
		boolean isLatest = "LATEST".equals(string);
		boolean isRelease = "RELEASE".equals(string);
		// "3.x" and "1-SNAPSHOT" both count as versions, because only the leading characters must
		// be digits.
		boolean startsWithNumber = string.matches("[0-9]+.*");
		if (isLatest || isRelease || startsWithNumber) {
			return true;
		}
		return false;
	}

}
