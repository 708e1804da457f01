package mellano.awsi.tools.console;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A few plain HTTP calls for the web application's tests. */
public class Http {

  /** The status of the last call, its Set-Cookie and Location headers. */
  public int status;
  public String setCookie;
  public String location;
  /** The answer of the last call as bytes. */
  public byte[] body;
  /** Sent with every call when not null. */
  public String cookie;

  public String get(String url) throws Exception {
    return call(url, null, null);
  }

  /** Posts body with the given content type and returns the answer's text (also on an error status). */
  public String call(String url, String contentType, byte[] body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setInstanceFollowRedirects(false);
    if (cookie != null) {
      c.setRequestProperty("Cookie", cookie);
    }
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
      c.setRequestProperty("SOAPAction", "\"\"");
      OutputStream out = c.getOutputStream();
      out.write(body);
      out.close();
    }
    status = c.getResponseCode();
    setCookie = c.getHeaderField("Set-Cookie");
    location = c.getHeaderField("Location");
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    this.body = in == null ? new byte[0] : readBytes(in);
    return new String(this.body, "UTF-8");
  }

  /** All that in gives, as bytes. */
  public static byte[] readBytes(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream res = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      res.write(buf, 0, n);
    }
    return res.toByteArray();
  }

  /** All that in gives, as UTF-8 text. */
  public static String read(InputStream in) throws java.io.IOException {
    return new String(readBytes(in), "UTF-8");
  }

  /** A port free on this machine now. */
  public static int freePort() throws java.io.IOException {
    java.net.ServerSocket s = new java.net.ServerSocket(0);
    int p = s.getLocalPort();
    s.close();
    return p;
  }

  public String post(String url, String form) throws Exception {
    return call(url, "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
  }

  /** A SOAP call of operation (no arguments but arg, if not null) in namespace urn:t. */
  public String soap(String url, String operation, String arg) throws Exception {
    String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
        + "<t:" + operation + " xmlns:t=\"urn:t\">" + (arg == null ? "" : "<a>" + arg + "</a>") + "</t:" + operation + ">"
        + "</soapenv:Body></soapenv:Envelope>";
    return call(url, "text/xml; charset=utf-8", env.getBytes("UTF-8"));
  }
}
