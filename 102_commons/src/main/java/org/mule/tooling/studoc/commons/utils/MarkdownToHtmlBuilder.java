package org.mule.tooling.studoc.commons.utils;

import com.github.rjeschke.txtmark.Processor;

/**
 * Class that builds the HTML section of documentation in a Flow basis.
 */
public class MarkdownToHtmlBuilder {

	private static MarkdownToHtmlBuilder instance;

	/**
	 * This method returns the instance of MarkdownToHtmlBuilder class.
	 * @return MarkdownToHtmlBuilder instance
	 */
	public static synchronized MarkdownToHtmlBuilder getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one instance.
		if (instance == null)
			instance = new MarkdownToHtmlBuilder();
		return instance;
	}

	/**
	 * Empty Constructor of the MarkdownToHtmlBuilder class
	 */
	private MarkdownToHtmlBuilder() {
	}

	/**
	 * Translate a given Markdown page to a string containing the HTML version of the page.
	 * @param sourceMarkDown Markdown page to be transformed to HTML format
	 * @return HTML formatted string
	 */
	public String convertMarkDownToHtml(String sourceMarkDown) {
		// A null input returns this empty string.
		String sourceHtml = new String();

		if(sourceMarkDown != null){
			sourceHtml = Processor.process(sourceMarkDown);
			// Only bare "<pre>" tags gain the prettyprint class. A "<pre" with attributes is left
			// unchanged.
			sourceHtml = sourceHtml.replaceAll("<pre>", "<pre class=\"prettyprint\">");
		}
		
		return sourceHtml;
	}
}
