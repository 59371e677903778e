/*
 * Builds RESTEasy clients that send their requests through an Apache HttpClient engine. Each
 * createClient call makes a new client with its own pooled connection manager, which registers
 * plain sockets for http and TLS with the default hostname verifier for https.
 */
package evbeRel.service.layout;

import javax.net.ssl.SSLContext;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;

public final class RestClientFactory {
  /**
   * Callers get a fresh client per call, and none of the services here close these clients after
   * use.
   */
  public static ResteasyClient createClient() {
    return new ResteasyClientBuilder().httpEngine(new ApacheHttpClient43Engine(createHttpClient()))
        .build();
  }

  /**
   * The same SSLContext serves both the builder and the https socket factory. Checked failures
   * while building it are rethrown unchecked, so callers need no throws clause.
   */
  private static CloseableHttpClient createHttpClient() {
    try {
      // no custom trust material: the default trust store checks server certificates
      SSLContext ssl = new SSLContextBuilder().build();
      return HttpClientBuilder.create().setSSLContext(ssl)
          .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<org.apache.http.conn.socket.ConnectionSocketFactory>create()
              .register("http", PlainConnectionSocketFactory.INSTANCE)
              .register("https", new SSLConnectionSocketFactory(ssl, SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
              .build()))
          .build();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
