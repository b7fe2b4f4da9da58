/*
 * Parses an HTML-like chart fragment with an XML pull parser and turns it into a Chart. The src
 * and height attributes of an iframe element become the chart URL and its height; every other
 * element and all text are rebuilt into a markup string kept as metadata. Only the nested Parser
 * creates Chart instances, and it writes their fields directly while it reads events, so the
 * getters can only be relied on after parse returns. A parser or I/O error is printed and parse
 * returns null.
 */
package com.ixnotec;

import com.ixnotec.logger.NLog;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This object is used for holding parsed HTML data
 */
public class Chart {

    private String url;
    private int height;
    private StringBuilder metaData = new StringBuilder();

    Chart() {

    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }

    public String getMetaData() {

        return metaData.toString();
    }

    public static class Parser {

        public Chart parse(String htmlData) {

            //Handle XML
            XmlPullParserFactory pullParserFactory;
            XmlPullParser parser;

            try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                parser = pullParserFactory.newPullParser();

                // Every ampersand is escaped first so that a bare & in a query string does not end
                // XML parsing; an existing &amp; becomes &amp;amp;.
                String s = htmlData.replaceAll("&", "&amp;");
                parser.setInput(new StringReader(s));

                int eventType = parser.getEventType();
                String tagName;
                Chart chart = new Chart();

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {

                        case XmlPullParser.START_DOCUMENT:

                            //Start document
                            break;

                        case XmlPullParser.START_TAG:

                            tagName = parser.getName();

                            if (tagName.equals("iframe")) {

                                //Iframe tag
                                if (parser.getAttributeCount() > 0) {

                                    for (int i = 0; i < parser.getAttributeCount(); i++) {

                                        NLog.d("attribute name " + parser.getAttributeName(i) + " attribute value " + parser.getAttributeValue(i));
                                        if (parser.getAttributeName(i).equals("src")) {

                                            // The parser has already turned &amp; back into &, so
                                            // this undoes the extra escaping from the earlier
                                            // step: an original "a=1&amp;b=2" arrives here as
                                            // "a=1&amp;b=2" and is stored as "a=1&b=2".
                                            chart.url = parser.getAttributeValue(i).replace("&amp;", "&");
                                        } else if (parser.getAttributeName(i).equals("height")) {

                                            // All non-digit characters are stripped before
                                            // parsing, so a value such as "300px" gives a height
                                            // of 300.
                                            chart.height = Integer.parseInt(parser.getAttributeValue(i).replaceAll("[^0-9]", ""));
                                        }
                                    }
                                }
                            } else {

                                // Start tags are written with their name only, without attributes,
                                // so the metadata keeps the structure but not the attribute
                                // values.
                                chart.metaData.append("<").append(tagName).append(">");
                            }

                            break;

                        case XmlPullParser.TEXT:

                            // Text is appended as the parser returns it, meaning entities have
                            // already been decoded.
                            chart.metaData = chart.metaData.append(parser.getText());
                            break;

                        case XmlPullParser.END_TAG:

                            tagName = parser.getName();

                            // An iframe is left out entirely, and br gets no closing tag, so a br
                            // element appears in the metadata as a single "<br>".
                            if (!tagName.equals("iframe") && !tagName.equals("br")) {
                                chart.metaData.append("</").append(tagName).append(">");
                            }
                            break;
                    }

                    eventType = parser.next();
                }

                NLog.d("End document");
                return chart;

            } catch (XmlPullParserException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

            // Reached only when one of the caught exceptions is thrown, so callers have to handle
            // a null Chart.
            return null;
        }
    }
}
