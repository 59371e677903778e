package evbeRel.service.layout;

import com.c.a.c.af;
import com.c.a.c.bc;
import com.c.a.c.l_2;

public abstract class BaseApiService {
  public static String baseUrl = "https://api.cookbook.example/api/v1";

  static {
    org.apache.commons.c.g.b(System.getProperty("debug"), "true");
  }

  /**
   * One mapper is shared by every service.
   */
  public static af mapper = jsonMapper();

  private static af jsonMapper() {
    af om = new af();
    om.registerModule(new com.c.a.d.a.b_2());
    // Dates are written as text, not as numeric timestamps.
    om.configure(bc.WRITE_DATES_AS_TIMESTAMPS, false);
    // A single JSON value where a list is expected is read as a one-element list.
    om.configure(l_2.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    return om;
  }
}
