/*
 * Plain JUnit tests of ShareDownloadCore's static parsing. They cover reading a share link and its
 * password from free text, picking the provider from the URL and then the page content, and
 * extracting a share id. They also cover listing visible links from HTML and detecting that a
 * password is required. PAN is a sample share URL reused across the tests.
 */
package com.cymerix.share;

import static com.cymerix.share.ShareDownloadCore.classifyByUrl;
import static com.cymerix.share.ShareDownloadCore.detectProvider;
import static com.cymerix.share.ShareDownloadCore.extractShareId;
import static com.cymerix.share.ShareDownloadCore.extractVisibleItems;
import static com.cymerix.share.ShareDownloadCore.parseInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ShareDownloadCoreTest {
    private static final String PAN = "https://www.123pan.com/s/abc-1.html";

    @Test
    public void parseInputTakesThePasswordFromFragmentThenQueryThenLabelThenTrailingHash() {
        // All four password sources are present and the URL fragment wins.
        assertEquals("f1", parseInput("看 " + PAN + "?password=q1#f1 提取码: l1").getPassword());
        // With no fragment, the password query parameter beats both the label and the trailing
        // hash.
        assertEquals("q1", parseInput(PAN + "?password=q1 提取码: l1 #t1").getPassword());
        // The labelled password beats a trailing #value.
        assertEquals("l1", parseInput(PAN + " #t1 提取码: l1").getPassword());
        // Full-width punctuation around the URL is not part of it, so the hash after the comma
        // becomes the password, and the base URL is the scheme plus host.
        ShareRequest request = parseInput("链接：" + PAN + "， #t1");
        assertEquals("t1", request.getPassword());
        assertEquals("https://www.123pan.com", request.getBaseUrl());
        assertFalse(parseInput(PAN).hasPassword());
        // Text with no URL, a non-http scheme, and null are each rejected with
        // IllegalArgumentException.
        for (String input : new String[]{"提取码: l1", "ftp://www.123pan.com/s/abc", null}) {
            try {
                parseInput(input);
                fail(input);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void providerOrderPremiumBeforePlainSgwboxUrlFirstThenPageFingerprints() {
        assertEquals(ShareProvider.CLOUD_STORAGE_PREMIUM, classifyByUrl("https://abc.ilanzou.com/s/x"));
        assertEquals(ShareProvider.CLOUD_STORAGE, classifyByUrl("https://wwi.lanzoux.com/iabc"));
        assertEquals(ShareProvider.PAN_123, classifyByUrl(PAN));
        assertEquals(ShareProvider.UNKNOWN, classifyByUrl("https://files.example.com/x"));
        // The sgwbox URL decides even though the page text matches other providers' fingerprints.
        assertEquals(ShareProvider.SGWBOX, detectProvider("https://sgwbox.com/s/x", "123云盘 优享版"));
        // The premium marker in the page upgrades a plain lanzoux URL to the premium provider.
        assertEquals(ShareProvider.CLOUD_STORAGE_PREMIUM, detectProvider("https://wwi.lanzoux.com/iabc", "优享版"));
        // For an unrecognised URL, the 123 text fingerprint beats an iframe, and the iframe check
        // ignores case.
        assertEquals(ShareProvider.PAN_123, detectProvider("https://files.example.com/x", "123云盘 <iframe>"));
        assertEquals(ShareProvider.CLOUD_STORAGE, detectProvider("https://files.example.com/x", "<IFRAME src=a>"));
        // A recognised feijipan URL wins over the iframe fingerprint.
        assertEquals(ShareProvider.FEIJIPAN, detectProvider("https://www.feijipan.com/s/x", "<iframe src=a>"));
        assertEquals(ShareProvider.ALIST, detectProvider("https://files.example.com/x", "window.ALIST"));
        assertEquals(ShareProvider.UNKNOWN, detectProvider("https://files.example.com/x", "<p>hi</p>"));
    }

    @Test
    public void shareIdPrefersQueryThenSlashSPathThenLastSegmentCutAtItsFirstDot() {
        // A shareKey query parameter comes first and is URL-decoded, so %20 becomes a space.
        assertEquals("k 1", extractShareId(PAN + "?shareKey=k%201", ShareProvider.PAN_123));
        // For PAN_123 the last path segment is kept whole, .html included; CLOUD_STORAGE cuts it
        // at its first dot.
        assertEquals("abc-1.html", extractShareId(PAN, ShareProvider.PAN_123));
        assertEquals("Xy9", extractShareId("https://www.feijipan.com/s/Xy9?x=1", ShareProvider.FEIJIPAN));
        assertEquals("abc-1", extractShareId(PAN, ShareProvider.CLOUD_STORAGE));
        // A trailing slash, query and fragment are ignored, and "iAbc.v2.html" is cut at its first
        // dot to give iAbc.
        assertEquals("iAbc", extractShareId("https://wwi.lanzoux.com/d/iAbc.v2.html/?x=1#y", ShareProvider.CLOUD_STORAGE));
        // A null URL yields an empty id rather than an exception.
        assertEquals("", extractShareId(null, ShareProvider.CLOUD_STORAGE));
    }

    @Test
    public void visibleItemsSkipScriptAndAnchorLinksKeepDownloadsUnlessGenericAndDeduplicate() {
        ShareRequest request = parseInput("https://files.example.com/share/x/");
        String origin = "https://files.example.com";
        // javascript: and # links are skipped and /about is not a download. Both app.apk hrefs
        // resolve to the same absolute URL, so only the first label survives, and the uppercase A
        // HREF still matches.
        String html = "<title>My &amp; Share</title><a href=\"javascript:void(0)\">a.apk</a><a href=\"#top\">top</a>"
                + "<a href=\"/about\">About</a><a href=\"/f/app.apk\">First</a>"
                + "<a href='" + origin + "/f/app.apk'>Second</a><A HREF=\"/get/download?id=1\">Get</A>";
        ShareItem first = new ShareItem("First", origin + "/f/app.apk");
        ShareItem get = new ShareItem("Get", origin + "/get/download?id=1");
        assertEquals(Arrays.asList(first, get),
                extractVisibleItems(request, html, request.getShareUrl(), ShareProvider.CLOUD_STORAGE));
        // GENERIC_PAGE also keeps non-download links, and an empty base still resolves relative
        // hrefs against the share URL's origin.
        assertEquals(Arrays.asList(new ShareItem("About", origin + "/about"), first, get),
                extractVisibleItems(request, html, "", ShareProvider.GENERIC_PAGE));
        String noDownloads = "<title>My &amp; Share</title><a href=\"/about\">About</a>";
        // With no download links, a single item named after the unescaped page title points back
        // at the share URL; for UNKNOWN the result is empty instead.
        assertEquals(Collections.singletonList(new ShareItem("My & Share", request.getShareUrl())),
                extractVisibleItems(request, noDownloads, null, ShareProvider.CLOUD_STORAGE));
        assertTrue(extractVisibleItems(request, noDownloads, null, ShareProvider.UNKNOWN).isEmpty());
    }

    @Test
    public void inspectHtmlFailsWhenAPasswordIsAskedAndNoneGiven() {
        // The page carries the password prompt text as well as one downloadable link.
        String html = "<title>分享</title>请输入提取码<a href=\"/f/app.apk\">App</a>";
        ShareResult locked = ShareDownloadCore.inspectHtml(parseInput(PAN), html);
        assertFalse(locked.isSuccess());
        assertTrue(locked.isPasswordRequired());
        // Without a password the result fails but still lists the one found item.
        assertEquals("Password required.", locked.getMessage());
        assertEquals(1, locked.getItems().size());
        ShareResult open = ShareDownloadCore.inspectHtml(parseInput(PAN + " 提取码: ab12"), html);
        // Once a password is given the same page succeeds, while still reporting that it asks for
        // one.
        assertTrue(open.isSuccess() && open.isPasswordRequired());
        // For a lanzoux URL the prompt text alone does not count, but a pwd input field does.
        assertFalse(ShareDownloadCore.inspectHtml(parseInput("https://wwi.lanzoux.com/iabc"), html).isPasswordRequired());
        assertTrue(ShareDownloadCore.inspectHtml(parseInput("https://wwi.lanzoux.com/iabc"), "<input name=\"pwd\">").isPasswordRequired());
    }
}
