/*
 * Wraps a multipart form as a generic entity so the client can choose the multipart writer;
 * ImageService.uploadRecipeImage sends it.
 */
package evbeRel.service.layout;

import javax.ws.rs.core.GenericEntity;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataOutput;

final class ImageListEntity extends GenericEntity<MultipartFormDataOutput> {
  ImageListEntity(ImageService service, MultipartFormDataOutput form) {
    super(form);
  }
}
