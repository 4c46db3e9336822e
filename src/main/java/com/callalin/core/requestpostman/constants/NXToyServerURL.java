/*
 * Picks page and webshop base URLs from a process-wide server environment, which starts as Live,
 * and can rewrite any URL's scheme and host to an override. Both settings are static, so a setter
 * call affects every later lookup in the process. An override set through setServerURLOverride
 * takes precedence over the system property "toy.server.url", which is read again on each redirect
 * call.
 */
package com.callalin.core.requestpostman.constants;

import com.callalin.core.log.NXLog;

/**
 * ServerURL setting controller
 *
 */
public class NXToyServerURL {

    private static final String LIVE_PAGE_URL           = "https://m-page.toy.example";
    private static final String ALPHA_PAGE_URL          = "http://alpha-page.toy.example";
    private static final String DEV_PAGE_URL            = "https://mt-page.toy.example";

    private static final String LIVE_WEBSHOP_URL        = "https://shop.toy.example";
    private static final String ALPHA_WEBSHOP_URL       = "http://alpha-shop.toy.example";
    private static final String DEV_WEBSHOP_URL         = "https://dev-shop.toy.example";

    /**
     * Read by both URL getters and by the constructor's log line; changing it does not alter
     * strings already returned.
     */
    private static ServerEnvironments SERVER_ENVIRONMENTS = ServerEnvironments.Live;

    /**
     * Constructing an instance only logs the current environment name; it changes no state.
     */
    public NXToyServerURL() {
        final NXToyServerURL.ServerEnvironments sName = getServerEnvironments();
        NXLog.debug("Server URL is " + sName.getValue());
    }

    /**
     * When set (here or by the system property "toy.server.url", e.g. "http://127.0.0.1:8080"),
     * it replaces the scheme and host of every server URL the HTTP clients use.
     */
    private static String serverURLOverride;

    public static void setServerURLOverride(String url) { serverURLOverride = url; }

    private static String getServerURLOverride() {
        return serverURLOverride != null ? serverURLOverride : System.getProperty("toy.server.url");
    }

    /**
     * The url with its scheme and host (and port) replaced by the override; unchanged when none is
     * set. A url without a host (a bare path or "") gets the override in front.
     */
    public static String redirect(String url) {
        String override = getServerURLOverride();
        if (override == null || override.isEmpty() || url == null) {
            return url;
        }
        if (override.endsWith("/")) {
            override = override.substring(0, override.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        // With no "://" the url is treated as having no host, so "/notice" becomes the override
        // followed by "/notice".
        if (schemeEnd < 0) {
            return override + url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return override + url.substring(pathStart);
    }

    public static ServerEnvironments getServerEnvironments()    { return SERVER_ENVIRONMENTS; }
    public static void               setServerEnvironments(ServerEnvironments se) {SERVER_ENVIRONMENTS = se; }

    public enum ServerEnvironments {
        Live("Live"),
        Alpha("Alpha"),
        Development("Development");

        private String value;

        private ServerEnvironments(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Alpha and Development get their own constants, and Live falls to the live URL; the result is
     * not passed through redirect here.
     */
    public static String getPageServerURL() {
        String pageServerURL = LIVE_PAGE_URL;

        switch (SERVER_ENVIRONMENTS) {
            case Alpha:
                pageServerURL = ALPHA_PAGE_URL;
                break;
            case Development:
                pageServerURL = DEV_PAGE_URL;
                break;
            case Live:
            default:
                pageServerURL = LIVE_PAGE_URL;
                break;
        }

        return pageServerURL;
    }

    /**
     * Uses the same environment mapping as getPageServerURL, with the webshop constants.
     */
    public static String getWebshopServerURL() {
        String webshopServerURL = LIVE_WEBSHOP_URL;

        switch (SERVER_ENVIRONMENTS) {
            case Alpha:
                webshopServerURL = ALPHA_WEBSHOP_URL;
                break;
            case Development:
                webshopServerURL = DEV_WEBSHOP_URL;
                break;
            case Live:
            default:
                webshopServerURL = LIVE_WEBSHOP_URL;
                break;
        }
        return webshopServerURL;
    }
}
