package org.mule.alsp.testapi.params;

import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.alsp.testapi.strategies.ITestStrategy;

/**
 * Base class to parametrize {@link org.mule.alsp.testapi.base.ITestAPICallbacks} methods
 * used in callback for particular {@link org.mule.alsp.testapi.base.ITestAPI} instance.
 *
 */
public class TestParams {

	/**
	 * URI resolved to path of file, being a subject of validation
	 */
	private URI uri;

	/**
	 * Path of file with expected verification results
	 */
	private URI expectedResultURI;

	/**
	 * name of check. If non-empty then timing info will be grouped accordingly
	 */
	private String name;
	/**
	 * If true, expected verification data will be rewritten from actual results
	 * by corresponding tests.
	 */
	private boolean rewriteExpected;

	/**
	 * Strategy used to implement validation, assertion, timings verification
	 * processes
	 */
	private ITestStrategy<? extends TestParams> testStrategy;

	/**
	 *
	 * @return URI of file being subject of validation
	 */
	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 *
	 * @return URI of file with expected verification results
	 */
	public URI getExpectedResultURI() {
		return expectedResultURI;
	}

	public void setExpectedResultURI(URI expectedResultURI) {
		this.expectedResultURI = expectedResultURI;
	}

	/**
	 *
	 * @return test name, never null, empty string by default
	 */
	public String getName() {
		// A null name comes back as the empty string, so callers can compare or group by it
		// without a null check.
		return StringUtils.defaultString(name, "");
	}

	/**
	 *
	 * @param name assign {@link #name} value
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 *
	 * @return true if tests should rewrite expected test data with actual data
	 */
	public boolean isRewriteExpected() {
		return rewriteExpected;
	}

	public void setRewriteExpected(boolean rewriteExpected) {
		this.rewriteExpected = rewriteExpected;
	}

	/**
	 *
	 * @param <T> actual instantiated type (concrete specialization) of
	 *            {@link ITestStrategy}
	 * @return the test strategy associated with current params.
	 */
	@SuppressWarnings("unchecked")
	public <T extends TestParams> ITestStrategy<T> getTestStrategy() {
		// This cast is unchecked, so the caller picks T. A strategy built for another params type
		// fails only where it is used, with a ClassCastException. Returns null if no strategy was
		// set.
		return (ITestStrategy<T>) testStrategy;
	}

	/**
	 *
	 * @param testStrategy associate specified testStrategy with current strategy
	 *                     that will be used to perform strategy relevant logic
	 */
	public void setTestStrategy(ITestStrategy<? extends TestParams> testStrategy) {
		this.testStrategy = testStrategy;
	}

	/**
	 * Fills only the base fields. The factory methods below call it first and then set their
	 * subclass fields.
	 */
	protected void fillTestParams(URI uri, URI expectedResultURI, String testName, boolean rewriteExpected) {
		setUri(uri);
		setExpectedResultURI(expectedResultURI);
		setRewriteExpected(rewriteExpected);
		setName(testName);
	}

	/**
	 *
	 * @param uri
	 * @param errorsFileURI
	 * @param validationIssues
	 * @param testName
	 * @param rewriteExpected
	 * @return instance of {@link ValidationTestParams} configured by given values
	 */
	public static ValidationTestParams createValidationTestParams(URI uri,
		URI errorsFileURI, List<String> validationIssues, String testName, boolean rewriteExpected) {
		// errorsFileURI becomes the expected result URI, which holds the stored validation issues.
		ValidationTestParams params = new ValidationTestParams();
		params.fillTestParams(uri, errorsFileURI, testName, rewriteExpected);
		params.setValidationIssues(validationIssues);
		return params;
	}

	/**
	 *
	 * @param uri
	 * @param proposalsFileURI
	 * @param proposalItems
	 * @param testName
	 * @param rewriteExpected
	 * @return instance of {@link SuggestionTestParams} configured by given values
	 */
	public static SuggestionTestParams createSuggestionTestParams(URI uri, URI proposalsFileURI,
		List<String> proposalItems, String testName, boolean rewriteExpected) {
		SuggestionTestParams params = new SuggestionTestParams();
		// proposalsFileURI becomes the expected result URI.
		params.fillTestParams(uri, proposalsFileURI, testName, rewriteExpected);
		params.setProposalItems(proposalItems);
		return params;
	}

	/**
	 *
	 * @param uri
	 * @param jsonUri
	 * @param testName
	 * @param rewriteExpected
	 * @return instance of {@link StructureTestPrams} parametrized with given
	 *         values
	 */
	public static StructureTestPrams createStructureTestParams(URI uri, URI jsonUri, String testName,
		boolean rewriteExpected) {
		// jsonUri becomes the expected result URI. Structure params have no fields of their own.
		StructureTestPrams params = new StructureTestPrams();
		params.fillTestParams(uri, jsonUri, testName, rewriteExpected);
		return params;
	}
}
