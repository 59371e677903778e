package evbeRel.service.layout;

import javax.net.ssl.SSLContext;

import org.apache.a.h.b.v;
import org.apache.a.h.c.ad;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;

public final class RestClientFactory {
  /**
   * Builds a fresh client on every call, backed by an HTTP client that has both http and https
   * registered.
   */
  public static ResteasyClient createClient() {
    return new ResteasyClientBuilder().a(new ApacheHttpClient43Engine(createHttpClient()))
        .b();
  }

  private static org.apache.a.h.b.h createHttpClient() {
    try {
      // no custom trust material: the default trust store checks server certificates
      SSLContext ssl = new org.apache.a.n.a_2().a();
      return v.a().a(ssl)
          .a(new ad(org.apache.a.d.g.a()
              .a("http", org.apache.a.e.d.c.a)
              .a("https", new org.apache.a.e.e.h(ssl, org.apache.a.e.e.g.a))
              .b()))
          .c();
    } catch (Exception ex) {
      // Setup failures are rethrown unchecked, so callers need no throws clause.
      throw new RuntimeException(ex);
    }
  }
}
