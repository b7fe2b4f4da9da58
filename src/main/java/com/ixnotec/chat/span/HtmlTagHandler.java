package com.ixnotec.chat.span;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every attribute of the anchors in agent HTML, which Html.fromHtml drops: overrideTags
 * renames each anchor and keeps its attributes, and handleTag puts an ElementURLSpan holding
 * them over the anchor's text.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final String LINK_TAG = "nuanlink";
    private static final Pattern ANCHOR = Pattern.compile("<a\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final List<Element> anchors = new ArrayList<>();
    private int nextAnchor;
    private int linkStart;

    public HtmlTagHandler(TextPaint paint) {
    }

    public String overrideTags(String html) {
        anchors.clear();
        nextAnchor = 0;
        StringBuffer out = new StringBuffer();
        Matcher anchor = ANCHOR.matcher(html);
        while (anchor.find()) {
            Element element = new Element();
            Matcher attribute = ATTRIBUTE.matcher(anchor.group(1));
            while (attribute.find()) {
                element.setAttribute(attribute.group(1), attribute.group(3) != null ? attribute.group(3) : attribute.group(4));
            }
            anchors.add(element);
            anchor.appendReplacement(out, "<" + LINK_TAG + ">");
        }
        anchor.appendTail(out);
        // In a span: Html.fromHtml makes a leading unknown tag the root, which takes in the line.
        return "<span>" + out.toString().replaceAll("(?i)</a\\s*>", "</" + LINK_TAG + ">") + "</span>";
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!LINK_TAG.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            linkStart = output.length();
        } else if (nextAnchor < anchors.size()) {
            Element element = anchors.get(nextAnchor++);
            element.setData(output.subSequence(linkStart, output.length()).toString());
            if (element.getAttributeValue("href") == null) {
                element.setAttribute("href", "");
            }
            output.setSpan(new ElementURLSpan(element), linkStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
