/*
 * Builds the three shared classifiers once and hands them out. Enterprise and community wrap their
 * singleton group-id classifiers in caches, and third-party caches a NotAnyClassifier over those
 * two caches.
 */
package org.mule.tooling.core.runtime.sources.internal;

import org.mule.tooling.core.runtime.sources.ClasspathEntryClassifier;

public class ClassifierFactory {
	

	private static final ClasspathEntryClassifier ENTERPRISE_CACHING_CLASSIFIER = new CachingClassifier(EnterpriseClassifier.getInstance());
	private static final ClasspathEntryClassifier COMMUNITY_CACHING_CLASSIFIER = new CachingClassifier(CommunityClassifier.getInstance());
	/**
	 * Static fields initialize in textual order, so this line must stay below the two fields it
	 * refers to or it would capture nulls.
	 */
	private static final ClasspathEntryClassifier THIRDPARTY_CACHING_CLASSIFIER = new CachingClassifier(new NotAnyClassifier(ENTERPRISE_CACHING_CLASSIFIER, COMMUNITY_CACHING_CLASSIFIER));

	
	public static ClasspathEntryClassifier getComunityClassifier() {
		return COMMUNITY_CACHING_CLASSIFIER;
	}

	public static ClasspathEntryClassifier getEnterpriseClassifier() {
		return ENTERPRISE_CACHING_CLASSIFIER;
	}

	public static ClasspathEntryClassifier getThirdpartyClassifier() {
		return THIRDPARTY_CACHING_CLASSIFIER;
	}

}
