/*
 * Builds full addresses from the configured API address. Image paths and the agreement page are
 * resolved against a server root cut from that address. The captcha address appends query
 * parameters to the API address itself. serverRoot gets the root by keeping everything up to the
 * first "/" after the scheme.
 */
package com.bridalio.www.common.url;

import com.bridalio.www.common.SessionManager;

/**
 * Addresses on the API server. The API address comes from the system property "api.url" (the
 * same setting ShopApiClient reads), read on every call.
 */
public final class ApiUrls {

    private static final String DEFAULT_API_URL = "https://shop.example/api.php";

    private ApiUrls() {
    }

    private static String apiUrl() {
        return System.getProperty("api.url", DEFAULT_API_URL);
    }

    /**
     * Scheme, host and port of the API address, ending in "/": "https://shop.example/api.php"
     * gives "https://shop.example/".
     */
    private static String serverRoot() {
        String api = apiUrl();
        int schemeEnd = api.indexOf("://");
        // The search for "/" starts after "://", so the scheme's own slashes are skipped. With no
        // scheme it starts at 0, and an address with no path gets "/" appended.
        int pathStart = api.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        return pathStart < 0 ? api + "/" : api.substring(0, pathStart + 1);
    }

    /**
     * An absolute URL is returned unchanged; a relative path is put under the server root
     * ("upload/a.jpg" and "/upload/a.jpg" both give "https://shop.example/upload/a.jpg"). Null or
     * empty comes back as it is.
     */
    public static String getImageUrl(String path) {
        // Only text containing "://" counts as absolute.
        if (path == null || path.length() == 0 || path.contains("://")) {
            return path;
        }
        // Dropping one leading "/" avoids a double slash after the root, which already ends in
        // "/".
        return serverRoot() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The captcha image for the current token. The server keeps one captcha per token, so the
     * code typed in is checked against the image last fetched with that token.
     */
    public static String getSeccodeUrl() {
        String token = SessionManager.token;
        // A null token is sent as an empty value.
        return apiUrl() + "?r=/account/seccode&appcode=YOUR_APP_CODE&token=" + (token != null ? token : "");
    }

    /**
     * The user agreement page on the same server.
     */
    public static String getAgreementUrl() {
        return serverRoot() + "agreement.html";
    }
}
