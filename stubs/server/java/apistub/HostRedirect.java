/*
 * Stand-in for the shop's API server (not the real server): test-side URL routing. Requests the
 * app sends without its MockConfig interceptor (Bee uploads to https://<apiHost>/mapi/ajax/uploadpic,
 * image uploads, statistics) go to fixed hosts; once installed, this sends http/https URLs whose
 * host is in the list (or, with an empty list, any host other than 127.0.0.1/localhost) to the
 * running ApiServer over plain http, keeping path and query. Other URLs use the JDK's own handlers.
 * A JVM takes one URLStreamHandlerFactory, so install() is idempotent and later calls only change
 * the target. Robolectric loads this class once per sandbox (each its own ApiServer), so the target
 * is kept in system properties, which the one factory of the JVM reads whichever sandbox set it.
 */
package apistub;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class HostRedirect {

    private static final String TARGET = "apistub.redirect.target";
    private static final String HOSTS = "apistub.redirect.hosts";
    private static final String INSTALLED = "apistub.redirect.installed";
    private static URL httpBase;
    private static URL httpsBase;

    private HostRedirect() {
    }

    /** Routes the given hosts (all non-loopback hosts if none are given) to the server. */
    public static synchronized void install(ApiServer server, String... hostNames) throws MalformedURLException {
        System.setProperty(TARGET, server.baseUrl());
        System.setProperty(HOSTS, String.join(",", hostNames));
        synchronized (System.class) {
            if (System.getProperty(INSTALLED) != null) {
                return;
            }
            System.setProperty(INSTALLED, "true");
        }
        // URLs made before the factory keep the JDK handlers; new URL(base, spec) reuses them.
        httpBase = new URL("http://127.0.0.1/");
        httpsBase = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String base = System.getProperty(TARGET, "");
                    String names = System.getProperty(HOSTS, "");
                    Set<String> hosts = new HashSet<>(Arrays.asList(names.split(",")));
                    String host = u.getHost();
                    boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
                    if (!base.isEmpty() && (names.isEmpty() ? !local : hosts.contains(host))) {
                        String file = u.getFile().isEmpty() ? "/" : u.getFile();
                        return new URL(httpBase, base + file).openConnection();
                    }
                    return new URL("https".equals(u.getProtocol()) ? httpsBase : httpBase, u.toString()).openConnection();
                }
            };
        });
    }

    /** Stops routing (the factory stays, passing everything to the JDK handlers). */
    public static synchronized void clear() {
        System.setProperty(TARGET, "");
    }
}
