/*
 * Obtains OAuth2 tokens from a token endpoint with the password grant, using the cloudUser and
 * cloudPass settings, and hands out the access token and its subject to the other services. One
 * shared instance keeps the decoded access and refresh tokens. currentToken reuses the access
 * token while it is unexpired, otherwise trades in the refresh token, and falls back to a fresh
 * password login when both have expired or none has been stored yet. A non-200 answer from the
 * endpoint is thrown as a WebApplicationException carrying that response.
 */
package evbeRel.service.layout;

import java.util.Date;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.Settings;

public class AuthService {
  private static final Logger log = LoggerFactory.getLogger(AuthService.class);
  // The system property evberel.tokenUrl points the program at another sign-in, e.g. the stand-in.
  private static String tokenUrl = System.getProperty("evberel.tokenUrl",
      "https://login.cookbook.example/auth/realms/cookbook/protocol/openid-connect/token");
  /**
   * Created lazily by getInstance; every caller shares the tokens held here.
   */
  private static AuthService instance;

  /**
   * Both token fields are set together by storeTokens from one token response, so after any
   * successful login or refresh neither is null.
   */
  private com.auth0.jwt.interfaces.DecodedJWT accessToken;
  private com.auth0.jwt.interfaces.DecodedJWT refreshToken;

  private AuthService() {
  }

  /**
   * Creates the instance on the first call and returns that same one on every later call.
   */
  public static AuthService getInstance() {
    if (instance == null) {
      instance = new AuthService();
    }
    return instance;
  }

  public void login() {
    requestToken(null, null);
  }

  private void requestToken(String user,
                            String password) {
    // Credentials come from the cloudUser and cloudPass settings, each passed as null when unset.
    String username = Settings.getInstance().getString("cloudUser", null);
    String cloudPassword = Settings.getInstance().getString("cloudPass", null);
    Form req = new Form()
        .param("grant_type", "password")
        .param("client_id", "YOUR_CLIENT_ID")
        .param("username", username)
        .param("password", cloudPassword);
    Response response = RestClientFactory.createClient().target(tokenUrl)
        .request(MediaType.APPLICATION_FORM_URLENCODED_TYPE)
        .post(Entity.form(req));
    log.info("auth token POST status {}", response.getStatus());
    // Only 200 counts as success; the thrown exception carries the response so callers can read
    // its status.
    if (response.getStatus() != 200) {
      throw new WebApplicationException(response);
    } else {
      storeTokens(response.readEntity(String.class));
    }
  }

  /**
   * Parses the endpoint's JSON body and decodes both the access_token and refresh_token strings
   * without checking signatures; a missing key makes JSONObject.get throw.
   */
  private void storeTokens(String body) {
    org.json.JSONObject tokens = new org.json.JSONObject(body);
    accessToken = com.auth0.jwt.JWT.decode((String) tokens.get("access_token"));
    refreshToken = com.auth0.jwt.JWT.decode((String) tokens.get("refresh_token"));
  }

  // Returns a valid access token, refreshing or logging in again once it has expired.
  private com.auth0.jwt.interfaces.DecodedJWT currentToken() {
    if (accessToken != null) {
      // Compares the exp claim with now: a token whose exp lies five seconds ahead is returned as
      // is, while one whose exp has passed falls through to the refresh check.
      if (accessToken.getExpiresAt().after(new Date())) {
        return accessToken;
      } else if (refreshToken.getExpiresAt().after(new Date())) {
        // Refresh grant: sends the refresh token's raw string, and storeTokens then replaces both
        // fields with the new pair.
        Form req = new Form()
            .param("grant_type", "refresh_token")
            .param("client_id", "YOUR_CLIENT_ID")
            .param("refresh_token", refreshToken.getToken());
        Response response = RestClientFactory.createClient().target(tokenUrl)
            .request(MediaType.APPLICATION_FORM_URLENCODED_TYPE)
            .post(Entity.form(req));
        log.info("refresh token POST status {}", response.getStatus());
        if (response.getStatus() != 200) {
          throw new WebApplicationException(response);
        } else {
          storeTokens(response.readEntity(String.class));
        }
      } else {
        // Both tokens have expired, so log in again with the stored credentials.
        requestToken(null, null);
      }
    } else {
      requestToken(null, null);
    }
    return accessToken;
  }

  public String getBearerToken() {
    // With useLocal set to true, or unset since it defaults to true, no token is fetched and null
    // is returned; otherwise this is the raw JWT string of a current token.
    return (Settings.getInstance().getBoolean("useLocal", true)) ? null : currentToken().getToken();
  }

  public String getUserId() {
    // The token's sub claim; CategoryService and ImageService put it into their user-scoped URLs.
    return currentToken().getSubject();
  }
}
