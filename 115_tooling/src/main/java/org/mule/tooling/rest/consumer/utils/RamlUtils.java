/*
 * Reads details out of parsed RAML definitions, getting each definition through the shared
 * RamlCache so repeated calls reuse one parse. The base-URI helpers share one path: getRamlBaseUri
 * fetches the base URI and fills in {version}, then URL_PARSE_PATTERN splits it into protocol,
 * host, port and base path, with a fixed default for each missing part. The resource, schema and
 * action helpers return null or an empty list instead of throwing when the definition is absent or
 * invalid, or when it rejects the input.
 */
package org.mule.tooling.rest.consumer.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.rest.consumer.HttpConnector;
import org.mule.tooling.rest.consumer.utils.RamlCache.RamlParseResult;
import org.tellanor.editor.compatibility.model.ActionWrapper;
import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.model.ResourceWrapper;

public class RamlUtils {
	
	private static final String VERSION_REGEX = "\\{version}";
	private static final String URL_REGEX = "(?<protocol>http:\\/\\/|https:\\/\\/)?(?<host>[\\{\\}a-zA-Z0-9.\\-\\+]+):?(?<port>[0-9]*)(?<basePath>\\/?.*)";
	public static final String PATTERN_PROTOCOL = "protocol";
	public static final String PATTERN_HOST = "host";
	public static final String PATTERN_PORT = "port";
	public static final String PATTERN_BASE_PATH = "basePath";
	public final static Pattern URL_PARSE_PATTERN = Pattern.compile(URL_REGEX);
	private static final String DEFAULT_HTTP_PORT = "80";
	private static final String DEFAULT_HTTPS_PORT = "443";
	private static final String DEFAULT_HTTP_HOST = "0.0.0.0";
	private static final String DEFAULT_HTTP_BASE_PATH = "";

	public static RamlCache.RamlParseResult getRaml(String ramlLocationUri, IProgressMonitor monitor) {
		return RamlCache.getInstance().getRaml(ramlLocationUri, monitor);
	}

	public static RamlParseResult getRaml(String ramlLocationUri) {
		return RamlCache.getInstance().getRaml(ramlLocationUri);
	}

	public static Collection<String> getRamlResources(String ramlURI) {
		RamlCache.RamlParseResult raml = getRaml(ramlURI);
		return getRamlResources(raml);

	}

	/**
	 * A null or failed parse result yields an empty, immutable list.
	 */
	private static List<String> getRamlResources(RamlParseResult parseResult) {
		if (parseResult != null && parseResult.isValid()) {
			return parseResult.getRaml().flattenResourcePaths();
		}
		return Collections.emptyList();
	}

	public static ResourceWrapper getResource(String ramlUri, String selectedPath) {
		RamlParseResult parseResult = getRaml(ramlUri);
		if (parseResult != null && parseResult.isValid()) {
			return getResource(parseResult.getRaml(), selectedPath);
		}
		return null;
	}

	public static ResourceWrapper getResource(RamlWrapper raml, String selectedPath) {
		if (raml != null) {
			return raml.getResource(selectedPath);
		}
		return null;
	}

	/**
	 * A case-insensitive prefix check on the location itself, not on its base URI: "https:..." or
	 * "HTTPS:..." gives HTTPS, and anything else gives HTTP.
	 */
	public static String getHttpProtocol(String ramlUri) {
		return (ramlUri.toUpperCase().startsWith(HTTPS_PROTOCOL) ? HTTPS_PROTOCOL : HTTP_PROTOCOL);
	}

	public static ActionWrapper safelyGetAction(ResourceWrapper resource, String method) {
		try {
			return resource.getAction(method);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String findSchema(RamlWrapper ramlDefinition, String schemaDefinition) {
		if (StringUtils.isBlank(schemaDefinition)) {
			return null;
		}

		// Bare names such as "user-schema.json" are looked up among the global schemas. Anything
		// containing spaces, braces or other characters is taken as an inline schema and returned
		// unchanged.
		if (isSchemaIdentifier(schemaDefinition)) {
			return findGlobalSchema(ramlDefinition, schemaDefinition);
		} else {
			return schemaDefinition;
		}
	}

	public static String findExample(RamlWrapper ramlDefinition, String exampleDefinition) {
		if (StringUtils.isBlank(exampleDefinition)) {
			return null;
		}
		return exampleDefinition;
	}

	public static boolean isSchemaIdentifier(String schemaDefinition) {
		return schemaDefinition.matches("[a-z\\-_A-Z0-9\\.]*");
	}

	public static String findGlobalSchema(RamlWrapper ramlDefinition, String schemaName) {
		if (ramlDefinition == null) {
			return null;
		}
		Map<String, String> globalSchemas = ramlDefinition.getConsolidatedSchemas();

		// Null when no global schema has exactly this name.
		String schema = globalSchemas.get(schemaName);
		if (schema != null) {
			return schema;
		}
		return null;
	}

	/**
	 * Returns a Guava key-filtered view backed by the given map that keeps numeric codes below
	 * 400. For example, "200" and "302" stay, "404" and "500" go, and a non-numeric key such as
	 * "default" is logged and dropped.
	 */
	public static <V> Map<String, V> filterSuccessfulResponseEntries(Map<String, V> responses) {
		return Maps.filterKeys(responses, new Predicate<String>() {
			@Override
			public boolean apply(String statusCode) {
				try {
					Integer code = Integer.parseInt(statusCode);
					return code >= 400 ? false : true;
				} catch (NumberFormatException e) {
					HttpConnector.logWarning("Number format exception when trying to convert '" + statusCode + "' to integer. Interpreting status code as an error code");
					return false;
				}
			}
		});
	}

	/*
	 * Returns null when the resource rejects the given method name.
	 */
	public static ActionWrapper getActionFromMethodName(String value, ResourceWrapper resource) {
		try {
			return resource.getAction(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String getBaseUriHost(String ramlUri) {
		String baseUri = getRamlBaseUri(ramlUri);
		if (StringUtils.isNotBlank(baseUri)) {
			Matcher matcher = URL_PARSE_PATTERN.matcher(baseUri);
			if (matcher.matches()) {
				String host = matcher.group(PATTERN_HOST);
				if (StringUtils.isNotBlank(host)) {
					return host;
				}
			}
		}
		return DEFAULT_HTTP_HOST;
	}

	public static String getBaseUriPort(String ramlUri) {
		String baseUri = getRamlBaseUri(ramlUri);
		if (StringUtils.isNotBlank(baseUri)) {
			Matcher matcher = URL_PARSE_PATTERN.matcher(baseUri);
			if (matcher.matches()) {
				String port = matcher.group(PATTERN_PORT);
				if (StringUtils.isNotBlank(port)) {
					return port;
				}
				String protocol = matcher.group(PATTERN_PROTOCOL);
				if (StringUtils.isNotBlank(protocol) && protocol.toUpperCase().startsWith(HTTPS_PROTOCOL)) {
					return DEFAULT_HTTPS_PORT;
				}
			}
		}
		return DEFAULT_HTTP_PORT;
	}

	public static String getBaseUriBasePath(String ramlUri) {
		String baseUri = getRamlBaseUri(ramlUri);
		if (StringUtils.isNotBlank(baseUri)) {
			Matcher matcher = URL_PARSE_PATTERN.matcher(baseUri);
			if (matcher.matches()) {
				// The group keeps its leading slash, as in "/api". A blank group or a missing base
				// URI yields the empty string.
				String basePath = matcher.group(PATTERN_BASE_PATH);
				if (StringUtils.isNotBlank(basePath)) {
					return basePath;
				}
			}
		}
		return DEFAULT_HTTP_BASE_PATH;
	}

	public static String getBaseUriProtocol(String ramlUri) {
		String baseUri = getRamlBaseUri(ramlUri);
		if (StringUtils.isNotBlank(baseUri)) {
			// Only the scheme prefix decides, so a base URI with no scheme, such as "h:8080/x",
			// counts as HTTP.
			return baseUri.toUpperCase().startsWith(HTTPS_PROTOCOL) ? HTTPS_PROTOCOL : HTTP_PROTOCOL;
		}
		return HTTP_PROTOCOL;
	}

	public static final String HTTPS_PROTOCOL = "HTTPS";
	public static final String HTTP_PROTOCOL = "HTTP";

	/**
	 * A blank location gives null, and an invalid or missing parse result gives "". Otherwise the
	 * result is the base URI, which may itself be null or blank, so callers check it with
	 * isNotBlank.
	 */
	private static String getRamlBaseUri(String ramlLocationUri) {
		if (StringUtils.isBlank(ramlLocationUri)) {
			return null;
		}
		RamlParseResult parseResult = getRaml(ramlLocationUri);
		if (parseResult != null && parseResult.isValid()) {
			RamlWrapper raml = parseResult.getRaml();
			String baseUri = raml.getBaseUri();
			if (StringUtils.isNotBlank(baseUri)) {
				if (baseUri.contains("{version}") && raml.getVersion() != null) {
					return baseUri.replaceAll(VERSION_REGEX, Matcher.quoteReplacement(raml.getVersion()));
				}
			}
			return baseUri;
		}
		return "";

	}
}
