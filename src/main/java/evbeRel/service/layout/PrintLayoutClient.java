/*
 * Loads and saves the print layout of one recipe over a REST API, authorizing each request with
 * the user id and bearer token from AuthService. Loading sends a GET, parses the HAL JSON into a
 * PrintLayoutTO, maps it to a BOPage through TransferMapper and attaches the recipe. Saving maps
 * the page back, POSTs when the layout has no id yet or PUTs otherwise, and on 201 stores the id
 * from the Location header on the page. An unexpected status becomes a WebApplicationException
 * carrying the response.
 */
package evbeRel.service.layout;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.melneno.evberel.domain.PrintLayoutTO;
import de.otto.edison.hal.HalParser;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.BOPage;
import evbeRel.model.remote.CayenneRecipe;

public class PrintLayoutClient extends BaseApiService {

    private static final Logger logger = LoggerFactory.getLogger(PrintLayoutClient.class);
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PrintLayoutClient instance;

    public static PrintLayoutClient getInstance() {
        if (instance == null) {
            instance = new PrintLayoutClient();
        }
        return instance;
    }

    /*
     * GET /users/{userid}/recipes/{recipeid}/layouts/{layoutid}
     */
    private final String layoutUrlFormat = baseUrl + "/users/%s/recipes/%s/layouts/%s";

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PrintLayoutClient() {
    }

    public final BOPage loadLayout(CayenneRecipe recipe, String layoutId) {
        // Fills user id, recipe remote id and layout id into the three placeholders of
        // layoutUrlFormat.
        String uri = String.format(layoutUrlFormat, AuthService.getInstance().getUserId(), recipe.getRemoteId(), layoutId);
        Response response = RestClientFactory.createClient().target(uri).request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("layout GET status {}", response.getStatus());
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                // Parsed with the shared mapper; an IOException from parsing is rethrown
                // unchecked.
                PrintLayoutTO layout = HalParser.parse(response.readEntity(String.class), mapper).as(PrintLayoutTO.class);
                BOPage page = TransferMapper.toPage(layout);
                // The recipe passed in becomes the page's recipe, which saveLayout later reads for
                // its remote id.
                page.setRezept(recipe);
                return page;
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        // Every status but 200, including error statuses, ends here with the response attached.
        throw new WebApplicationException(response);
    }

    public final void saveLayout(BOPage page, boolean onlyModel) {
        // onlyModel is handed unchanged to TransferMapper.toLayoutTO.
        PrintLayoutTO printLayoutTO = TransferMapper.toLayoutTO(page, onlyModel);
        printLayoutTO.setUserId(AuthService.getInstance().getUserId());
        Client client = ClientBuilder.newBuilder().build();
        try {
            // An empty layout id leaves the URL ending in "/layouts/", so POST and PUT both go to
            // the collection address; e.g. user u1 and recipe r7 give
            // ".../users/u1/recipes/r7/layouts/".
            String modUrlString = String.format(layoutUrlFormat, AuthService.getInstance().getUserId(), page.getRezept().getRemoteId(), "");
            Invocation.Builder builder = client.target(modUrlString)
                    .request()
                    .header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken());
            Entity<String> entity = Entity.json(mapper.writeValueAsString(printLayoutTO));
            Response response;
            String layoutId = printLayoutTO.getId();
            // A layout without an id has never been stored, so it is created with POST; one with
            // an id is replaced with PUT.
            if (layoutId == null) {
                response = builder.post(entity);
            } else {
                response = builder.put(entity);
            }
            logger.info("layout POST/PUT status {}", response.getStatus());
            if (response.getStatus() == HttpURLConnection.HTTP_CREATED) {
                // A Location of ".../layouts/42" yields "42"; if the header has no "/" the result
                // is empty, and if it is missing the result is null.
                String remoteId = StringUtils.substringAfterLast(response.getHeaderString(HttpHeaders.LOCATION), "/");
                page.setRemoteId(remoteId);
            } else if (response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                // updated
            } else {
                throw new WebApplicationException(response);
            }
        } catch (JsonProcessingException ex) {
            // A JsonProcessingException is rethrown wrapped in RuntimeException, so callers only see
            // unchecked exceptions.
            throw new RuntimeException(ex);
        } finally {
            // Runs on success and on every exception, so the client built for this call is always
            // closed.
            client.close();
        }
    }
}
