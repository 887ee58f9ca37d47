/*
 * Talks to the Anypoint accounts service over a Jersey client. It swaps an OAuth authorization
 * code for a persistent token and a user profile, lists organizations and environments, checks
 * whether a stored token still works and deletes tokens. The base URL and the client are fixed in
 * the constructor, from the active platform URL or, failing that, a stored preference, and every
 * request path is joined onto that base. Responses are parsed with Gson; a failed code exchange
 * throws UnauthorizedException, while the lookup methods return empty lists or false.
 */
package org.mule.tooling.core.auth;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.CoreUtils;

public class PlatformAuthenticator {

  /**
   * Both timeouts are in milliseconds, as Jersey's client properties expect, so reads and connects
   * give up after ten seconds.
   */
  private final static int readTimeout = 10000;
  private final static int connectTimeout = 10000;
  private String anypointLoginUrl = "";

  private static final String AUTH_RESOURCE = "/oauth2/token";
  private static final String ANYPOINT_ME = "/api/profile";
  private static final String ANYPOINT_ACCESS_TOKENS = "/api/access_tokens/";

  private static final int HTTP_STATUS_SUCCESS = 200;
  private static final int HTTP_STATUS_TOO_MANY_REQUESTS = 429;

  /**
   * Read once when the class loads; when true, isValidToken retries on rate limiting instead of
   * giving up at the first refusal.
   */
  private static final boolean TESTING_CONTEXT = Boolean.valueOf(System.getProperty("studio.testingMode", "false"));
  private Client restClient;
  private Gson gson;
  /**
   * Lifetime in days that is asked for when requesting the persistent token.
   */
  private int tokenExpiration;

  public PlatformAuthenticator(ConnectionManager connectionManager) {
    this(connectionManager, -1);
  }

  /**
   * initUrl must set the login URL before the client is created, because the client is built for
   * that URI.
   */
  public PlatformAuthenticator(ConnectionManager connectionManager, int tokenExp) {
    this.tokenExpiration = tokenExp;
    this.gson = new Gson();
    initUrl(PlatformUrls.getActivePlatformUrl());
    this.restClient = connectionManager.createJerseyClientForUri(URI.create(this.anypointLoginUrl));
    this.restClient.property("jersey.config.client.readTimeout", readTimeout);
    this.restClient.property("jersey.config.client.connectTimeout", connectTimeout);
  }

  private void initUrl(String overrideUrl) {
    if (overrideUrl != null) {
      // A platform URL gets accounts/ appended, so requests go under its accounts path. Without
      // one, the stored DEFAULT_LOGIN_URL preference is used, or an empty string if that is unset.
      this.anypointLoginUrl = overrideUrl + "accounts/";
    } else {
      this.anypointLoginUrl = LoginManager.getPreferences().get("DEFAULT_LOGIN_URL", "");
    }
  }

  public AuthUser exchangeCodeForAuthorizationCode(String code) {
    // Uses the Studio client credentials and redirect URL from PlatformUrls; the overload below
    // takes them as arguments.
    return exchangeCodeForAuthorizationCode(code, PlatformUrls.getStudioClientId(), PlatformUrls.getStudioClientSecret(), PlatformUrls.getRedirectCsUrl());
  }

  protected AuthUser exchangeCodeForAuthorizationCode(String code, String clientId, String clientSecret, String redirectUri) {

    final String path = "oauth2/token";
    Form formData = new Form();
    formData.param("grant_type", "authorization_code");
    formData.param("redirect_uri", redirectUri);
    formData.param("client_id", clientId);
    formData.param("client_secret", clientSecret);
    formData.param("code", code);

    Response clientResponse = restClient.target(this.anypointLoginUrl).path(path).request()
        .post(Entity.entity(formData, MediaType.APPLICATION_FORM_URLENCODED_TYPE));

    // Only a 200 continues. The short-lived token first fetches the profile and is then traded for
    // a persistent token, so the resulting AuthUser carries the persistent token together with the
    // profile fields.
    if (Status.OK.equals(clientResponse.getStatusInfo().toEnum())) {
      Authentication exchangeCodeResponse = gson.fromJson(clientResponse.readEntity(String.class), Authentication.class);
      User currentUser = getCurrentUser(exchangeCodeResponse);
      exchangeCodeResponse = longAuthToken(exchangeCodeResponse);
      return authUserFromAuthentication(exchangeCodeResponse, currentUser);
    }

    // Any other status throws, passing the response body along.
    throw new UnauthorizedException("Could not retrieve persistent token", clientResponse.readEntity(String.class));
  }


  private Authentication longAuthToken(Authentication auth) {

    final Form longTermTokenData = createLongTermToken(auth);
    // Any status other than 200 throws; the parsed Authentication replaces the short-lived one
    // entirely.
    Response response = restClient.target(this.anypointLoginUrl).path(AUTH_RESOURCE).request().post(Entity.form(longTermTokenData));
    if (response.getStatus() != HTTP_STATUS_SUCCESS) {
      throw new UnauthorizedException("Could not retrieve persistent token", response.readEntity(String.class));
    }
    Authentication resultAuth = gson.fromJson(response.readEntity(String.class), Authentication.class);
    return resultAuth;
  }

  private Form createLongTermToken(Authentication auth) {
    final Form data = new Form();
    data.param("grant_type", "urn:ietf:params:oauth:grant-type:persistent_token");
    data.param("token", auth.getAccessToken());
    data.param("client_id", PlatformUrls.getStudioClientId());
    data.param("client_secret", PlatformUrls.getStudioClientSecret());
    // maxAge is sent in seconds: a tokenExpiration of 30 days becomes 2592000.
    data.param("maxAge", Long.toString(TimeUnit.SECONDS.convert(this.tokenExpiration, TimeUnit.DAYS)));
    return data;
  }

  protected AuthUser authUserFromAuthentication(Authentication auth, User user) {
    AuthUser authUser = new AuthUser();
    authUser.setToken(auth.getAccessToken());
    authUser.setUserId(user.getUsername());
    authUser.setEmail(user.getEmail());
    authUser.setId(user.getId());
    // The base URL stored is the active platform URL as read at this moment.
    authUser.setBaseUrl(PlatformUrls.getActivePlatformUrl());
    authUser.setOrganization(user.getOrganization());
    return authUser;
  }

  public List<Environment> getEnvironments() {

    List<Environment> environmentList = new ArrayList<>();
    // The token comes from the login manager's active user, not from an argument; with no user or
    // an empty token, no request is made.
    AuthUser activeAuthUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
    if (activeAuthUser == null || activeAuthUser.getToken().length() == 0) {
      return environmentList;
    }

    Response response = this.restClient.target(this.anypointLoginUrl).path(ANYPOINT_ME).request()
        .header("Authorization", "Bearer " + activeAuthUser.getToken()).get();
    Type listType = new TypeToken<List<Environment>>() {
    }.getType();

    // A non-200 status yields the empty list rather than an error.
    if (response.getStatus() == HTTP_STATUS_SUCCESS) {
      environmentList = parseResponseToEnvironments(response, listType);
    }

    return environmentList;
  }

  public List<Organization> getOrganizations(AuthUser activeAuthUser) {

    List<Organization> organizationList = new ArrayList<>();
    if (activeAuthUser == null || activeAuthUser.getToken().length() == 0) {
      return organizationList;
    }

    // Organizations come from api/me rather than the profile endpoint, and are read from
    // user.memberOfOrganizations.
    Response response = this.restClient.target(this.anypointLoginUrl).path("api/me").request()
        .header("Authorization", "Bearer " + activeAuthUser.getToken()).get();
    Type listType = new TypeToken<List<Organization>>() {
    }.getType();

    if (response.getStatus() == HTTP_STATUS_SUCCESS) {
      organizationList = parseResponseToOrganizations(response, listType);
    }

    return organizationList;
  }


  private List<Organization> parseResponseToOrganizations(Response response, Type listType) {

    String jsonToParse = response.readEntity(String.class);
    JsonElement jsonObject = gson.fromJson(jsonToParse, JsonElement.class);
    // Expects a JSON object with a user object that holds a memberOfOrganizations array; Gson maps
    // each entry to an Organization.
    return gson.fromJson(jsonObject.getAsJsonObject().getAsJsonObject("user").getAsJsonArray("memberOfOrganizations"), listType);
  }

  private List<Environment> parseResponseToEnvironments(Response response, Type listType) {

    String jsonToParse = response.readEntity(String.class);
    JsonElement jsonObject = gson.fromJson(jsonToParse, JsonElement.class);
    // Environments are the organization.environments array of the profile response.
    return gson.fromJson(jsonObject.getAsJsonObject().getAsJsonObject("organization").getAsJsonArray("environments"), listType);
  }

  protected User getCurrentUser(Authentication exchangeCodeResponse) {
    // Called during the code exchange with the short-lived token; the profile JSON is mapped
    // straight onto User.
    Response clientResponse = restClient.target(this.anypointLoginUrl).path(ANYPOINT_ME).request()
        .header("Authorization", "Bearer " + exchangeCodeResponse.getAccessToken())
        .header("Content-type", MediaType.APPLICATION_JSON_TYPE).get();
    if (Status.OK.equals(clientResponse.getStatusInfo().toEnum())) {
      User userResponse = gson.fromJson(clientResponse.readEntity(String.class), User.class);
      return userResponse;
    }
    throw new UnauthorizedException("Could not retrieve persistent token", clientResponse.readEntity(String.class));
  }

  
  public void invalidate(List<AuthUser> authUsers) {

    // Each token is deleted in turn. A non-200 answer is only logged as a warning with its status
    // code and reason, and the loop moves on to the next user.
    for (AuthUser authUser : authUsers) {
      Response clientResponse =
          restClient.target(this.anypointLoginUrl).path(ANYPOINT_ACCESS_TOKENS + authUser.getToken()).request().delete();
      Status responseStatus = clientResponse.getStatusInfo().toEnum();
      if (!Status.OK.equals(responseStatus)) {
        String response = responseStatus.getStatusCode() + " " + responseStatus.getReasonPhrase();
        MuleCorePlugin
            .logWarning("Couldn't invalidate token for user: " + authUser.getUserId() + ". Response: " + response);
      }
    }
  }


  /**
   * Checks if a token is still valid
   */
  public boolean isValidToken(AuthUser user) {

    // A null user or an empty token counts as invalid without any request being made.
    if (user == null || user.getToken().length() == 0) {
      return false;
    }

    if (TESTING_CONTEXT) {
      // In testing mode, retry when the API rate limit is reached
      int retryAPI = 3;
      // Up to three attempts. A 200 returns true, a 429 waits for the rate window to reset and
      // tries again, and any other status returns false; three 429s in a row fall through to
      // false.
      for (int retry = 0; retry < retryAPI; retry++) {

        Response response = this.restClient.target(this.anypointLoginUrl).path(ANYPOINT_ME).request()
            .header("Authorization", "Bearer " + user.getToken()).get();
        int status = response.getStatus();

        switch (status) {
          case HTTP_STATUS_SUCCESS:
            return true;
          case HTTP_STATUS_TOO_MANY_REQUESTS:
            // X-RateLimit-Reset is read as epoch seconds.
            waitForAPINewRateWindow(Long.valueOf(response.getHeaderString("X-RateLimit-Reset")), retry);
            break;
          default:
            return false;
        }
      }
    } else {

      // Outside testing mode a single request decides, and anything but 200, a 429 included, means
      // invalid.
      Response response = this.restClient.target(this.anypointLoginUrl).path(ANYPOINT_ME).request()
          .header("Authorization", "Bearer " + user.getToken()).get();

      if (response.getStatus() == HTTP_STATUS_SUCCESS) {
        return true;
      }
    }

    return false;
  }


  private void waitForAPINewRateWindow(long epochTimeUTC, int retry) {

    Instant instant = Instant.now();
    long timeStampSeconds = instant.getEpochSecond();
    // Sleep time is the gap to the reset instant in milliseconds, floored at zero. For example, a
    // reset at second 1000 seen at second 990 waits 10000 ms, while a reset already past waits
    // none.
    long diff = epochTimeUTC - timeStampSeconds;

    long diffMilis = diff * 1000;
    long result = (diffMilis) > 0 ? diffMilis : 0;

    try {
      System.out.println("Thread will sleep " + result + " milliseconds because the API rate limit was reached. " +
          "This is retry: " + retry);
      Thread.sleep(result);
    } catch (InterruptedException e) {
      MuleCorePlugin.logError("Api call waiting due to X-RateLimit has been interrupted.", e);
      // Restores the interrupt flag so callers can still see the interruption; the retry loop
      // carries on regardless.
      Thread.currentThread().interrupt();
    }
  }
}
