/*
 * Moves recipe images between local storage and the remote API. uploadImages walks those images of
 * a recipe that have no remote id yet, opens each from the image store, a local path or an http
 * URL, and posts it through uploadRecipeImage. It then records the id taken from the returned
 * Location header. setDefaultImage, deleteImage and uploadFile each issue one further request.
 * URLs come from user-scoped formats filled with AuthService's user id, each request carries its
 * bearer token, and unexpected statuses are thrown as WebApplicationException.
 */
package evbeRel.service.layout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.ImageSize;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.auto._BOImage;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.service.db.ImageFileResolver;

public class ImageService extends BaseApiService {
  private static final Logger log = LoggerFactory.getLogger(ImageService.class);
  private static ImageService instance;
  /**
   * Two %s slots, user id then image id; recipeImagesUrl puts the recipe id between them.
   */
  private final String imagesUrl = baseUrl + "/users/%s/images/%s";
  private final String recipeImagesUrl = baseUrl + "/users/%s/recipes/%s/images/%s";

  private ImageService() {
  }

  public static ImageService getInstance() {
    if (instance == null) {
      instance = new ImageService();
    }
    return instance;
  }

  public String getImageUrl(String imageId) {
    return String.format(imagesUrl, AuthService.getInstance().getUserId(), imageId);
  }

  /**
   * Images are handled one at a time. An IOException for one image is logged and the loop moves
   * on, while a WebApplicationException other than 409 stops the whole upload. The recipe must
   * already have a remote id, since that id goes into the upload URL.
   */
  void uploadImages(Recipe rezept) {
    rezept.getImageArray().stream()
        .filter(img -> org.apache.commons.lang3.StringUtils.isBlank(img.getRemoteId()))
        .forEach(img -> {
          File image = null;
          InputStream is = null;
          try {
            String name = null;
            // There are three sources: a stored image with an object id is read from its PREVIEW
            // file, an http path is streamed from the network under a random UUID name, and
            // anything else is treated as a file path.
            if (img.getObjectId() != null) {
              image = ImageFileResolver.resolve(img, ImageSize.PREVIEW);
              is = new FileInputStream(image);
              name = image.getName();
            } else if (img.getImagepath().startsWith("http")) {
              is = new URL(img.getImagepath()).openStream();
              name = UUID.randomUUID().toString();
            } else {
              image = new File(img.getImagepath());
              is = new FileInputStream(new File(img.getImagepath()));
              name = image.getName();
            }
            // Only file-based sources are checked here; URL streams leave image null and skip the
            // test.
            if (image != null && !image.exists()) {
              return;
            }
            String recipeId = rezept.getRemoteId();
            // A recipe with exactly one image always marks that image as default, even when its
            // own flag is off.
            boolean defaultImage = img.isDefault() || rezept.getImageArray().size() == 1;
            String location =
                uploadRecipeImage(recipeId, is, name, defaultImage);
            // Location ends in the new image id, e.g. .../images/img7 gives img7.
            String imageId = org.apache.commons.lang3.StringUtils.substringAfterLast(location, "/");
            img.setExternalId(imageId);
            img.setRemoteId(imageId);
            img.setRemoteId(org.apache.commons.lang3.StringUtils.substringAfterLast(location, "/"));
            // Only images of a CayenneRecipe switch their path to the remote Location.
            if (rezept instanceof CayenneRecipe) {
              img.setImagepath(location);
            }
          } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
          } catch (WebApplicationException ex) {
            // 409: the server already has this image
            if (ex.getResponse().getStatus() == 409) {
              // For a BORezept the image gets a random remote id, so later uploads filter it out;
              // for other recipe types it stays blank and is tried again on the next upload.
              if (rezept instanceof BORezept) {
                img.setRemoteId(UUID.randomUUID().toString());
              }
            } else {
              throw ex;
            }
          } finally {
            // Runs in every case, including the early return for a missing file, so each opened
            // stream is closed.
            if (is != null) {
              try {
                is.close();
              } catch (IOException ex) {
                log.error(ex.getMessage(), ex);
              }
            }
          }
        });
  }

  /**
   * Acts only on the first image flagged default, and only when its remote id differs from the
   * recipe's default id. A 204 then records that id on the recipe, so a repeat call sends nothing.
   */
  public void setDefaultImage(Recipe recipe) {
    recipe.getImageArray().stream()
        .filter(_BOImage::isDefault)
        .findFirst().ifPresent(img -> {
      if (!img.getRemoteId().equals(recipe.getDefaultImageId())) {
        Client client = ClientBuilder.newBuilder().build();
        try {
          // PUT with no body to .../recipes/{recipeId}/images/{imageId}/default.
          Response response = client
              .target(String.format(recipeImagesUrl + "/default", AuthService.getInstance()
                  .getUserId(), recipe.getRemoteId(), img.getRemoteId()))
              .request()
              .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken())
              .put(null);
          if (response.getStatus() == 204) {
            recipe.setDefaultImageId(img.getRemoteId());
          } else {
            throw new WebApplicationException(response);
          }
        } finally {
          client.close();
        }
      }
    });
  }

  /**
   * The URL needs both the image's recipe id and its remote id; only 204 counts as success.
   */
  public void deleteImage(BOImage image) {
    Response response =
        RestClientFactory.createClient().target(String.format(recipeImagesUrl,
            AuthService.getInstance().getUserId(), image.getRecipeId(), image.getRemoteId()))
            .request()
            .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken())
            .delete();
    log.info("image DELETE status {}", response.getStatus());
    if (response.getStatus() != 204) {
      throw new WebApplicationException(response);
    }
  }

  /**
   * Posts the named file to the user's image collection under a random UUID filename and returns
   * the new id, which is the last segment of Location. A missing file throws FileNotFoundException
   * before any request is made.
   */
  public String uploadFile(String fileName) throws FileNotFoundException {
    MultipartFormDataOutput form = new MultipartFormDataOutput();
    form.addFormData("file",
        new FileInputStream(fileName),
        MediaType.APPLICATION_OCTET_STREAM_TYPE,
        UUID.randomUUID().toString());
    Response response =
        RestClientFactory.createClient().target(String.format(imagesUrl,
            AuthService.getInstance().getUserId(), ""))
            .request()
            .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken())
            .post(Entity.entity(new SingleImageEntity(this, form), MediaType.MULTIPART_FORM_DATA_TYPE));
    log.info("image POST status {}", response.getStatus());
    if (response.getStatus() == 201) {
      return org.apache.commons.lang3.StringUtils.substringAfterLast(response.getHeaderString("Location"), "/");
    } else {
      throw new WebApplicationException(response);
    }
  }

  /**
   * Posts the stream as the single images part to the recipe's image collection, with defaultImage
   * as a query flag, and returns the full Location header on 201. The caller owns the stream and
   * closes it.
   */
  public String uploadRecipeImage(String recipeId, InputStream stream, String name,
                                  boolean defaultImage) {
    MultipartFormDataOutput form = new MultipartFormDataOutput();
    form.addFormData("images", stream, MediaType.APPLICATION_OCTET_STREAM_TYPE, name);
    Response response =
        RestClientFactory.createClient().target(String.format(recipeImagesUrl,
            AuthService.getInstance().getUserId(), recipeId, ""))
            .queryParam("defaultImage", defaultImage)
            .request()
            .header("Authorization", "Bearer " + AuthService.getInstance().getBearerToken())
            .post(Entity.entity(new ImageListEntity(this, form), MediaType.MULTIPART_FORM_DATA_TYPE));
    log.info("image POST status {}", response.getStatus());
    if (response.getStatus() == 201) {
      return response.getHeaderString("Location");
    } else {
      throw new WebApplicationException(response);
    }
  }
}
