/*
 * Keeps the signed-in user's recipe categories in step with the remote API. refresh downloads the
 * HAL collection and publishes it, wrapped in a RecipeFormatter, through a JavaFX property, while
 * save and delete push single changes. Every request targets the user-scoped categories URL and
 * takes its user id and bearer token from AuthService, so an expired login is renewed before the
 * call goes out. Unexpected status codes surface as WebApplicationException, and a 406 that names
 * an expired trial becomes TrialExpiredException.
 */
package evbeRel.service.layout;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.melneno.evberel.domain.CategoryTO;
import de.melneno.evberel.domain.MessageTO;
import de.melneno.evberel.domain.MessagesTO;
import de.otto.edison.hal.EmbeddedTypeInfo;
import de.otto.edison.hal.HalParser;
import de.otto.edison.hal.HalRepresentation;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.RecipeFormatter;
import evbeRel.model.cayenne.BOKategorie;

public class CategoryService extends BaseApiService {
  private static final Logger log = LoggerFactory.getLogger(CategoryService.class);
  private static CategoryService instance;
  /**
   * Format with two %s slots, user id then category id; an empty id gives the collection URL
   * ending in a slash, e.g. .../users/u1/categories/.
   */
  private final String categoriesUrl = baseUrl + "/users/%s/categories/%s";
  /**
   * Listeners bound to this property see each new list that refresh sets, on the thread that
   * called refresh.
   */
  private final SimpleObjectProperty<RecipeFormatter> categories = new SimpleObjectProperty<>();

  private CategoryService() {
  }

  public static CategoryService getInstance() {
    if (instance == null) {
      instance = new CategoryService();
    }
    return instance;
  }

  /**
   * Maps each embedded categoryList item to a BOKategorie that carries its name, its remote id
   * and, when the server sent one, its index as position. A category without an index keeps the
   * position the BOKategorie constructor gives it.
   */
  public void refresh() {
    HalRepresentation rep = fetchCategories();
    List<BOKategorie> categories = rep.getEmbedded().getItemsBy("categoryList",
        CategoryTO.class)
        .stream()
        .map(cat -> {
          BOKategorie kategorie = new BOKategorie(cat.getName());
          Optional.ofNullable(cat.getIndex()).ifPresent(i -> { kategorie.setPosition(i.intValue()); });
          kategorie.setRemoteId(cat.getId());
          return kategorie;
        })
        .collect(Collectors.toList());
    this.categories.set(new RecipeFormatter(categories));
  }

  private HalRepresentation fetchCategories() {
    String user = AuthService.getInstance().getUserId();
    String url = String.format(categoriesUrl, user, "");
    Response response = RestClientFactory.createClient().target(url).request()
        .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken())
        .get();
    log.info("categories GET status {}", response.getStatus());
    if (response.getStatus() == 200) {
      try {
        // The type info tells the HAL parser to bind categoryList entries as CategoryTO, so
        // getItemsBy can return them typed.
        return HalParser.parse(response.readEntity(String.class), mapper)
            .as(HalRepresentation.class, EmbeddedTypeInfo.withEmbedded("categoryList", CategoryTO.class));
      } catch (IOException ex) {
        throw new IllegalStateException(ex);
      }
    } else if (response.getStatus() == 406) {
      try {
        MessagesTO msgs = mapper.readValue(response.readEntity(String.class), MessagesTO.class);
        // orElse gives an empty key when no message matches, which lands in the default branch.
        switch (msgs.getMessages().stream()
            .map(MessageTO::getKey)
            .filter(m -> m.equals("TRIAL_PERIOD_EXPIRED"))
            .findFirst()
            .orElse("")
        ) {
          case "TRIAL_PERIOD_EXPIRED":
            throw new TrialExpiredException();
          default:
            throw new WebApplicationException(response);
        }
      } catch (IOException ex) {
        throw new WebApplicationException(response);
      }
    } else {
      throw new WebApplicationException(response);
    }
  }

  /**
   * Upserts one category: a null remote id means POST a new one, otherwise PUT. The local id, or a
   * random UUID when there is none, is sent as externalId. Position must be set before the call,
   * since a null getPosition throws on longValue.
   */
  public void save(BOKategorie kategorie) {
    String user = AuthService.getInstance().getUserId();
    CategoryTO cat = CategoryTO.builder()
        .id(kategorie.getRemoteId())
        .index(kategorie.getPosition().longValue())
        .userId(user)
        .externalId((kategorie.getId() != null) ? kategorie.getId() : UUID.randomUUID().toString())
        .name(kategorie.getName())
        .build();
    // Uses a plain client from ClientBuilder rather than RestClientFactory, and closes it in
    // finally once the response has been handled.
    Client client = ClientBuilder.newBuilder().build();
    try {
      Builder builder = client
          .target(String.format(categoriesUrl, AuthService.getInstance().getUserId(), ""))
          .request()
          .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken());
      Entity<String> entity = Entity.json(mapper.writeValueAsString(cat));
      Response response = (cat.getId() == null) ? builder.post(entity) : builder.put(entity);
      log.info("category POST/PUT status {}", response.getStatus());
      // A 201 answers a POST: the last path segment of Location, e.g. abc from .../categories/abc,
      // becomes both remote and external id. A 204 answers a PUT and changes nothing locally.
      if (response.getStatus() == 201) {
        String cid = StringUtils.substringAfterLast(response.getHeaderString("Location"), "/");
        kategorie.setRemoteId(cid);
        kategorie.setExternalId(cid);
      } else if (response.getStatus() != 204) {
        throw new WebApplicationException(response);
      }
    } catch (JsonProcessingException ex) {
      throw new IllegalStateException(ex);
    } finally {
      client.close();
    }
  }

  /**
   * Removes the category whose remote id is kid; only 204 counts as success.
   */
  public void delete(String kid) {
    String url = String.format(categoriesUrl, AuthService.getInstance().getUserId(), kid);
    Response response = RestClientFactory.createClient().target(url).request()
        .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken())
        .delete();
    log.info("category DELETE status {}", response.getStatus());
    if (response.getStatus() != 204) {
      throw new WebApplicationException(response);
    }
  }

  public SimpleObjectProperty<RecipeFormatter> categoriesProperty() {
    return categories;
  }
}
