/*
 * Manages platform sign-in state. It exchanges login codes for users, keeps the user list and the
 * active user in Eclipse secure storage, and answers whether a user's token is still valid.
 * Validity checks go over the network through PlatformAuthenticator and are memoized per user in a
 * Guava cache; a background job fills the cache at startup and a proxy change empties it.
 * Construction first moves legacy plain-preference entries into secure storage. Request failures
 * become failed IAuthResult values, while storage failures are only logged, so callers get empty
 * lists or null.
 */
package org.mule.tooling.core.auth;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jakarta.inject.Inject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.print.attribute.standard.Severity;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesWrapper;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IProxyConfigurationChangedListener;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.osgi.service.prefs.BackingStoreException;

public class LoginManager {

    private static final String GENERIC_MESSAGE = "Error while checking if your session is valid";
    /**
     * Built once, when the class is initialized, so it holds the platform URL that was active at
     * that moment.
     */
    private static final String URL_MESSAGE = "The url you are trying to hit doesn't exist, url: " + PlatformUrls.getActivePlatformUrl();
    private static final String SSL_CERT_MESSAGE = "There was a problem with the SSL handshake, please check your certificate installation.";
    private static final int DEFAULT_TOKEN_EXP_DAYS = 7;
    /**
     * Status code passed to logError for secure storage failures.
     */
    private static final int SECURE_STORAGE_ERROR_STATUS_CODE = 100;

    private final ConnectionManager connectionManager;

    //Cache of results from isTokenvalid() methods for every user. We use AuthResult to also fire a detailed exception for connection errors
    private LoadingCache<AuthUser, IAuthResult<Boolean>> tokenValidResultsCache =
            CacheBuilder.newBuilder()
                    .refreshAfterWrite(5, TimeUnit.MINUTES)
                    .build(VALID_TOKEN_LOADER);

    /**
     * The loader is static, so it is already set when each instance's cache initializer runs, even
     * though it is declared below the cache. A miss loads at once; an entry older than five
     * minutes is reloaded on its next read.
     */
    private static final CacheLoader<AuthUser, IAuthResult<Boolean>> VALID_TOKEN_LOADER =
            new CacheLoader<AuthUser, IAuthResult<Boolean>>() {

                @Override
                public IAuthResult<Boolean> load(AuthUser user) {
                    // Calls the manager that CoreUtils returns, not necessarily this instance.
                    // isTokenValid(AuthUser) also puts the result into that manager's cache.
                    return CoreUtils.getLoginManager().isTokenValid(user); //blocking method
                }
            };

    @Inject
    public LoginManager(ConnectionManager connectionManager, EventBus eventBus) {
        this.connectionManager = connectionManager;
        // Runs before the check job is scheduled, so users kept only in plain preferences are
        // already in secure storage when the job reads the list.
        migrateToSecureStorage();
        registerListener(eventBus);
        scheduleCheckTokens();
    }

    private void registerListener(EventBus eventBus) {
        // Clears every cached validity result when the proxy settings change, so the next query
        // checks the server again.
        eventBus.registerListener(CoreEventTypes.ON_PROXY_CONFIGURATION_CHANGED, (IProxyConfigurationChangedListener) () -> tokenValidResultsCache.invalidateAll());
    }

    /**
     * Exchanges the code for a user. An error answer or a failed connection becomes a failed result
     * instead of propagating.
     */
    public IAuthResult<AuthUser> login(String code) {
        PlatformAuthenticator platAuth = new PlatformAuthenticator(connectionManager, getTokenExpiration());
        IAuthResult<AuthUser> result;
        try {
            AuthUser user = platAuth.exchangeCodeForAuthorizationCode(code);
            result = (new AuthResult<>(user));
        } catch (WebApplicationException | ProcessingException exception) {
            // Only these two exception types become failed results; any other exception propagates
            // to the caller.
            result = getErrorResult(exception);
        }
        return result;
    }

    public void invalidateTokens(List<AuthUser> authUsers) {
        // Invalidates the tokens on the server first, then drops the cached results for just these
        // users.
        PlatformAuthenticator platformAuthenticator = new PlatformAuthenticator(connectionManager);
        platformAuthenticator.invalidate(authUsers);
        this.tokenValidResultsCache.invalidateAll(authUsers);
    }

    public int getTokenExpiration() {
        IEclipsePreferences preferences = getPreferences();
        int tokenExpiration = preferences.getInt(IAuthenticationConstants.EXPIRATION_TOKEN_TIME, -1);
        // -1 marks an unset value. With nothing stored, getInt returns -1 and this yields 7; a
        // stored 30 yields 30. An explicitly stored -1 also yields 7.
        return tokenExpiration == -1 ? DEFAULT_TOKEN_EXP_DAYS : tokenExpiration;
    }

    public synchronized List<AuthUser> retrieveAuthUsers() {
        try {
            ISecurePreferences preferences = getSecurePreferences();
            // The key doubles as the default value. Getting the key back, or null, means no list
            // is stored, and the method returns an empty mutable list.
            String authUsersList = preferences.get(IAuthenticationConstants.AUTHENTICATED_USERS, IAuthenticationConstants.AUTHENTICATED_USERS);
            if (authUsersList != null && !authUsersList.equals(IAuthenticationConstants.AUTHENTICATED_USERS)) {
                List<AuthUser> authUsers = deserialize(authUsersList);
                return authUsers;
            }
        } catch (StorageException e) {
            MuleCorePlugin.logError(SECURE_STORAGE_ERROR_STATUS_CODE, "Failed to retrieve the authenticated users from Secure Storage", e);
        }
        return new ArrayList<>();
    }

    public void saveTokenExpirationTime(int tokenExpiration) {
        try {
            IEclipsePreferences preferences = getPreferences();
            preferences.putInt(IAuthenticationConstants.EXPIRATION_TOKEN_TIME, tokenExpiration);
            preferences.flush();
        } catch (BackingStoreException e) {
            MuleCorePlugin.logError("Failed to save the active user to the configuration preference", e);
        }
    }

    public synchronized void saveAuthUsers(List<? extends AuthUser> authUsers) {
        String authUsersAsString = serialize(authUsers);
        ISecurePreferences securePreferences = getSecurePreferences();
        try {
            // Replaces the whole list with one encrypted entry. Failures are logged, not thrown.
            securePreferences.put(IAuthenticationConstants.AUTHENTICATED_USERS, authUsersAsString, true);
            securePreferences.flush();
        } catch (StorageException | IOException e) {
            MuleCorePlugin.logError(SECURE_STORAGE_ERROR_STATUS_CODE, "Failed to save authenticated users into the Secure Storage", e);
        }
    }

    /**
     * Checks the active user directly against the server; it neither reads nor writes the cache.
     */
    public IAuthResult<Boolean> isTokenValid() {
        PlatformAuthenticator platAuth = new PlatformAuthenticator(connectionManager);
        boolean tokenValid = false;
        IAuthResult<Boolean> result;

        try {
            AuthUser user = retrieveActiveAuthUser();
            tokenValid = platAuth.isValidToken(user);
            result = new AuthResult<>(tokenValid);
        } catch (WebApplicationException | ProcessingException exception) {
            result = getErrorResult(exception);
        }

        return result;
    }

    /**
     * Picks the message from the exception's cause only. An SSLHandshakeException cause gives the
     * certificate message, an UnknownHostException cause gives the URL message, and anything else
     * gives the generic one, including an exception with no cause. The exception itself is kept in
     * the status, so getResult rethrows it.
     */
    private <T> IAuthResult<T> getErrorResult(Throwable exception) {
        IStatus status;
        if (exception.getCause() instanceof SSLHandshakeException) {
            status = new Status(Severity.ERROR.getValue(), "org.mule.tooling.core", SSL_CERT_MESSAGE, exception);
        } else if (exception.getCause() instanceof UnknownHostException) {
            status = new Status(Severity.ERROR.getValue(), "org.mule.tooling.core", URL_MESSAGE, exception);
        } else {
            status = new Status(Severity.ERROR.getValue(), "org.mule.tooling.core", GENERIC_MESSAGE, exception);
        }

        return (new AuthResult<>(status));
    }

    /**
     * Returns the cached result, loading through VALID_TOKEN_LOADER on a miss, which blocks on the
     * network. With force set, the entry is dropped first, so the server is always asked. Guava
     * caches reject null keys, so user must not be null.
     */
    public IAuthResult<Boolean> isTokenValid(AuthUser user, boolean force) {
        if (force) {
            this.tokenValidResultsCache.invalidate(user);
        }
        return this.tokenValidResultsCache.getUnchecked(user);
    }

    /**
     * Blocking server check whose result goes into the cache, failed results included. A
     * connection error is therefore served from the cache until a refresh, an invalidation or a
     * forced check.
     */
    public IAuthResult<Boolean> isTokenValid(AuthUser user) {
        IAuthResult<Boolean> result;
        if (user != null) {
            PlatformAuthenticator platAuth = new PlatformAuthenticator(connectionManager);
            boolean tokenValid = false;
            try {
                tokenValid = platAuth.isValidToken(user);
                result = new AuthResult<>(tokenValid);
            } catch (WebApplicationException | ProcessingException exception) {
                result = getErrorResult(exception);
            }
            this.tokenValidResultsCache.put(user, result);
        } else {
            // A null user gets a failed result with the generic message, since this
            // NullPointerException has no cause. Nothing is cached.
            Throwable exception = new NullPointerException("null user").fillInStackTrace();
            result = getErrorResult(exception);
        }
        return result;

    }

    /**
     * Reads the active id, or an empty string when none is stored, and returns the first stored
     * user with that id. It returns null when no user matches or storage fails. For example,
     * active id u1 with stored users u1 and u2 returns the u1 entry.
     */
    public synchronized AuthUser retrieveActiveAuthUser() {
        try {
            ISecurePreferences preferences = getSecurePreferences();
            String defaultAuthUserName = preferences.get(IAuthenticationConstants.CURRENT_USER, "");
            List<AuthUser> authUsers = retrieveAuthUsers();
            for (AuthUser authUser : authUsers) {
                if (authUser.getUserId().equals(defaultAuthUserName)) {
                    return authUser;
                }
            }
        } catch (StorageException e) {
            MuleCorePlugin.logError(SECURE_STORAGE_ERROR_STATUS_CODE, "Failed to retrieve the current authenticated user from Secure Storage", e);
        }
        return null;
    }

    public synchronized void saveActiveAuthUser(AuthUser authUser) {
        ISecurePreferences preferences = getSecurePreferences();
        try {
            saveActiveAuthUser(authUser, preferences);
        } catch (IOException | StorageException e) {
            MuleCorePlugin.logError(SECURE_STORAGE_ERROR_STATUS_CODE, "Failed to save the active user into the Secure Storage", e);
        }
    }

    public synchronized void removeAllUsers() {
        // Reads the users before anything is removed, so the event carries the list as it was.
        AuthUser[] authUsers = retrieveAuthUsers().toArray(new AuthUser[retrieveAuthUsers().size()]);
        // No CurrentUserChangedEvent is fired here, and the validity cache is left unchanged.
        getEventBus().fireEvent(new DeleteUsersChangeEvent(authUsers));

        ISecurePreferences securePreferences = getSecurePreferences();
        // The token expiration setting lives in plain preferences and is kept.
        securePreferences.remove(IAuthenticationConstants.AUTHENTICATED_USERS);
        securePreferences.remove(IAuthenticationConstants.CURRENT_USER);
        securePreferences.remove(IAuthenticationConstants.CURRENT_TOKEN);
        try {
            securePreferences.flush();
        } catch (IOException e) {
            MuleCorePlugin.logError("Couldn't remove all the authenticated users", e);
        }
    }

    /**
     * True when any of the three auth keys is still in plain preferences. If the keys can't be
     * read, migration is skipped.
     */
    private boolean shouldMigrateToSecureStorage() {
        try {
            IEclipsePreferences preferences = getPreferences();
            List<String> keys = Arrays.asList(preferences.keys());
            return keys.contains(IAuthenticationConstants.AUTHENTICATED_USERS) ||
                    keys.contains(IAuthenticationConstants.CURRENT_USER) ||
                    keys.contains(IAuthenticationConstants.CURRENT_TOKEN);
        } catch (BackingStoreException e) {
            MuleCorePlugin.logWarning("Couldn't read authenticated users preferences to migrate them to Secure Storage", e);
            return false;
        }
    }

    private synchronized void migrateToSecureStorage() {
        if (!shouldMigrateToSecureStorage()) {
            return;
        }

        IEclipsePreferences preferences = getPreferences();
        String authUsers = preferences.get(IAuthenticationConstants.AUTHENTICATED_USERS, null);
        String currentUser = preferences.get(IAuthenticationConstants.CURRENT_USER, null);
        String currentToken = preferences.get(IAuthenticationConstants.CURRENT_TOKEN, null);

        ISecurePreferences securePreferences = getSecurePreferences();
        try {
            if (authUsers != null) {
                // The user list and the token are stored encrypted; the active id is stored in
                // clear, the same as in saveActiveAuthUser.
                securePreferences.put(IAuthenticationConstants.AUTHENTICATED_USERS, authUsers, true);
            }
            if (currentUser != null) {
                securePreferences.put(IAuthenticationConstants.CURRENT_USER, currentUser, false);
            }
            if (currentToken != null) {
                securePreferences.put(IAuthenticationConstants.CURRENT_TOKEN, currentToken, true);
            }
            // Reached only after every secure put succeeded; a StorageException skips these
            // removals.
            preferences.remove(IAuthenticationConstants.AUTHENTICATED_USERS);
            preferences.remove(IAuthenticationConstants.CURRENT_USER);
            preferences.remove(IAuthenticationConstants.CURRENT_TOKEN);

            // Flushes secure storage before plain preferences, so the plain entries leave disk
            // only after the secure copy is written. A failed secure flush jumps to the catch and
            // skips the plain flush.
            securePreferences.flush();
            preferences.flush();
        } catch (StorageException | IOException | BackingStoreException e) {
            MuleCorePlugin.logError("Failed to migrate authenticated users to Secure Storage", e);
        }
    }

    /**
     * Writes the new active id and token and merges the user into the stored list. It fires
     * CurrentUserChangedEvent only when the active id changes.
     */
    private void saveActiveAuthUser(AuthUser currentActiveUser, ISecurePreferences securePreferences) throws IOException, StorageException {
        String lastCurrentUser = null;
        try {
            // The previous id is used for change detection below. A failed read leaves it null,
            // which counts as no previous user.
            lastCurrentUser = securePreferences.get(IAuthenticationConstants.CURRENT_USER, null);
        } catch (StorageException e1) {
            //nothing to do
        }
        if (currentActiveUser != null) {
            securePreferences.put(IAuthenticationConstants.CURRENT_USER, currentActiveUser.getUserId(), false);
            securePreferences.put(IAuthenticationConstants.CURRENT_TOKEN, currentActiveUser.getToken(), true);
            List<AuthUser> authUsers = retrieveAuthUsers();
            // findUser returns the list's own element, so setting the token and base URL on it
            // updates the list saved below. A user id not yet stored is appended instead.
            Optional<AuthUser> anyUser = findUser(currentActiveUser, authUsers);
            if (anyUser.isPresent()) {
                AuthUser currentUser = anyUser.get();
                currentUser.setToken(currentActiveUser.getToken());
                currentUser.setBaseUrl(currentActiveUser.getBaseUrl());
            } else {
                authUsers.add(currentActiveUser);
            }
            saveAuthUsers(authUsers);
        } else {
            securePreferences.remove(IAuthenticationConstants.CURRENT_USER);
            securePreferences.remove(IAuthenticationConstants.CURRENT_TOKEN);
        }
        if (currentActiveUser != null) {
            // For example, previous u1 and new u2 fires the event, and so does a previous null.
            // Previous u1 and new u1 with a fresh token only updates the stored entry.
            if (!StringUtils.equals(currentActiveUser.getUserId(), lastCurrentUser)) {
                getEventBus().fireEvent(new CurrentUserChangedEvent(currentActiveUser));
            }
        } else if (lastCurrentUser != null) {
            getEventBus().fireEvent(new CurrentUserChangedEvent(currentActiveUser));
        }
        // Listeners are notified before this flush persists the id and token.
        securePreferences.flush();
    }

    /**
     * Overridable source of the bus for user events. By default it is the plugin's global bus, not
     * the one passed to the constructor.
     */
    protected EventBus getEventBus() {
        return MuleCorePlugin.getEventBus();
    }

    public Optional<AuthUser> findUser(AuthUser currentActiveUser, List<AuthUser> authUsers) {
        // Matches on user id only. A null currentActiveUser always gives an empty Optional. The
        // match is the list's own object.
        return authUsers.stream().filter(other -> currentActiveUser != null && other.getUserId().equals(currentActiveUser.getUserId())).findFirst();
    }

    public boolean noCredentials() {
        // Also true when an active id is stored but no stored user has that id.
        if (retrieveActiveAuthUser() == null)
            return true;
        else return false;
    }

    private String serialize(List<? extends AuthUser> authUsers) {
        Gson gson = new Gson();
        Type listOfAuthUsers = new TypeToken<List<AuthUser>>() {
        }.getType();
        List<? extends AuthUser> syncListOfAuthUsers = Collections.synchronizedList(authUsers);
        return gson.toJson(syncListOfAuthUsers, listOfAuthUsers);
    }

    private List<AuthUser> deserialize(String usersAsString) {
        Gson gson = new Gson();
        Type listOfAuthUsers = new TypeToken<List<? extends AuthUser>>() {
        }.getType();
        List<AuthUser> authUsers = gson.fromJson(usersAsString, listOfAuthUsers);
        return authUsers;
    }

    public static IEclipsePreferences getPreferences() {
        // Plain instance-scope node that holds the token expiration and, before migration, the
        // legacy auth keys.
        return InstanceScope.INSTANCE.getNode("org.mule.tooling.ui.authentication");
    }

    protected synchronized ISecurePreferences getSecurePreferences() {
        // Two nested nodes under the default secure storage root. Every secure read and write in
        // this class goes through this node.
        ISecurePreferences securePreferences = SecurePreferencesFactory.getDefault();
        ISecurePreferences studioNode = securePreferences.node("Anypoint Studio");
        return studioNode.node("Anypoint Platform");
    }

    public synchronized URI getSecureStorageFileLocation() {
        ISecurePreferences securePreferences = getSecurePreferences();
        // Reaches the storage file through the Equinox internal wrapper class, so it depends on
        // the default factory returning that type. It returns null if the URL can't become a URI.
        URL location = ((SecurePreferencesWrapper) securePreferences).getContainer().getLocation();
        try {
            return location.toURI();
        } catch (URISyntaxException e) {
            MuleCorePlugin.logError("Couldn't determine Secure Storage location", e);
        }
        return null;
    }

    private void scheduleCheckTokens() {
        // Scheduled once, from the constructor, which does not wait for it to finish.
        Job checkTokenJob = new Job("Checking stored tokens status") {
            @Override
            protected synchronized IStatus run(IProgressMonitor monitor) {
                // When secure storage is unavailable, the job reschedules itself for 250 ms later
                // and ends with OK.
                if (getSecurePreferences() == null) {
                    schedule(250);
                    return Status.OK_STATUS;
                }
                // Loads each stored user into the cache in parallel. Each miss runs the blocking
                // loader, after which isTokenValid(user, false) can answer from the cache.
                LoginManager.this.retrieveAuthUsers()
                        .parallelStream()
                        .forEach(tokenValidResultsCache::getUnchecked);
                return Status.OK_STATUS;
            }
        };
        // Marked as a system job, so it stays hidden from the user's progress views.
        checkTokenJob.setSystem(true);
        checkTokenJob.schedule();
    }
}
