package org.mule.tooling.ui.contribution.apigateway.client;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.core.HttpHeaders;

/**
 * Holds one access token shared by all requests on a client: the request side fetches it when
 * missing, and the response side drops it after a 403.
 */
public abstract class OAuth2Filter implements ClientRequestFilter, ClientResponseFilter {

    private String accessToken;

    private ReadWriteLock accessTokenLock = new ReentrantReadWriteLock();

    protected OAuth2Filter(URI loginUrl) {
    }

    @Override
    public void filter(ClientRequestContext request) throws IOException {

        // Get lock and execute authenticate if access code is null
        try {
            // The write lock makes the null check and authenticate one step, so concurrent first
            // requests authenticate once while the others wait.
            this.accessTokenLock.writeLock().lock();
            if (this.accessToken == null) {
                this.accessToken = authenticate(request);
            }
        } finally {
            this.accessTokenLock.writeLock().unlock();
        }

        // Set auth headers in request
        this.accessTokenLock.readLock().lock();
        // The token is read once and stored on the request, so the response filter can tell which
        // token this request used.
        final String accessTokenInUse = this.accessToken;
        request.setProperty("accessTokenInUse", this.accessToken);
        this.accessTokenLock.readLock().unlock();
        // Keeps exactly one Authorization value on the request.
        if (request.getHeaders().containsKey(HttpHeaders.AUTHORIZATION)) {
            request.getHeaders().remove(HttpHeaders.AUTHORIZATION);
        }
        request.getHeaders().add(HttpHeaders.AUTHORIZATION, "Bearer " + accessTokenInUse);
    }

    @Override
    public void filter(ClientRequestContext requestContext, ClientResponseContext response) throws IOException {

        // A 403 response is taken to mean that the access token in use is either invalid/expired
        if (response.getStatus() == 403) {
            try {
                this.accessTokenLock.writeLock().lock();
                String accessTokenInUse = (String) requestContext.getProperty("accessTokenInUse");

                // Only set the access token null if the one being used in the request is the same stored in this
                // filter. This way we prevent reseting it when it's wrong only because the request was sent
                // before it was updated.
                if (accessTokenInUse != null && accessTokenInUse.equals(this.accessToken)) {
                    this.accessToken = null;
                }
            } finally {
                this.accessTokenLock.writeLock().unlock();
            }
        }
    }

    public abstract String authenticate(ClientRequestContext handler) throws UnauthorizedException, RestClientException;

    /**
     * Forces the next request to authenticate again.
     */
    public void reset() {
        this.accessTokenLock.writeLock().lock();
        try {
            this.accessToken = null;
        } finally {
            this.accessTokenLock.writeLock().unlock();
        }
    }
}
