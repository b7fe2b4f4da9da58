/*
 * Pulls the first http or https link out of chat text, and reads preview data from a page's HTML
 * with regular expressions. Title, description and image come from meta tags named either plainly
 * or with "og:", and the title element is the fallback for the title. The page URL given to the
 * constructor is used only to make relative image paths absolute.
 */
package com.ixnotec.preview;

import android.text.Html;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in chat text and reads a page's title, description and image for its preview.
 */
public class UrlMetaDataLookupManager {

    /**
     * A link runs until whitespace, a quote or an angle bracket.
     */
    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    private final String url;

    public UrlMetaDataLookupManager(String url) {
        this.url = url;
    }

    public static String getLink(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = LINK.matcher(text);
        // Only the first link is returned, or null when there is none.
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The page's "title", "desc" and "image" (from its og: or name meta tags and title), or null
     * when it has none of them.
     */
    public HashMap<String, String> getUrlMetaDataLookUp1(String html) {
        HashMap<String, String> data = new HashMap<>();
        put(data, "title", meta(html, "title"));
        // Falls back to the title element only when no usable meta title was found.
        if (!data.containsKey("title")) {
            Matcher title = TITLE.matcher(html);
            if (title.find()) {
                put(data, "title", title.group(1));
            }
        }
        put(data, "desc", meta(html, "description"));
        String image = meta(html, "image");
        if (image != null && image.startsWith("//")) {
            // A protocol-relative path gets the page's scheme in front, e.g. "https:".
            image = url.replaceAll("^(https?:).*$", "$1") + image;
        } else if (image != null && image.startsWith("/")) {
            // A root-relative path gets the page's scheme and host in front; other relative paths
            // are left unchanged.
            image = url.replaceAll("^(https?://[^/]+).*$", "$1") + image;
        }
        put(data, "image", image);
        // Returns null rather than an empty map when nothing was found.
        return data.isEmpty() ? null : data;
    }

    private static void put(HashMap<String, String> data, String key, String value) {
        // Blank values are dropped; others have HTML entities and tags decoded and are trimmed.
        if (value != null && !value.trim().isEmpty()) {
            data.put(key, Html.fromHtml(value).toString().trim());
        }
    }

    private static String meta(String html, String name) {
        // The name goes into the pattern unchanged, so "title" also matches "og:title"; the first
        // matching tag wins.
        Matcher tag = Pattern.compile("<meta[^>]+(?:property|name)=[\"'](?:og:)?" + name + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (tag.find()) {
            // Reads content from the matched tag alone, whichever order its attributes come in.
            Matcher content = Pattern.compile("content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag.group());
            if (content.find()) {
                return content.group(1);
            }
        }
        return null;
    }
}
