package com.dratemex.networkSecurityConfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dratemex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a copy of the given OkHttp client with certificate pins read from a network security
 * config XML resource.
 */
public class OkHttpCertPin {
  public static OkHttpClient extend(Context context, OkHttpClient okClient, final boolean releaseFlavor) {
    //load the list of domains and their pins from
    //a file - all test domains or all production domains
    XmlResourceParser xmlParser;
    // Release builds read the production pin file; every other build reads the test one.
    if(releaseFlavor)
      xmlParser = context.getResources().getXml(R.xml.network_security_config_prod);
    else
      xmlParser = context.getResources().getXml(R.xml.network_security_config_test);

    Map<String, List<String>> certPinList = OkHttpCertPin.getNetworkConfiguration(xmlParser);

    CertificatePinner.Builder builder = new CertificatePinner.Builder();
    for (Map.Entry<String, List<String>> entry : certPinList.entrySet()) {
      for (String value : entry.getValue()) {
        // The XML holds bare base64 hashes, and OkHttp needs the algorithm prefix, so a pin "abc="
        // is added as "sha256/abc=". Each pin for a domain becomes a separate accepted pin.
        builder.add(entry.getKey(), "sha256/" + value);
      }
    }
    // The passed client is left without these pins, and only the returned client enforces them.
    return okClient.newBuilder()
        .certificatePinner(builder.build())
        .build();
  }

  /**
   * Maps each domain to its pins, relying on element order. The last text read before an end tag
   * is taken as that element's text. A closing pin-set attaches its pins to every domain closed so
   * far in the current domain-config. A domain without a pin-set keeps an empty list, and a
   * repeated domain overwrites the earlier entry.
   */
  private static Map<String, List<String>> getNetworkConfiguration(XmlResourceParser xmlParser) {
    // On a parse error the entries read so far are returned
    Map<String, List<String>> networkSecurityConfig = null;
    try {
      int eventType = xmlParser.getEventType();
      List<String> pinSet = null;
      String domain = null;
      List<String> domains = new ArrayList<String>();
      String text = null;
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String name = null;
        switch (eventType){
          case XmlPullParser.START_TAG:
            name = xmlParser.getName();
            if (name.equalsIgnoreCase("network-security-config")){
              networkSecurityConfig = new HashMap();
            }else if(name.equalsIgnoreCase("pin-set")){
              pinSet = new ArrayList<String>();
            }else if(name.equalsIgnoreCase("domain-config")){
              domains = new ArrayList<String>();
            }
            break;
          case XmlPullParser.TEXT:
            text = xmlParser.getText();
            break;
          case XmlPullParser.END_TAG:
            name = xmlParser.getName();
            if(name.equalsIgnoreCase("domain")){
              domain = text;
              domains.add(text);
              networkSecurityConfig.put(text, new ArrayList<String>());
            } else if (name.equalsIgnoreCase("pin-set")){
              for (String d : domains) {
                networkSecurityConfig.put(d, pinSet);
              }
            } else if (name.equalsIgnoreCase("pin")){
              pinSet.add(text);
            }
            break;
        }
        eventType = xmlParser.next();
      }
      return networkSecurityConfig;
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Runs on every path, so the parser is closed after errors too.
      xmlParser.close();
    }
    return networkSecurityConfig;
  }
}
