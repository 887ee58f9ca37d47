/*
 * Queries the active Exchange API for an organization's groups and returns the group id of the
 * first entry, or null when the list is empty. The constructor sets up one Jersey client with
 * connect and read timeouts. getGroupId builds the path and passes it to execute, which sends a
 * GET with a bearer token. execute turns a 403 into ExchangeUnauthorizedException and any other
 * non-200 status into a RuntimeException. Otherwise it parses the JSON body into ExchangeDTO
 * objects with Gson.
 */
package org.mule.tooling.maven.ui.service;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.maven.ui.service.error.ExchangeUnauthorizedException;
import org.mule.tooling.core.auth.AuthUser;

public class ExchangeClient {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    private Client restClient;
    private Gson gson = new Gson();

    public ExchangeClient() {
        restClient = Client.create();
        restClient.setConnectTimeout(DEFAULT_TIMEOUT);
        restClient.setReadTimeout(DEFAULT_TIMEOUT);
    }

    public String getGroupId(String organizationId, AuthUser activeUser) {

        String groupIdPath = "/organizations/" + organizationId + "/groups";

        final List<ExchangeDTO> result = execute(groupIdPath, activeUser);

        // The first returned entry is taken as the organization's group id.
        if (!result.isEmpty() && result.size() > 0) {
            return result.get(0).getGroupId();
        } else {
            return null;
        }
    }


    private List<ExchangeDTO> execute(String url, AuthUser user) {
        ClientResponse response = restClient.resource(PlatformUrls.getActiveExchangeXAPIUrl())
                .path(url)
                .header("Authorization", "Bearer " + user.getToken())
                .get(ClientResponse.class);
       if(response.getStatus() == 403)
       {
           throw new ExchangeUnauthorizedException(response.getStatus());
       }
       else if (response.getStatus() != 200) {
            throw new RuntimeException("Failed request " + url + " with status code " + response.getStatus());
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ExchangeDTO objects rather than untyped maps.
        Type listType = new TypeToken<List<ExchangeDTO>>() {}.getType();
        return gson.fromJson(response.getEntity(String.class), listType);
    }


    /**
     * Only groupId is read, and Gson fills it from the JSON field with the same name.
     */
    private class ExchangeDTO {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }


}
