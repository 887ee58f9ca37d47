/*
 * Streams the CSV results of a bulk query job to the runtime as pages of column-to-value maps. The
 * outer provider only checks for more data and delegates to an inner iterator that holds all
 * paging state. The first call fetches the first result page together with the job description,
 * whose column delimiter is needed to parse the CSV. Every later page is requested with the
 * locator header returned by the previous response, and the iterator always keeps one page fetched
 * ahead. An instance walks the job once and cannot be reset.
 */
package org.mule.extension.salesforce.internal.operation.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.QueryJobInfo;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.mapper.JSONObjectMapper;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.BulkApiUtil;
import org.mule.extension.salesforce.internal.service.util.CSVColumnDelimiter;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public class QueryJobPagingDelegate implements PagingProvider<ForceWSCConnection, Map<String, String>>
{
    /**
     * Response header carrying the locator of the following result page; it is read after every
     * results request.
     */
    public static final String SF_LOCATOR = "Sforce-Locator";
    private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(QueryJobPagingDelegate.class);

    /**
     * Created once per provider, so the paging position persists between getPage calls.
     */
    private QueryJobPagingDelegate.PageIterator pageIterator = new QueryJobPagingDelegate.PageIterator();

    private String queryJobId;
    private ReadTimeoutParams readTimeout;
    /**
     * Set by the first fetch. Its column delimiter parses every CSV page, so no page can be parsed
     * before that fetch.
     */
    private QueryJobInfo jobInfo;
    /**
     * Page size sent as the maxRecords query parameter on every results request.
     */
    private Integer maxRecordsPerPage;

    public QueryJobPagingDelegate(String queryJobId, Integer maxRecordsPerPage, ReadTimeoutParams readTimeout)
    {
        this.queryJobId = queryJobId;
        this.readTimeout = readTimeout;
        this.maxRecordsPerPage = maxRecordsPerPage;
    }

    @Override
    public List<Map<String, String>> getPage(ForceWSCConnection connection)
    {
        // hasNext itself triggers the first fetch, so the very first getPage call performs the
        // initial HTTP requests.
        if (!pageIterator.hasNext(connection))
        {
            return Collections.emptyList();
        }

        return pageIterator.next(connection);
    }

    @Override
    public Optional<Integer> getTotalResults(ForceWSCConnection connection)
    {
        // No total is computed, so the result count is reported as unknown.
        return Optional.empty();
    }

    @Override
    public void close(ForceWSCConnection connection)
    {
        // no op
    }

    /**
     * An inner, non-static class, so it reads the outer job id, page size, timeout and job info
     * directly.
     */
    public class PageIterator
    {
        public static final String SERVICES_DATA_V = "/services/data/v";
        public static final String JOBS_QUERY = "/jobs/query/";
        public static final String RESULTS = "/results";
	    	private boolean isFirst = true;
	    	private List<Map<String, String>> currentResults = new ArrayList<>();
	    	
	    	private String queryLocator;

        boolean hasNext(ForceWSCConnection connection)
        {
        		initialFetch(connection);
            // Stays true while a locator remains or the held page still has rows. After the last
            // page is handed out, the held list is emptied and the locator is null, which ends the
            // iteration.
            return queryLocator != null || !currentResults.isEmpty();
        }

	    /**
	     * Example with maxRecords 1000 and 2500 rows: the first fetch holds 1000 rows with locator
	     * A. The first call returns those rows and fetches 1000 more with locator B. The second
	     * call returns them and fetches 500 with no locator. The third call returns the 500 and
	     * leaves an empty list.
	     */
	    public List<Map<String, String>> next(ForceWSCConnection connection) {
	    		initialFetch(connection);
	        	
	        	// The page to return is captured before the lookahead replaces currentResults.
	        	List<Map<String, String>> results = currentResults;
	        	// The first response's locator is stored raw, so the literal text "null" is
	        	// treated here the same as no locator.
	        	if (queryLocator == null || queryLocator.equalsIgnoreCase("null")) {
				currentResults = new ArrayList<>();
	        	} else {
	    			// Built as
	    			// {base}/services/data/v{version}/jobs/query/{jobId}/results?locator={L}&maxRecords={n}.
	    			String endpoint = connection.getBaseUrl() + SERVICES_DATA_V + connection.getApiVersion() + JOBS_QUERY + queryJobId + RESULTS + "?locator="+queryLocator+"&maxRecords="+maxRecordsPerPage;
	    			logger.debug("Querying next page", () -> ConnectorLoggerImpl.quickMap("maxRecordsPerPage", QueryJobPagingDelegate.this.maxRecordsPerPage
	    			                                                                    , "locator", queryLocator
	    			                                                                    , "endpoint", endpoint
	    			                                                                    ));
	    			HttpResponse response = connection.send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(connection), null, readTimeout);
	    			String csvBody = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
	    			// Later locators are normalized when read: a missing header or the text "null"
	    			// becomes null, so hasNext turns false once the held page has been returned.
	    			queryLocator = Optional.ofNullable(response.getHeaderValue(SF_LOCATOR))
	    								.filter(Predicate.isEqual("null").negate())
	    								.orElse(null);
	
	    			// CSVColumnDelimiter.valueOf throws IllegalArgumentException if the delimiter
	    			// name reported by the job matches no constant.
	    			currentResults = BulkApiUtil.createMapFromCsv(csvBody, CSVColumnDelimiter.valueOf(jobInfo.getColumnDelimiter()));
	        	}
	    		return results;
	    	}
	
	    	/**
	    	 * Runs its body only once. Both hasNext and next call it, so either of them can be the
	    	 * first call.
	    	 */
	    	private void initialFetch(ForceWSCConnection connection) {
	        	if (isFirst) {
	        		// Requests the first result page without a locator. The job description is
	        		// fetched separately below because the CSV delimiter is a property of the job.
	        		String endpoint = connection.getBaseUrl() + SERVICES_DATA_V + connection.getApiVersion() + JOBS_QUERY + queryJobId + RESULTS + "?maxRecords="+maxRecordsPerPage;
	        		HttpResponse response = connection.send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(connection), null, readTimeout);
	        		String csvBody = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
	        		String jobInfoEndpoint = connection.getBaseUrl() + SERVICES_DATA_V + connection.getApiVersion() + JOBS_QUERY + queryJobId;
	        		String jobInfoResponse = IOUtils.toString(connection.send(jobInfoEndpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(connection), null, readTimeout).getEntity().getContent());
	        		JSONObject jsonObject = new JSONObject(jobInfoResponse);
	        		QueryJobPagingDelegate.this.jobInfo = JSONObjectMapper.mapJsonToObject(jsonObject.toString(), QueryJobInfo.class);
	        		currentResults = BulkApiUtil.createMapFromCsv(csvBody, CSVColumnDelimiter.valueOf(jobInfo.getColumnDelimiter()));
	        		// Stored as received, unlike later locators; next handles a literal "null"
	        		// value.
	        		queryLocator = response.getHeaderValue(SF_LOCATOR);
	
	        		// Cleared only after both requests and the parse succeed, so an exception
	        		// leaves the initial fetch to be retried on the next call.
	        		isFirst = false;
	
	        	}
	    	}
	
	    	public boolean isFirst() {
	    		return isFirst;
	    	}
	    	
	    	/**
	    	 * Builds fresh headers for each request, authorized with the connection's current
	    	 * session id as a bearer token.
	    	 */
	    	private Map<String, String> getDefaultHttpHeaders(ForceWSCConnection connection) {
	    		HashMap<String, String> headers = new HashMap<String, String>();
	    		headers.put("Content-Type", "application/json; charset=UTF-8");
	    		headers.put("Accept", "application/json");
	    		headers.put("Authorization", "Bearer " + connection.getSessionId());
	    		return headers;
	    	}
    }
}
