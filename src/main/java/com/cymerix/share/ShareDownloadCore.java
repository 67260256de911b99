/*
 * Turns free text containing a share link into a ShareRequest, then classifies the link's provider
 * either from the URL alone (classify) or by fetching the page (probe) and inspecting its HTML
 * (inspectHtml). parseInput takes the first http(s) URL from the input, splits a password off a
 * '#' fragment or finds one in the surrounding text, and derives the origin. probe opens the URL
 * with open, which follows redirects and buffers only text bodies; a non-text response becomes a
 * single direct-file result named by guessFileName, while a text body goes to inspectHtml.
 * inspectHtml combines detectProvider, requiresPassword, extractShareId and extractVisibleItems
 * into one ShareResult whose metadata carries share id, origin, password, final URL, content type
 * and title. Every field is static final, so calls share no mutable state.
 */
package com.cymerix.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Pure Java, dependency-free core for cloud storage share downloads.
 *
 * <p>This class only classifies links and extracts clues from public pages. It does not bypass
 * anti-bot, login, captcha, payment, or access-control checks.</p>
 */
public final class ShareDownloadCore {
    /**
     * Sent as the User-Agent header of each connection that open makes.
     */
    public static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/118.0.0.0 Safari/537.36 Edg/118.0.2088.76";

    /**
     * Matches an http or https URL up to the first whitespace, ideographic space (U+3000), angle
     * bracket or quote; trailing punctuation it still captures is stripped later by trimUrl.
     */
    private static final Pattern URL_PATTERN =
            Pattern.compile("https?://[^\\s\\u3000<>\"']+", Pattern.CASE_INSENSITIVE);
    /**
     * Finds a code written after a label such as 提取码 or pwd, followed by a colon, full-width
     * colon, equals sign or whitespace; the code is 2 to 16 letters, digits, underscores or
     * hyphens, e.g. "提取码：ab12" yields "ab12".
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("(?:提取码|访问码|密码|pwd|pass|code)\\s*[：:=\\s]+([A-Za-z0-9_-]{2,16})",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Reads the password from a pwd, password, pass or code query parameter; findPassword tries it
     * before the text labels, so a URL parameter wins.
     */
    private static final Pattern PWD_QUERY_PATTERN =
            Pattern.compile("(?:[?&](?:pwd|password|pass|code)=)([A-Za-z0-9_-]{2,16})",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Matches a "ShareKey" JSON key whose quotes may be backslash-escaped, as in JSON embedded
     * inside a script string, and captures the value up to the next quote or backslash.
     */
    private static final Pattern SHARE_KEY_PATTERN =
            Pattern.compile("\\\\?\"ShareKey\\\\?\"\\s*:\\s*\\\\?\"([^\\\\\"]+)",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Group 2 is the anchor's quoted href (the backreference makes the closing quote match the
     * opening one) and group 3 its inner markup; DOTALL lets anchor text span lines.
     */
    private static final Pattern HREF_PATTERN =
            Pattern.compile("<a\\b[^>]*?href\\s*=\\s*(['\"])(.*?)\\1[^>]*>(.*?)</a>",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TITLE_PATTERN =
            Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * PREMIUM_CLOUD_TOKEN is CLOUD_TOKEN with one leading character added, so every premium host
     * also contains CLOUD_TOKEN; that is why classifyByUrl tests PREMIUM_CLOUD_HOST before
     * isCloudStorageHost.
     */
    private static final String CLOUD_TOKEN = token('l', 'a', 'n', 'z', 'o', 'u');
    private static final String PREMIUM_CLOUD_TOKEN = token('i', 'l', 'a', 'n', 'z', 'o', 'u');
    private static final String PREMIUM_CLOUD_HOST = PREMIUM_CLOUD_TOKEN + ".com";

    private ShareDownloadCore() {
    }

    /**
     * Picks the charset parameter of a Content-Type header, e.g. "text/html; charset=GBK" gives
     * GBK; a missing header, a missing parameter, or a name Charset.forName rejects all give
     * UTF-8.
     */
    private static Charset charsetFromContentType(String contentType) {
        Matcher matcher = Pattern.compile("charset=([^;]+)", Pattern.CASE_INSENSITIVE)
                .matcher(nullToEmpty(contentType));
        if (matcher.find()) {
            try {
                return Charset.forName(matcher.group(1).trim());
            } catch (Exception ignored) {
                // Fall back to UTF-8 when the server reports an invalid encoding.
            }
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Makes no network request: parseInput throws IllegalArgumentException when the input has no
     * URL, and success is true exactly when classifyByUrl recognises the URL. passwordRequired is
     * false because no page has been read.
     */
    public static ShareResult classify(String input) {
        ShareRequest request = parseInput(input);
        ShareProvider provider = classifyByUrl(request.getShareUrl());
        String shareId = extractShareId(request.getShareUrl(), provider);
        return ShareResult.builder(request)
                .provider(provider)
                .success(provider != ShareProvider.UNKNOWN)
                .message(provider == ShareProvider.UNKNOWN
                        ? "Unsupported or unknown share URL."
                        : "Classified by URL.")
                .passwordRequired(false)
                .putMetadata("shareId", shareId)
                .putMetadata("baseUrl", request.getBaseUrl())
                .putMetadata("password", request.getPassword())
                .build();
    }

    /**
     * Runs substring tests on the whole lowercased URL, not just its host, so a recognised domain
     * appearing in a path or query also matches. Null input gives UNKNOWN.
     */
    public static ShareProvider classifyByUrl(String url) {
        String lowerUrl = nullToEmpty(url).toLowerCase(Locale.ROOT);
        if (lowerUrl.contains("123pan.com")
                || lowerUrl.contains("123pan.cn")
                || lowerUrl.contains("123865.com")) {
            return ShareProvider.PAN_123;
        }
        if (lowerUrl.contains(PREMIUM_CLOUD_HOST)) {
            return ShareProvider.CLOUD_STORAGE_PREMIUM;
        }
        if (isCloudStorageHost(lowerUrl)) {
            return ShareProvider.CLOUD_STORAGE;
        }
        if (lowerUrl.contains("feijipan.com")
                || lowerUrl.contains("feejii.com")
                || lowerUrl.contains(".feijipan.")) {
            return ShareProvider.FEIJIPAN;
        }
        if (lowerUrl.contains("sgwbox.com")) {
            return ShareProvider.SGWBOX;
        }
        return ShareProvider.UNKNOWN;
    }

    /**
     * Scripts and styles are removed first so their contents go with their tags; entities are
     * decoded only after tag removal, so a decoded "&lt;b&gt;" survives as the literal text "<b>";
     * whitespace runs then collapse to one space.
     */
    private static String cleanupText(String text) {
        text = nullToEmpty(text);
        text = text.replaceAll("(?is)<script.*?</script>", "");
        text = text.replaceAll("(?is)<style.*?</style>", "");
        text = text.replaceAll("<[^>]+>", "");
        text = htmlDecode(text);
        text = text.replaceAll("\\s+", " ");
        return text.trim();
    }

    /**
     * Refines classifyByUrl with page fingerprints, and the first rule that matches wins, so rule
     * order sets priority. A page carrying the PAN_123 markers is classified PAN_123 even when the
     * URL points elsewhere.
     */
    public static ShareProvider detectProvider(String url, String html) {
        ShareProvider provider = classifyByUrl(url);
        String body = nullToEmpty(html);
        String lowerHtml = body.toLowerCase(Locale.ROOT);
        String lowerUrl = nullToEmpty(url).toLowerCase(Locale.ROOT);

        if (lowerUrl.contains("sgwbox.com")) return ShareProvider.SGWBOX;
        if (body.contains("123云盘") || lowerHtml.contains("123pan.com")
                || provider == ShareProvider.PAN_123) {
            return ShareProvider.PAN_123;
        }
        // The body markers 优享版 or 优选 alone are enough for CLOUD_STORAGE_PREMIUM, and this test
        // runs before the plain CLOUD_STORAGE fingerprints below.
        if (lowerUrl.contains(PREMIUM_CLOUD_HOST) || body.contains("优享版")
                || body.contains("优选") || lowerHtml.contains(PREMIUM_CLOUD_TOKEN)
                || provider == ShareProvider.CLOUD_STORAGE_PREMIUM) {
            return ShareProvider.CLOUD_STORAGE_PREMIUM;
        }
        // These are page fingerprints, so a page reached through an unrecognised host can still be
        // classified as CLOUD_STORAGE; a host that classifyByUrl knows keeps its own provider.
        if (provider == ShareProvider.UNKNOWN && (body.contains(">文件大小：</span>") || lowerHtml.contains("acw_sc__v2")
                || lowerHtml.contains("<iframe") || lowerHtml.contains("/filemoreajax.php")
                || lowerHtml.contains("/ajaxm.php?") || lowerHtml.contains("woozooo.com"))
                || provider == ShareProvider.CLOUD_STORAGE) {
            return ShareProvider.CLOUD_STORAGE;
        }
        if (body.contains("小飞机网盘") || lowerUrl.contains(".feijipan.")
                || lowerUrl.contains("feijipan.com") || lowerUrl.contains("feejii.com")) {
            return ShareProvider.FEIJIPAN;
        }
        if (body.contains("雀云网盘") || body.contains("<title>雀云文件分享</title>")) {
            return ShareProvider.QUYUN;
        }
        if (body.contains("OPENLIST") || body.contains("window.ALIST")) {
            return ShareProvider.ALIST;
        }
        // These origins match by prefix, so only https URLs beginning with that exact host
        // qualify, while 4275.com may appear anywhere in the URL.
        if (lowerUrl.startsWith("https://qing.mvvs.cn")
                || lowerUrl.startsWith("https://dudu-lucky.com")
                || lowerUrl.startsWith("https://lecoauto.com")
                || lowerUrl.contains("4275.com")) {
            return ShareProvider.GENERIC_PAGE;
        }
        // Each provider classifyByUrl can return is caught by an earlier rule here, so this
        // returns UNKNOWN.
        return provider;
    }

    /**
     * Known types map first, and the containment tests run in order, e.g.
     * "application/x-zip-compressed" gives "zip". Otherwise the media subtype is used:
     * "application/pdf; charset=x" gives "pdf", while a subtype longer than 10 characters or
     * containing '*' gives "".
     */
    private static String extensionFromContentType(String contentType) {
        String lower = nullToEmpty(contentType).toLowerCase(Locale.ROOT);
        if (lower.contains("vnd.android.package-archive")) return "apk";
        if (lower.contains("zip")) return "zip";
        if (lower.contains("json")) return "json";
        if (lower.contains("png")) return "png";
        if (lower.contains("jpeg")) return "jpg";
        if (lower.contains("octet-stream")) return "bin";
        int slashIndex = lower.indexOf('/');
        if (slashIndex >= 0) {
            String subtype = lower.substring(slashIndex + 1);
            int semicolonIndex = subtype.indexOf(';');
            if (semicolonIndex >= 0) {
                subtype = subtype.substring(0, semicolonIndex);
            }
            if (!subtype.isEmpty() && subtype.length() <= 10 && subtype.indexOf('*') < 0) {
                return subtype;
            }
        }
        return "";
    }

    /**
     * A sharekey, shareid, folderid or code query parameter wins for every provider; its value
     * runs up to the next &, # or ? and is URL-decoded, e.g. "?shareId=a%2Fb" gives "a/b".
     */
    public static String extractShareId(String url, ShareProvider provider) {
        String value = nullToEmpty(url);
        if (value.isEmpty()) return "";
        String lowerUrl = value.toLowerCase(Locale.ROOT);
        Matcher queryMatcher = Pattern.compile(
                        "(?:sharekey|shareid|folderid|code)=([^&#?]+)", Pattern.CASE_INSENSITIVE)
                .matcher(value);
        if (queryMatcher.find()) {
            return urlDecode(queryMatcher.group(1));
        }

        // FEIJIPAN and PAN_123 links take the path segment after /s/, without decoding.
        if (provider == ShareProvider.FEIJIPAN) {
            Matcher matcher = Pattern.compile("/s/([^/?#]+)", Pattern.CASE_INSENSITIVE)
                    .matcher(value);
            if (matcher.find()) return matcher.group(1);
        }
        if (provider == ShareProvider.PAN_123) {
            Matcher matcher = Pattern.compile("/s/([^/?#]+)", Pattern.CASE_INSENSITIVE)
                    .matcher(value);
            if (matcher.find()) return matcher.group(1);
        }

        int questionIndex = value.indexOf('?');
        if (questionIndex >= 0) value = value.substring(0, questionIndex);
        int hashIndex = value.indexOf('#');
        if (hashIndex >= 0) value = value.substring(0, hashIndex);
        if (value.endsWith("/")) value = value.substring(0, value.length() - 1);
        int slashIndex = value.lastIndexOf('/');
        if (slashIndex >= 0) value = value.substring(slashIndex + 1);
        if (value.contains(".")) value = value.substring(0, value.indexOf('.'));
        if (lowerUrl.contains(PREMIUM_CLOUD_HOST) && value.isEmpty()) return "";
        return value;
    }

    /**
     * Returns the first ShareKey value in the page, or "" when none is found.
     */
    public static String extractShareKeyFromHtml(String html) {
        Matcher matcher = SHARE_KEY_PATTERN.matcher(nullToEmpty(html));
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Only the first title element is used; its text is cleaned the same way as anchor text.
     */
    private static String extractTitle(String html) {
        Matcher matcher = TITLE_PATTERN.matcher(nullToEmpty(html));
        if (!matcher.find()) return "";
        return cleanupText(matcher.group(1));
    }

    /**
     * Links resolve against the origin of finalUrl, or of the share URL when finalUrl is null or
     * empty, so relative paths resolve from the site root rather than from the page's directory. A
     * GENERIC_PAGE keeps every link; other providers keep only links whose resolved URL ends in
     * .apk, .zip, .rar or .7z or contains "down". Items keep their order of first appearance.
     */
    public static List<ShareItem> extractVisibleItems(
            ShareRequest request, String html, String finalUrl, ShareProvider provider) {
        List<ShareItem> items = new ArrayList<>();
        String body = nullToEmpty(html);
        String baseUrl = findBaseUrl(nullToEmpty(finalUrl).isEmpty()
                ? request.getShareUrl()
                : finalUrl);
        Set<String> seen = new LinkedHashSet<>();

        Matcher matcher = HREF_PATTERN.matcher(body);
        while (matcher.find()) {
            String href = htmlDecode(matcher.group(2).trim());
            String name = cleanupText(matcher.group(3));
            // Script pseudo-links and in-page anchors are skipped before resolving; the href was
            // entity-decoded so an "&amp;" in its query string becomes "&".
            if (href.isEmpty() || href.startsWith("javascript:") || href.startsWith("#")) {
                continue;
            }
            String absoluteUrl = resolveUrl(baseUrl, href);
            String lowerHref = absoluteUrl.toLowerCase(Locale.ROOT);
            boolean interesting = provider == ShareProvider.GENERIC_PAGE
                    || lowerHref.endsWith(".apk")
                    || lowerHref.endsWith(".zip")
                    || lowerHref.endsWith(".rar")
                    || lowerHref.endsWith(".7z")
                    || lowerHref.contains("/download")
                    || lowerHref.contains("down");
            if (!interesting) continue;
            // Anchor text shorter than two characters, such as an icon-only link, is replaced by a
            // name guessed from the URL; when the last path segment has no dot, guessFileName
            // falls back to the current time in milliseconds plus ".bin".
            if (name.length() < 2) {
                name = guessFileName(absoluteUrl, absoluteUrl, "", "");
            }
            // seen.add returns false for a URL already taken, so a repeated link keeps the name
            // from its first occurrence.
            if (seen.add(absoluteUrl)) {
                items.add(new ShareItem(name, absoluteUrl));
            }
        }

        String title = extractTitle(body);
        // When no link qualifies, a recognised page still yields one item named after its title
        // and pointing at the original share URL.
        if (items.isEmpty() && !title.isEmpty() && provider != ShareProvider.UNKNOWN) {
            items.add(new ShareItem(title, request.getShareUrl()));
        }
        return items;
    }

    /**
     * The extended filename*=UTF-8'' form is preferred; otherwise a plain filename, quoted or not,
     * is taken up to a quote or semicolon. Both are URL-decoded, so a '+' in a plain name becomes
     * a space.
     */
    private static String fileNameFromContentDisposition(String disposition) {
        String value = nullToEmpty(disposition);
        Matcher matcher = Pattern.compile(
                        "filename\\*=UTF-8''([^;]+)", Pattern.CASE_INSENSITIVE)
                .matcher(value);
        if (matcher.find()) return urlDecode(matcher.group(1).trim());
        matcher = Pattern.compile(
                        "filename=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                .matcher(value);
        if (matcher.find()) return urlDecode(matcher.group(1).trim());
        return "";
    }

    private static String fileNameFromUrl(String url) {
        String value = nullToEmpty(url);
        int index = value.indexOf('?');
        if (index >= 0) value = value.substring(0, index);
        index = value.indexOf('#');
        if (index >= 0) value = value.substring(0, index);
        if (value.endsWith("/")) value = value.substring(0, value.length() - 1);
        int slash = value.lastIndexOf('/');
        if (slash >= 0) value = value.substring(slash + 1);
        return value.contains(".") ? urlDecode(value) : "";
    }

    private static String findBaseUrl(String url) {
        try {
            URI uri = URI.create(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            if (scheme == null || host == null) return "";
            return scheme + "://" + host + (port > 0 ? ":" + port : "");
        } catch (Exception ignored) {
            int index = url.indexOf("/", 10);
            return index >= 0 ? url.substring(0, index) : url;
        }
    }

    private static String findPassword(String text, String url) {
        Matcher matcher = PWD_QUERY_PATTERN.matcher(url);
        if (matcher.find()) return urlDecode(matcher.group(1));

        matcher = PASSWORD_PATTERN.matcher(text);
        if (matcher.find()) return matcher.group(1).trim();

        int urlIndex = text.indexOf(url) + url.length();
        if (urlIndex > 0 && urlIndex < text.length()) {
            String near = text.substring(urlIndex);
            matcher = Pattern.compile("#\\s*([A-Za-z0-9_-]{2,16})").matcher(near);
            if (matcher.find()) return matcher.group(1);
        }
        return "";
    }

    /**
     * Names come from, in order, Content-Disposition, the requested URL, the final URL after
     * redirects, and finally the current time in milliseconds with an extension from the content
     * type: "application/zip" gives "<millis>.zip", and a type with no usable subtype gives
     * ".bin".
     */
    private static String guessFileName(String url, String finalUrl, String contentType,
            String contentDisposition) {
        String name = fileNameFromContentDisposition(contentDisposition);
        if (!name.isEmpty()) return name;

        name = fileNameFromUrl(url);
        if (name.isEmpty()) name = fileNameFromUrl(finalUrl);
        if (!name.isEmpty()) return name;

        String extension = extensionFromContentType(contentType);
        return System.currentTimeMillis() + (extension.isEmpty() ? ".bin" : "." + extension);
    }

    /**
     * Only five entities are decoded, and "&amp;" goes first, so "&amp;lt;" becomes "&lt;" rather
     * than "<".
     */
    private static String htmlDecode(String text) {
        return nullToEmpty(text)
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'");
    }

    /**
     * Treats the share URL as the final URL and assumes an HTML content type; no request is made.
     */
    public static ShareResult inspectHtml(ShareRequest request, String html) {
        return inspectHtml(request, html, request.getShareUrl(), "text/html");
    }

    /**
     * The provider is detected from the original share URL, not finalUrl, so redirects do not
     * change the classification; finalUrl only affects link resolution and metadata.
     */
    public static ShareResult inspectHtml(ShareRequest request, String html,
            String finalUrl, String contentType) {
        String body = nullToEmpty(html);
        ShareProvider provider = detectProvider(request.getShareUrl(), body);
        boolean passwordRequired = requiresPassword(provider, body, request);
        String shareId = extractShareId(request.getShareUrl(), provider);
        List<ShareItem> items = extractVisibleItems(request, body, finalUrl, provider);

        boolean success = provider != ShareProvider.UNKNOWN;
        String message = success ? "Share page classified." : "Unsupported share page.";
        // The not-found message is chosen only for unclassified pages; a recognised provider
        // showing these markers still reports success.
        if (!success && (body.contains("\"message\":\"分享页面不存在\"")
                || body.contains("系统升级维护中"))) {
            message = "Share page does not exist.";
        }
        // A classified page that asks for a password fails unless the request already carries one;
        // passwordRequired stays true in the result either way.
        if (success && passwordRequired && !request.hasPassword()) {
            success = false;
            message = "Password required.";
        }

        return ShareResult.builder(request)
                .provider(provider)
                .success(success)
                .message(message)
                .passwordRequired(passwordRequired)
                .addItems(items)
                .putMetadata("shareId", shareId)
                .putMetadata("baseUrl", request.getBaseUrl())
                .putMetadata("password", request.getPassword())
                .putMetadata("finalUrl", nullToEmpty(finalUrl))
                .putMetadata("contentType", nullToEmpty(contentType))
                .putMetadata("title", extractTitle(body))
                .build();
    }

    /**
     * Receives the whole lowercased URL rather than a bare host, and needs one of the three name
     * fragments plus ".com", ".cn" or ".net" anywhere in it.
     */
    private static boolean isCloudStorageHost(String host) {
        return (host.contains(CLOUD_TOKEN) || host.contains("woozooo")
                || host.contains("lanrar"))
                && (host.contains(".com") || host.contains(".cn")
                || host.contains(".net"));
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Makes one request and buffers the body only for text, JSON or HTML content types; for any
     * other type the body is "" and the stream is never read, so a binary download is not pulled
     * into memory. HttpURLConnection follows redirects only within the same protocol.
     * getResponseCode throws IOException when no response arrives, and that exception propagates.
     */
    private static HttpResponse open(String url, String referer, int timeoutMillis) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Unsupported URLConnection: " + urlConnection.getClass().getName());
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
        if (referer != null && !referer.isEmpty()) {
            connection.setRequestProperty("Referer", referer);
        }

        int statusCode = connection.getResponseCode();
        String contentType = nullToEmpty(connection.getContentType());
        String contentDisposition = nullToEmpty(connection.getHeaderField("Content-Disposition"));
        String finalUrl = connection.getURL() == null ? url : connection.getURL().toString();
        boolean textContent = contentType.toLowerCase(Locale.ROOT).startsWith("text/")
                || contentType.toLowerCase(Locale.ROOT).contains("json")
                || contentType.toLowerCase(Locale.ROOT).contains("html");
        String body = "";
        if (textContent) {
            // Statuses of 400 or above carry their body on getErrorStream, which may be null; the
            // body then stays "".
            InputStream inputStream = statusCode >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            if (inputStream != null) {
                // Because Accept-Encoding is set by hand, HttpURLConnection hands over the body
                // still compressed, so it is unwrapped here according to Content-Encoding before
                // characters are decoded.
                String encoding = nullToEmpty(connection.getContentEncoding())
                        .toLowerCase(Locale.ROOT);
                if (encoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                } else if (encoding.contains("deflate")) {
                    inputStream = new InflaterInputStream(inputStream);
                }
                body = readFully(inputStream, charsetFromContentType(contentType));
            }
        }
        // Releases the connection once any text body has been read in full.
        connection.disconnect();
        return new HttpResponse(
                statusCode >= 200 && statusCode < 400, statusCode, finalUrl, contentType,
                contentDisposition, textContent, body);
    }

    public static ShareRequest parseInput(String input) {
        String trimmed = nullToEmpty(input).trim();
        Matcher matcher = URL_PATTERN.matcher(trimmed);
        if (!matcher.find()) {
            throw new IllegalArgumentException("No http or https share URL found.");
        }

        String url = trimUrl(matcher.group());
        String password = "";
        String baseUrl = url;
        int hashIndex = url.indexOf('#');
        if (hashIndex >= 0) {
            password = url.substring(hashIndex + 1).trim();
            baseUrl = url.substring(0, hashIndex);
        }
        if (password.isEmpty()) password = findPassword(trimmed, url);
        return new ShareRequest(trimmed, url, baseUrl, findBaseUrl(baseUrl), password);
    }

    /**
     * Uses a 15-second connect and read timeout.
     */
    public static ShareResult probe(String input) throws IOException {
        return probe(input, 15000);
    }

    /**
     * The share URL serves as its own Referer. Network failures propagate as IOException, while a
     * status outside 200-399 becomes an unsuccessful result classified from the URL alone.
     */
    public static ShareResult probe(String input, int timeoutMillis) throws IOException {
        ShareRequest request = parseInput(input);
        HttpResponse response = open(request.getShareUrl(), request.getShareUrl(), timeoutMillis);
        if (!response.success) {
            return ShareResult.builder(request)
                    .provider(classifyByUrl(request.getShareUrl()))
                    .success(false)
                    .message("Cannot open share URL: HTTP " + response.statusCode)
                    .putMetadata("shareId",
                            extractShareId(request.getShareUrl(), classifyByUrl(request.getShareUrl())))
                    .build();
        }

        // A response whose content type is not text, JSON or HTML is treated as the file itself,
        // whichever host served it.
        if (!response.textContent) {
            String fileName = guessFileName(
                    request.getShareUrl(), response.finalUrl, response.contentType,
                    response.contentDisposition);
            return ShareResult.builder(request)
                    .provider(ShareProvider.DIRECT)
                    .success(true)
                    .message("Direct downloadable file.")
                    .directFile(true)
                    .fileName(fileName)
                    .addItem(new ShareItem(fileName, response.finalUrl))
                    .putMetadata("contentType", response.contentType)
                    .putMetadata("finalUrl", response.finalUrl)
                    .build();
        }

        return inspectHtml(
                request, response.body, response.finalUrl, response.contentType);
    }

    /**
     * Reads until end of stream in 4096-character chunks, decoding with the given charset.
     */
    private static String readFully(InputStream inputStream, Charset charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    /**
     * QUYUN counts its passwordSection marker only when the request has no password, and
     * CLOUD_STORAGE looks only for a form field named pwd. Every other provider, UNKNOWN included,
     * matches generic markers, so a page that merely mentions 提取码 counts as protected.
     */
    private static boolean requiresPassword(ShareProvider provider, String html, ShareRequest request) {
        String body = nullToEmpty(html);
        if (provider == ShareProvider.QUYUN) {
            return body.contains("passwordSection") && !request.hasPassword();
        }
        if (provider == ShareProvider.CLOUD_STORAGE) {
            return body.contains("name=\"pwd\"")
                    || body.contains("name='pwd'");
        }
        return body.contains("passwordSection") || body.contains("提取码")
                || body.contains("访问码") || body.contains("请输入密码");
    }

    private static String resolveUrl(String baseUrl, String href) {
        try {
            String normalizedBase = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            return URI.create(normalizedBase).resolve(href).toString();
        } catch (Exception ignored) {
            if (href.startsWith("http://") || href.startsWith("https://")) {
                return href;
            }
            if (href.startsWith("/")) {
                return baseUrl + href;
            }
            return baseUrl + "/" + href;
        }
    }

    private static String token(char... values) {
        return new String(values);
    }

    private static String trimUrl(String url) {
        String value = nullToEmpty(url).trim();
        while (!value.isEmpty()
                && "，,。.;；、)）]】>\"'".indexOf(value.charAt(value.length() - 1)) >= 0) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Decodes percent escapes and '+' as UTF-8; malformed input such as a lone '%' makes
     * URLDecoder throw, and the raw value is returned instead.
     */
    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(nullToEmpty(value), "UTF-8");
        } catch (Exception ignored) {
            return nullToEmpty(value);
        }
    }

    /**
     * Holds the outcome of one open call: success means status 200-399, and body is "" unless
     * textContent is true.
     */
    private static final class HttpResponse {
        private final boolean success;
        private final int statusCode;
        private final String finalUrl;
        private final String contentType;
        private final String contentDisposition;
        private final boolean textContent;
        private final String body;

        private HttpResponse(boolean success, int statusCode, String finalUrl,
                String contentType, String contentDisposition, boolean textContent, String body) {
            this.success = success;
            this.statusCode = statusCode;
            this.finalUrl = finalUrl;
            this.contentType = contentType;
            this.contentDisposition = contentDisposition;
            this.textContent = textContent;
            this.body = body;
        }
    }
}
