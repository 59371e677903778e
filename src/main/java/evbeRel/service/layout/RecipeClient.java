/*
 * Client for the user's recipes on the remote API. It lists recipes by category, searches them by
 * name or ingredient, loads one recipe with its image URLs, saves new or changed recipes, deletes
 * them and moves a recipe to a new position in a category. Every call authorizes with the bearer
 * token from AuthService; most addresses are built from the user id, while loading and deleting
 * use the recipe's stored URL. Lists arrive as HAL JSON with the recipes embedded under
 * "recipeList", and each becomes a CayenneRecipe with at most its default image URL;
 * loadRecipeDetails can fetch all image URLs instead. saveRecipe creates or updates a recipe, then
 * hands it to ImageService for its images.
 */
package evbeRel.service.layout;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.melneno.evberel.domain.RecipeTO;
import de.melneno.evberel.domain.UpdateRecipeOrderTO;
import de.otto.edison.hal.EmbeddedTypeInfo;
import de.otto.edison.hal.HalParser;
import de.otto.edison.hal.HalRepresentation;
import de.otto.edison.hal.Link;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.InternalServerErrorException;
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

import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;

public class RecipeClient extends BaseApiService {

    private static final Logger logger = LoggerFactory.getLogger(RecipeClient.class);
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RecipeClient instance;

    public static RecipeClient getInstance() {
        if (instance == null) {
            instance = new RecipeClient();
        }
        return instance;
    }

    /*
     * GET /users/{userid}/recipes/
     * GET /users/{userid}/recipes/search
     * GET /users/{userid}/recipes/{recipeid}
     * GET /users/{userid}/recipes/{recipeid}/images
     * POST /users/{userid}/recipes/
     * DELETE /users/{userid}/recipes/{recipeid}
     * PUT /users/{userid}/recipes/order
	 */
    private final String recipeUrlFormat = baseUrl + "/users/%s/recipes/%s";

    /**
     * Private, so getInstance is the only source of instances.
     */
    private RecipeClient() {
    }

    /**
     * @param recipeId the remote id of a recipe
     * @return the address of that recipe, as loadRecipeDetails and deleteRecipe use it
     */
    public final String getRecipeUrl(String recipeId) {
        // E.g. recipe id "r7" for user "u1" gives ".../users/u1/recipes/r7"; an empty id gives the
        // collection address ending in "/recipes/".
        return String.format(recipeUrlFormat, AuthService.getInstance().getUserId(), recipeId);
    }

    /**
     * @param categoryId
     * @return the recipes of the given category
     */
    public final List<Recipe> loadRecipesByCategory(String categoryId) {
        // An empty recipe id yields the collection address ".../recipes/" for the list GET.
        String uri = String.format(recipeUrlFormat, AuthService.getInstance().getUserId(), "");
        // The category travels as a query parameter together with the fixed values simple=true and
        // size=500.
        Response response = RestClientFactory.createClient().target(uri)
                .queryParam("categoryId", categoryId)
                .queryParam("simple", true)
                .queryParam("size", "500")
                .request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("recipes GET status {}", response.getStatus());
        return parseRecipeList(response);
    }

    /**
     * @param text         the text to search for
     * @param byIngredient search by ingredient instead of by name
     * @return the matching recipes
     */
    public final List<Recipe> searchRecipes(String text, boolean byIngredient) {
        // "search" takes the recipe id slot, so the target is ".../recipes/search".
        String uri = String.format(recipeUrlFormat, AuthService.getInstance().getUserId(), "search");
        // The flag picks the search_key value: "ingredient" when true, "name" when false.
        Response response = RestClientFactory.createClient().target(uri)
                .queryParam("search", text)
                .queryParam("search_key", byIngredient ? "ingredient" : "name") //$NON-NLS-1$ //$NON-NLS-2$
                .request()
                .header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("find recipes GET status {}", response.getStatus());
        return parseRecipeList(response);
    }

    /**
     * Shared by the category and search calls: a 200 body is parsed, and any other status is
     * thrown with the response attached.
     */
    private static List<Recipe> parseRecipeList(Response response) {
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                final HalRepresentation representation = HalParser.parse(response.readEntity(String.class), mapper)
                        .as(HalRepresentation.class, EmbeddedTypeInfo.withEmbedded("recipeList", RecipeTO.class));
                // Recipes are read from the embedded list named "recipeList".
                List<RecipeTO> recipeList = representation.getEmbedded().getItemsBy("recipeList", RecipeTO.class);
                return recipeList.stream()
                        .map(recipe -> {
                            List<String> images;
                            // When the recipe links a defaultImage, its href is the only image
                            // URL; otherwise the list is empty.
                            if (recipe.getLinks().getLinkBy("defaultImage").isPresent()) {
                                images = Collections.singletonList(recipe.getLinks().getLinkBy("defaultImage").get().getHref());
                            } else {
                                images = Collections.emptyList();
                            }
                            // Each recipe starts as a new CayenneRecipe holding only its name,
                            // which TransferMapper then fills from the transfer object.
                            return TransferMapper.toCayenneRecipe(new CayenneRecipe(recipe.getName()), recipe, images);
                        })
                        .collect(Collectors.toList());
            } catch (IOException ex) {
                // Parse failures are rethrown as IllegalStateException, unlike the
                // RuntimeException used by the layout and calendar clients.
                throw new IllegalStateException(ex);
            }
        }
        throw new WebApplicationException(response);
    }

    /**
     * @param rezept
     * @param isDetailed load all images instead of only the default image
     * @return the recipe filled with the remote data
     */
    public final CayenneRecipe loadRecipeDetails(CayenneRecipe rezept, boolean isDetailed) {
        // A null URL marks a recipe not yet stored remotely, so no request is made and the same
        // object comes back.
        if (rezept.getUrl() == null) {
            //this is a new recipe
            return rezept;
        }
        // The recipe's stored URL is used as is for the GET.
        RecipeTO rezeptTo = fetchRecipe(rezept.getUrl());
        List<String> images;
        if (isDetailed) {
            // Detailed loads follow the recipe's images link and collect every image URL from it.
            images = fetchImageUrls(rezeptTo.getLinks().getLinkBy("images").get().getHref());
        } else if (rezeptTo.getLinks().getLinkBy("defaultImage").isPresent()) {
            // Otherwise at most the default image URL is kept, as in list loading.
            images = Collections.singletonList(rezeptTo.getLinks().getLinkBy("defaultImage").get().getHref());
        } else {
            images = Collections.emptyList();
        }
        // TransferMapper fills the passed recipe from the transfer object and the image list.
        CayenneRecipe result = TransferMapper.toCayenneRecipe(rezept, rezeptTo, images);
        // Records whether all images or only the default one were loaded.
        result.setDetailed(isDetailed);
        return result;
    }

    private static RecipeTO fetchRecipe(String recipeUrl) {
        Response response = RestClientFactory.createClient().target(recipeUrl).request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("recipe GET status {}", response.getStatus());
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                // A 200 body is parsed as one RecipeTO; other statuses are thrown with the
                // response.
                return HalParser.parse(response.readEntity(String.class), mapper).as(RecipeTO.class);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new WebApplicationException(response);
    }

    private static List<String> fetchImageUrls(String imagesUrl) {
        Response response = RestClientFactory.createClient().target(imagesUrl).request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
        logger.info("images GET status {}", response.getStatus());
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                // The image URLs are the hrefs of every link in the response, in the order the
                // links are streamed.
                return HalParser.parse(response.readEntity(String.class), mapper)
                        .as(HalRepresentation.class)
                        .getLinks().stream()
                        .map(Link::getHref)
                        .collect(Collectors.toList());
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
        // A non-200 status here becomes an InternalServerErrorException with a fixed message, so
        // the original status is not passed on.
        throw new InternalServerErrorException(new Exception("Unknown error when getting images"));
    }

    public final void saveRecipe(Recipe userRezept) {
        // The user id is given to the mapper so the transfer object carries it.
        RecipeTO recipeTO = TransferMapper.toRecipeTO(userRezept, AuthService.getInstance().getUserId());
        Client client = ClientBuilder.newBuilder().build();
        try {
            String modUrlString = String.format(recipeUrlFormat, AuthService.getInstance().getUserId(), "");
            Invocation.Builder builder = client.target(modUrlString)
                    .request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken());
            // A missing id means the recipe does not exist remotely yet.
            boolean isNewRecipe = recipeTO.getId() == null;
            if (isNewRecipe) {
                // For a new recipe, the local id is sent as the external id.
                recipeTO.setExternalId(userRezept.getId());
            }
            Entity<String> entity = Entity.json(mapper.writeValueAsString(recipeTO));
            // New recipes are POSTed and existing ones PUT, both to the collection address
            // ".../recipes/".
            Response response = isNewRecipe ? builder.post(entity) : builder.put(entity);
            logger.info("recipe POST/PUT status {}", response.getStatus());
            // On 201, the raw Location header becomes the URL of a CayenneRecipe. The value
            // derived from it through StringUtils.substringAfterLast becomes both the external id and, for a CayenneRecipe,
            // the remote id. Other Recipe types get only the external id.
            if (response.getStatus() == HttpURLConnection.HTTP_CREATED) {
                String location = response.getHeaderString(HttpHeaders.LOCATION);
                // E.g. a Location of ".../recipes/42" gives "42".
                String remoteId = StringUtils.substringAfterLast(response.getHeaderString(HttpHeaders.LOCATION), "/");
                userRezept.setExternalId(remoteId);
                if (userRezept instanceof CayenneRecipe) {
                    CayenneRecipe remoteRezept = (CayenneRecipe) userRezept;
                    remoteRezept.setRemoteId(remoteId);
                    remoteRezept.setUrl(location);
                }
            } else if (response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                // updated
            } else {
                // Any status besides 201 and 204 stops here, before any image work starts.
                throw new WebApplicationException(response);
            }
            // the new images go up once the recipe has its remote id
            ImageService.getInstance().uploadImages(userRezept);
            //set the default image for both new and modified recipes
            ImageService.getInstance().setDefaultImage(userRezept);
        } catch (JsonProcessingException ex) {
            // Includes JsonProcessingExceptions from building the JSON, wrapped unchecked.
            throw new IllegalStateException(ex);
        } finally {
            // Closed after the image calls as well, whether saving succeeded or failed.
            client.close();
        }
    }

    /**
     * Static, unlike the other operations, and addressed by the recipe's stored URL instead of a
     * URL built from the user id.
     */
    public static void deleteRecipe(CayenneRecipe rezept) {
        String uri = rezept.getUrl();
        Response response = RestClientFactory.createClient().target(uri).request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).delete();
        logger.info("recipe DELETE status {}", response.getStatus());
        // Only 204 counts as a successful delete.
        if (response.getStatus() != HttpURLConnection.HTTP_NO_CONTENT) {
            throw new WebApplicationException(response);
        }
    }

    public final void reorderRecipe(String recipeId, String categoryId, int newPosition) {
        Client client = ClientBuilder.newBuilder().build();
        try {
            // "order" fills the id slot, giving ".../recipes/order".
            String modUrlString = String.format(recipeUrlFormat, AuthService.getInstance().getUserId(), "order");
            // Category and position are sent twice: as query parameters, and again in the
            // UpdateRecipeOrderTO body together with the recipe id.
            Response response = client.target(modUrlString)
                    .queryParam("categoryId", categoryId)
                    .queryParam("position", newPosition)
                    .request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken())
                    .put(Entity.json(mapper.writeValueAsString(UpdateRecipeOrderTO.builder().recipeId(recipeId)
                            .categoryId(categoryId)
                            .position(newPosition)
                            .build())));
            logger.info("recipe reorder PUT status {}", response.getStatus());
            // Only 204 counts as success.
            if (response.getStatus() != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new WebApplicationException(response);
            }
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        } finally {
            // Closed on every path, including a JSON failure.
            client.close();
        }
    }
}
