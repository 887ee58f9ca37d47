/*
 * Wraps a DefaultReleaseNotesProvider and returns copies of its release notes, in which every
 * "@fixedJirasQuery@" placeholder in the content is replaced by a URL-encoded issue query. The
 * query's cutoff date is taken from the update plugin's bundle version qualifier.
 */
package org.mule.tooling.update;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.mule.tooling.update.whatsnew.DefaultReleaseNotesItem;
import org.mule.tooling.update.whatsnew.DefaultReleaseNotesProvider;
import org.mule.tooling.update.whatsnew.ReleaseNotesItem;
import org.mule.tooling.update.whatsnew.ReleaseNotesProvider;
import org.osgi.framework.Version;

public class NightlyBuildDecorator implements ReleaseNotesProvider {

	private DefaultReleaseNotesProvider defaultReleaseNotesProvider;

	public NightlyBuildDecorator(
			DefaultReleaseNotesProvider defaultReleaseNotesProvider) {
		this.defaultReleaseNotesProvider = defaultReleaseNotesProvider;
	}

	public List<ReleaseNotesItem> getReleaseNotes(Version from, Version to) {
		List<ReleaseNotesItem> releaseNotes = defaultReleaseNotesProvider
				.getReleaseNotes(from, to);

		ArrayList<ReleaseNotesItem> fixedNotes = new ArrayList<ReleaseNotesItem>(
				releaseNotes.size());
		for (ReleaseNotesItem item : releaseNotes) {
			// The query is rebuilt for each item. URL encoding turns any $ or \ into percent
			// escapes, so replaceAll's replacement syntax finds nothing to interpret.
			String replacedContent = item.getContent().replaceAll(
					"@fixedJirasQuery@", getFixedJirasQuery());

			// Only the content changes; every other field is copied through the builder unchanged.
			DefaultReleaseNotesItem releaseNoteItem = new DefaultReleaseNotesItem.ReleaseNotesItemBuilder()
					.withContent(replacedContent)
					.withHtmlPath(item.getHtmlPath())
					.withImageUrl(item.getImageUrl())
					.withOptInAction(item.getOptInAction())
					.withReleaseName(item.getReleaseName())
					.withVersion(item.getVersion()).withUrl(item.getUrl())
					.build();

			fixedNotes.add(releaseNoteItem);
		}
		return fixedNotes;
	}

	/**
	 * A qualifier of the form yyyyMMdd followed by more characters becomes yyyy/MM/dd, so it must
	 * start with eight date digits. The literal "qualifier", an unexpanded build qualifier, falls
	 * back to today's date.
	 */
	private String getFixedJirasQuery() {
		String qualifier = MuleUpdatePlugin.getDefault().getBundle().getVersion().getQualifier();
		String toDate;
		if (!"qualifier".equals(qualifier)) {
			toDate = qualifier.substring(0, 4) + "/"
					+ qualifier.substring(4, 6) + "/"
					+ qualifier.substring(6, 8);
		} else {
			toDate = DateFormatUtils.format(new Date(), "yyyy/MM/dd");
		}
		String query = MessageFormat.format("project = \"Mule Studio\" and status changed BEFORE \"{0}\" and status in (\"Pending for QA\", Closed)", toDate);
		try {
			// UTF-8 is always supported by the JVM, so the unencoded fallback is not expected to
			// be reached.
			return URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return query;
		}
	}

}
