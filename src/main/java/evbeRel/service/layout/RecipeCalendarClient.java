/*
 * Talks to the user's recipe calendar endpoints: it reads and writes the calendar's own print
 * layout, lists calendar entries in a date range, adds an entry and deletes one by its remote id.
 * Every request carries the user id from AuthService in the path and its bearer token in the
 * Authorization header. Responses are parsed as HAL JSON with the shared mapper and turned by
 * TransferMapper into BOPage and BOCalendarEntry objects. A status other than the one a call
 * expects is thrown as a WebApplicationException holding the response, and JSON or IO failures are
 * wrapped in RuntimeException.
 */
package evbeRel.service.layout;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.melneno.evberel.domain.PrintLayoutTO;
import de.melneno.evberel.domain.RecipeCalendarItemTO;
import de.otto.edison.hal.EmbeddedTypeInfo;
import de.otto.edison.hal.HalParser;
import de.otto.edison.hal.HalRepresentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.BOCalendarEntry;
import evbeRel.model.BOPage;

public class RecipeCalendarClient extends BaseApiService {

    private static final Logger logger = LoggerFactory.getLogger(RecipeCalendarClient.class);
    /**
     * Lazily created by getInstance and shared afterwards.
     */
    private static RecipeCalendarClient instance;

    public static RecipeCalendarClient getInstance() {
        if (instance == null) {
            instance = new RecipeCalendarClient();
        }
        return instance;
    }

    /*
     * GET/PUT /users/{userid}/recipecalendar/printlayout
	 * GET /users/{userid}/recipecalendar/
	 * POST /users/{userid}/recipecalendar/
	 * DELETE /users/{userid}/recipecalendar/{itemid}
	 */
    private final String calendarUrlFormat = baseUrl + "/users/%s/recipecalendar/%s";

    /**
     * Private, so instances come only from getInstance.
     */
    private RecipeCalendarClient() {
    }

    public final BOPage loadPrintLayout() {
        // Fills the second placeholder with "printlayout", giving
        // ".../users/<userId>/recipecalendar/printlayout".
        String uri = String.format(calendarUrlFormat, AuthService.getInstance().getUserId(), "printlayout");
        Response response = RestClientFactory.createClient().target(uri).request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("layout GET status {}", response.getStatus());
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                // Unlike PrintLayoutClient.loadLayout, no recipe is attached to the returned page.
                PrintLayoutTO layout = HalParser.parse(response.readEntity(String.class), mapper).as(PrintLayoutTO.class);
                return TransferMapper.toPage(layout);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        // Any status other than 200 is thrown with the response attached.
        throw new WebApplicationException(response);
    }

    public final void savePrintLayout(BOPage page) {
        // The flag passed to toLayoutTO is always true here; it is the same flag that saveLayout
        // takes as onlyModel.
        PrintLayoutTO printLayoutTO = TransferMapper.toLayoutTO(page, true);
        printLayoutTO.setUserId(AuthService.getInstance().getUserId());
        // Built for this call only and closed in the finally block.
        Client client = ClientBuilder.newBuilder().build();
        try {
            String modUrlString = String.format(calendarUrlFormat, AuthService.getInstance().getUserId(), "printlayout");
            // Always sends a PUT to the fixed printlayout address, whether or not the layout has
            // an id.
            Response response = client.target(modUrlString)
                    .request()
                    .header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken())
                    .put(Entity.json(mapper.writeValueAsString(printLayoutTO)));
            logger.info("calendar layout PUT status {}", response.getStatus());
            // A 201 still sets the page's remote id from the last path segment of Location; 204
            // means the stored layout was replaced.
            if (response.getStatus() == HttpURLConnection.HTTP_CREATED) {
                String remoteId = StringUtils.substringAfterLast(response.getHeaderString(HttpHeaders.LOCATION), "/");
                page.setRemoteId(remoteId);
            } else if (response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                // updated
            } else {
                throw new WebApplicationException(response);
            }
        } catch (JsonProcessingException ex) {
            throw new RuntimeException(ex);
        } finally {
            client.close();
        }
    }

    public final List<BOCalendarEntry> loadCalendarEntries(LocalDate fromDate, LocalDate toDate) {
        String uri = String.format(calendarUrlFormat, AuthService.getInstance().getUserId(), "");
        // Both dates go into the query through LocalDate.toString, the ISO year-month-day form;
        // the order of from and to is not checked here.
        Response response = RestClientFactory.createClient().target(uri)
                .queryParam("from", fromDate)
                .queryParam("to", toDate)
                .request()
                .header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("calendar items GET status {}", response.getStatus());
        // The status check and the parsing are left to parseCalendarEntries.
        return parseCalendarEntries(response);
    }

    private static List<BOCalendarEntry> parseCalendarEntries(Response response) {
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                // The embedded list named "recipeCalendarItemList" is registered so its items are
                // read as RecipeCalendarItemTO objects.
                final HalRepresentation representation = HalParser.parse(response.readEntity(String.class), mapper)
                        .as(HalRepresentation.class, EmbeddedTypeInfo.withEmbedded("recipeCalendarItemList", RecipeCalendarItemTO.class));
                List<RecipeCalendarItemTO> itemList = representation.getEmbedded().getItemsBy("recipeCalendarItemList", RecipeCalendarItemTO.class);
                // Each item becomes one BOCalendarEntry, in the order the server listed them.
                return itemList.stream().map(item -> TransferMapper.toCalendarEntry(item)).collect(Collectors.toList());
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        // Every status but 200 raises here.
        throw new WebApplicationException(response);
    }

    public final void addCalendarEntry(BOCalendarEntry entry) {
        // The item carries only recipe reference, date and user id; it has no remote id yet.
        String userId = AuthService.getInstance().getUserId();
        //create item
        RecipeCalendarItemTO item = RecipeCalendarItemTO.builder()
                .recipeRef(entry.getRecipeId())
                .date(entry.getLocalDate())
                .userId(userId)
                .build();
        Response response;
        Client client = ClientBuilder.newBuilder().build();
        try {
            // The empty item id makes the target the collection address ".../recipecalendar/",
            // which takes the POST.
            response = client.target(String.format(calendarUrlFormat, AuthService.getInstance().getUserId(), ""))
                    .request()
                    .header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken())
                    .post(Entity.json(mapper.writeValueAsString(item)));
            logger.info("calendar item POST status {}", response.getStatus());
            // Only 201 counts as success; anything else is thrown before the entry is changed.
            if (response.getStatus() != HttpURLConnection.HTTP_CREATED) {
                throw new WebApplicationException(response);
            }
            // A Location ending in ".../recipecalendar/17" gives "17", the id that
            // deleteCalendarEntry later needs.
            String remoteId = StringUtils.substringAfterLast(response.getHeaderString(HttpHeaders.LOCATION), "/");
            //save remote id on entry
            entry.setRemoteId(remoteId);
        } catch (JsonProcessingException ex) {
            throw new RuntimeException(ex);
        } finally {
            client.close();
        }
    }

    public final void deleteCalendarEntry(String remoteId) {
        // The remote id fills the last path segment; e.g. "17" gives
        // ".../users/<userId>/recipecalendar/17".
        String uri = String.format(calendarUrlFormat, AuthService.getInstance().getUserId(), remoteId);
        Response response = RestClientFactory.createClient().target(uri).request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).delete();
        logger.info("calendar item DELETE status {}", response.getStatus());
        // Only 204 counts as a successful delete.
        if (response.getStatus() != HttpURLConnection.HTTP_NO_CONTENT) {
            throw new WebApplicationException(response);
        }
    }
}
