/*
 * Fetches an organization's groups, categories and custom fields from a remote service with HTTP
 * GET, authorized by the user's bearer token, and decodes the JSON array replies into the nested
 * DTO lists with Gson. Each public getter builds a path under the organization. execute then makes
 * a client for the base URL, sends the request, turns 403 and other non-200 codes into exceptions
 * and parses the body. The base URL is fixed when the instance is created.
 */
package org.mule.tooling.maven.exchange.service;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import jakarta.inject.Inject;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.maven.exchange.service.error.ExchangeUnauthorizedException;

public class ExchangeClient {

    private Gson gson = new Gson();
    private final ConnectionManager connectionManager;
    /**
     * Base URL that every request path is appended to. It is not reassigned after construction.
     */
    private String activeExchangeXAPIURL;

    public static ExchangeClient getExchangeClient() {
        return (ExchangeClient) EclipseContextHelper.createFromStudioContext(ExchangeClient.class);
    }

    /**
     * Reads the active URL once, so a later change of that URL does not reach an existing
     * instance.
     */
    @Inject
    public ExchangeClient(ConnectionManager connectionManager) {
        this(connectionManager, PlatformUrls.getActiveExchangeXAPIUrl());
    }

    public ExchangeClient(ConnectionManager connectionManager, String platformActiveUrl) {
        this.connectionManager = connectionManager;
        this.activeExchangeXAPIURL = platformActiveUrl;
    }

    /**
     * Given a URI, the connection manager builds the client for that address; without one, a plain
     * Jersey client is made. Both get 5000 ms connect and read timeouts, after which the request
     * fails instead of waiting.
     */
    private Client getClient(Optional<URI> uri) {
        Client restClient = uri.isPresent()
                ? connectionManager.createJerseyClientForUri(uri.get())
                : ClientBuilder.newClient();
        restClient.property("jersey.config.client.connectTimeout", 5000);
        restClient.property("jersey.config.client.readTimeout", 5000);

        return restClient;
    }

    /**
     * Returns the groupId of the first group, or null when getGroupIDs reports no groups.
     */
    public String getGroupID(AuthUser activeUser, String organizationId) {
        List<ExchangeDTO> groupIDs = getGroupIDs(activeUser, organizationId);
        if (groupIDs != null) {
            return groupIDs.get(0).getGroupId();
        }
        return null;
    }

    /**
     * For organizationId abc the path is /organizations/abc/groups, and the id is inserted as
     * given. Unlike categories and fields, an empty reply gives null here rather than an empty
     * list.
     */
    public List<ExchangeDTO> getGroupIDs(AuthUser activeUser, String organizationId) {
        String groupIdPath = "/organizations/" + organizationId + "/groups";
        // The anonymous subclass keeps the generic List<ExchangeDTO> argument at run time, so Gson
        // builds ExchangeDTO elements rather than generic maps.
        Type listType = new TypeToken<List<ExchangeDTO>>() {
        }.getType();

        @SuppressWarnings("unchecked")
        List<ExchangeDTO> result = (List<ExchangeDTO>) execute(groupIdPath, activeUser, listType);
        if (!result.isEmpty()) {
            return result;
        }
        return null;
    }

    public List<ExchangeCategoryDTO> getCategories(AuthUser activeUser, String organizationId) {
        String groupIdPath = "/organizations/" + organizationId + "/categories";
        Type listType = new TypeToken<List<ExchangeCategoryDTO>>() {
        }.getType();

        @SuppressWarnings("unchecked")
        List<ExchangeCategoryDTO> result = (List<ExchangeCategoryDTO>) execute(groupIdPath, activeUser, listType);
        // An empty reply becomes a new empty list, so callers can iterate without a null check.
        if (!result.isEmpty()) {
            return result;
        }
        return new ArrayList<>();
    }

    public List<ExchangeCustomFieldDTO> getCustomFields(AuthUser activeUser, String organizationId) {
        String groupIdPath = "/organizations/" + organizationId + "/fields";
        Type listType = new TypeToken<List<ExchangeCustomFieldDTO>>() {
        }.getType();

        @SuppressWarnings("unchecked")
        List<ExchangeCustomFieldDTO> result = (List<ExchangeCustomFieldDTO>) execute(groupIdPath, activeUser, listType);
        if (!result.isEmpty()) {
            return result;
        }
        return new ArrayList<>();
    }

    private List<?> execute(String url, AuthUser user, Type resourceType) {
        // A plain client is made first so that a malformed base URL, which is only logged, still
        // leaves a client to use.
        Client client = getClient(Optional.empty());

        try {
            client = getClient(Optional.of(new URI(activeExchangeXAPIURL)));
        } catch (URISyntaxException e) {
            MuleCorePlugin.logError("Exchange service URL is not valid. Please check your configuration", e);
        }

        // Blocking GET that sends the token as a Bearer Authorization header on every call.
        Response response = client.target(activeExchangeXAPIURL)
                .path(url)
                .request()
                .header("Authorization", "Bearer " + user.getToken())
                .get();

        // A 403 gets its own exception type, so callers can tell a permission failure from other
        // errors. Every other status except 200 becomes a RuntimeException that names the path and
        // the code.
        if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode()) {
            throw new ExchangeUnauthorizedException(response.getStatus());
        }
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new RuntimeException("Failed request " + url + " with status code " + response.getStatus());
        }
        // The body is read as a string and parsed into the type passed in, which each caller casts
        // back to its list type.
        return gson.fromJson(response.readEntity(String.class), resourceType);
    }

    public static class ExchangeDTO {

        /**
         * Gson fills these fields from JSON keys with the same names, such as groupId.
         */
        private String groupId;

        public ExchangeDTO(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class ExchangeCategoryDTO {

        private String tagKey;
        private String displayName;
        private List<String> acceptedValues;
        private List<String> assetTypeRestrictions;

        public ExchangeCategoryDTO(String tagKey, String displayName, List<String> acceptedValues, List<String> assetTypeRestrictions) {
            this.tagKey = tagKey;
            this.displayName = displayName;
            this.acceptedValues = acceptedValues;
            this.assetTypeRestrictions = assetTypeRestrictions;
        }

        public String getTagKey() {
            return tagKey;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getAcceptedValues() {
            return acceptedValues;
        }

        public List<String> getAssetTypeRestrictions() {
            return assetTypeRestrictions;
        }
    }

    public static class ExchangeCustomFieldDTO {

        private String tagKey;
        private String displayName;
        private String dataType;
        private List<String> acceptedValues;
        private List<String> assetTypeRestrictions;

        public ExchangeCustomFieldDTO(String tagKey, String displayName, String dataType, List<String> acceptedValues, List<String> assetTypeRestrictions) {
            this.tagKey = tagKey;
            this.displayName = displayName;
            this.dataType = dataType;
            this.acceptedValues = acceptedValues;
            this.assetTypeRestrictions = assetTypeRestrictions;
        }

        public String getTagKey() {
            return tagKey;
        }

        public String getDisplayName() {
            return displayName;
        }


        public List<String> getAcceptedValues() {
            return acceptedValues;
        }

        public List<String> getAssetTypeRestrictions() {
            return assetTypeRestrictions;
        }

        public String getDataType() {
            return dataType;
        }

        /**
         * An empty restriction list accepts every asset type; otherwise only listed types pass.
         * For example, restrictions [a] accept a and reject b.
         */
        public boolean acceptsAssetType(String assetType) {
            if (!assetTypeRestrictions.isEmpty() && !assetTypeRestrictions.contains(assetType)) {
                return false;
            } else {
                return true;
            }
        }
    }

}
