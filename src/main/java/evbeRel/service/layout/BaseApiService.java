/*
 * Shared base for the REST services: holds the API root URL that subclasses build their paths
 * from, and one Jackson mapper set up for java.time types.
 */
package evbeRel.service.layout;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public abstract class BaseApiService {
  /**
   * The system property evberel.apiUrl points the program at another server, e.g. the stand-in.
   */
  public static String baseUrl = System.getProperty("evberel.apiUrl", "https://api.cookbook.example/api/v1");

  public static ObjectMapper mapper = jsonMapper();

  /**
   * Writes dates as ISO text instead of numbers, and reads a lone JSON value where an array is
   * expected as a one-element array.
   */
  private static ObjectMapper jsonMapper() {
    ObjectMapper om = new ObjectMapper();
    om.registerModule(new com.fasterxml.jackson.datatype.jsr310.JavaTimeModule());
    om.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    return om;
  }
}
