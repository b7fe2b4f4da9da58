/*
 * Carries out what a tapped chat link element asks for. executeLink rejects null or attribute-less
 * elements, notifies the listener, then either opens a plain href directly or maps
 * Link.getAction's result to one handler through rules keyed by ActionType. Handlers send text or
 * data-pass values through NuanMessaging, post customer text to the listener, or open URLs in the
 * client WebView, the dialer, a mail app or as a deep link. LinkMovementExceptions raised inside
 * rule lambdas are wrapped in RuntimeException and unwrapped again in performLinkAction.
 */
package com.ixnotec.chat.link;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.util.Supplier;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.DataPassAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.chat.span.Element;
import com.ixnotec.logger.NLog;
import com.ixnotec.util.JsonUtil;
import com.ixnotec.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class LinkMovementManager {

    /**
     * Used to start activities and to read the delegateDeeplink resource.
     */
    private Context context;
    private LinkMovementListener linkListener;

    public LinkMovementManager(Context context, LinkMovementListener onLinkResponseListener) {
        this.context = context;
        this.linkListener = onLinkResponseListener;
    }

    /**
     * Validation runs before the listener is told, so the listener only ever sees elements that
     * have attributes. The plain-href shortcut skips classification and also skips
     * broadCastLinkClick.
     */
    public void executeLink(Element element) throws LinkMovementException {


        if(!isValidElement(element)) {
            String elementErrorMessage = getElementErrorMessage(element);

            throw new LinkMovementException(elementErrorMessage);
        }

        broadCastValidElement(element);


        if(Link.hasOnlyHrefAttribute(element)) {
            openUrl(Link.getHref(element));
            return;
        }

        performLinkAction(element);


    }

    private void broadCastValidElement(Element element) {
        linkListener.isValidElement(element);
    }

    /**
     * Syntax is checked first; a client WebView, when present, takes the URL, otherwise it goes
     * out as an ACTION_VIEW deep link. Throws NOT_A_VALID_URL for unparsable input, and the
     * WebView path can also throw for URLs that are not whitelisted.
     */
    public void openUrl(String url) throws LinkMovementException {

        if(!isValidUrl(url)) {
            throw new LinkMovementException(LinkMovementException.NOT_A_VALID_URL);
        }

        if(openUrlInWebView(url)) {
            linkListener.openedLinkInWebView();
            return;
        }

        openAsDeepLink(url);

    }




    /**
     * At most one rule can match, since every condition compares the same classified action; when
     * getAction returns null no rule matches and only the click broadcast runs.
     */
    private void performLinkAction(Element element) throws LinkMovementException {

        Map<ActionType, Rule<Boolean>> rules = createRules(Link.getAction(element), element);

        try {
            Stream.of(ActionType.values())
                    .filter(actionType -> rules.get(actionType).condition.get())
                    .map(actionType -> rules.get(actionType).process.get())
                    .findFirst()
                    .orElse(false);
        } catch (RuntimeException e) {
            // Supplier lambdas cannot throw checked exceptions, so the DATA_PASS and BROWSE
            // handlers wrap them; this restores the original exception for callers. Any other
            // runtime exception is rethrown unchanged, and in both cases broadCastLinkClick is
            // skipped.
            if (e.getCause() instanceof LinkMovementException) {
                throw (LinkMovementException) e.getCause();
            }
            throw e;
        }

        broadCastLinkClick(element);
    }

    /**
     * Each rule captures the classified action and the element, so only the handler for that
     * action runs when the rules are evaluated.
     */
    private Map<ActionType, Rule<Boolean>> createRules(ActionType actionType, Element element) {

        Map<ActionType, Rule<Boolean>> map = new HashMap<>();

        map.put(ActionType.DIALOG, createRuleForDialog(actionType, element));

        map.put(ActionType.BROWSE, createRuleForBrowse(actionType, element));

        map.put(ActionType.DIALOG_WITH_DATA, createRuleForDialogWithData(actionType,element));

        map.put(ActionType.DIALOG_WITH_MESSAGE_AND_DATA, createRuleForDialogWithMessage(actionType, element));

        map.put(ActionType.DATA_PASS, createRuleForDataPass(actionType, element));

        map.put(ActionType.TEL_HREF, createRuleForTelephoneHref(actionType, element));

        map.put(ActionType.MAILTO_HREF, createRuleForMailHref(actionType, element));

        return map;
    }

    private Rule<Boolean> createRuleForMailHref(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.MAILTO_HREF,
                () -> openEmail(Link.getHref(element)));
    }

    private Rule<Boolean> createRuleForTelephoneHref(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.TEL_HREF,
                () -> openDialer(Link.getHref(element)));
    }

    /**
     * Wraps the checked exception so it can leave the supplier; performLinkAction unwraps it.
     */
    private Rule<Boolean> createRuleForDataPass(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.DATA_PASS,
                () -> {
                    try {
                        return onDataPass(element);
                    } catch (LinkMovementException e) {
                        throw new RuntimeException(e);
                    }

                });
    }

    private Rule<Boolean> createRuleForDialogWithMessage(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.DIALOG_WITH_MESSAGE_AND_DATA,
                () -> onDialogWithMessageAndData(element));
    }

    private Rule<Boolean> createRuleForDialogWithData(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.DIALOG_WITH_DATA,
                () -> onDialogWithData(element));
    }

    private Rule<Boolean> createRuleForBrowse(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.BROWSE,
                () -> {
                    try {
                        return onBrowse(element);
                    } catch (LinkMovementException e) {
                        throw new RuntimeException(e);
                    }
                });
    }

    private Rule<Boolean> createRuleForDialog(ActionType actionType, Element element) {
        return createRule(
                () -> actionType == ActionType.DIALOG,
                () -> onDialog(element));
    }



    private static Rule<Boolean> createRule(Supplier<Boolean> condition, Supplier<Boolean> process) {
        return new Rule<>(condition, process);
    }

    private void broadCastLinkClick(Element element) {
        broadCastLinkClick(Link.getHref(element));
    }

    /**
     * Null or "#" hrefs are not broadcast.
     */
    private void broadCastLinkClick(String href) {

        if (Link.isInvalidHref(href)) {
            return;
        }

        NuanMessaging.getInstance().broadcastNinaClickListener(href);
    }

    /**
     * ACTION_SENDTO with the mailto URI opens a mail composer; when no activity can handle it the
     * error is logged and false is returned.
     */
    private boolean openEmail(String href) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(href));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            NLog.e(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer; a missing dialer is logged and gives
     * false.
     */
    private boolean openDialer(String href) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(href));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            NLog.e(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * The message data, when present, is parsed into a map, stored in ChatData and sent to the
     * agent before any navigation. If delegateDeeplink is set this returns false without opening
     * the href; otherwise the href, already known to be http or https from classification, goes
     * through openUrl.
     */
    private boolean onDataPass(Element element) throws LinkMovementException {

        HashMap<String, String> dataPass = getDataPass(element);

        if (dataPass != null) {
            persistDataPass(dataPass);
            sendDataPass(dataPass);
        }

        if (shouldDelegateLink()) {
            return false;
        }

        openUrl(Link.getHref(element));

        return true;
    }

    private void persistDataPass(HashMap<String, String> dataPass) {
        ChatData.setDataPass(dataPass);
    }

    /**
     * Returns null when the message-data attribute is absent; otherwise the JSON object is
     * converted to a map by JsonUtil.
     */
    private HashMap<String, String> getDataPass(Element element) {

        String messageData = Link.getMessageData(element);

        if (messageData == null) {
            return null;
        }

        return JsonUtil.convertJsonObjectToMap(messageData);
    }

    private boolean onDialogWithMessageAndData(Element element) {

        return onDialogWithMessageAndData(Link.getMessageText(element), Link.getMessageData(element));
    }

    /**
     * Sends the text with its data to the service first, then echoes the same text into the local
     * conversation; always returns true.
     */
    private boolean onDialogWithMessageAndData(String message, String messageData) {

        NuanMessaging.getInstance().sendCustomerText(message, messageData);

        linkListener.addCustomerMessage(message);

        return true;
    }

    /**
     * Uses the element's own data as the message text, paired with its message-data attribute.
     */
    private boolean onDialogWithData(Element element) {

        return onDialogWithMessageAndData(element.getData(), Link.getMessageData(element));
    }

    /**
     * The element is sent as a message even when opening is delegated. A null or empty
     * data-vtz-browse value falls back to the href.
     */
    private boolean onBrowse(Element element) throws LinkMovementException {

        NuanMessaging.getInstance().sendNinaMessage(element, null, null);

        if (shouldDelegateLink())
            return false;

        String dataVtzBrowseValue = Link.getDataVtzBrowseValue(element);

        openUrl(TextUtils.isEmpty(dataVtzBrowseValue) ? Link.getHref(element) : dataVtzBrowseValue);

        return true;
    }

    /**
     * When this resource is true, onDataPass and onBrowse stop after sending and open no URL.
     */
    private boolean shouldDelegateLink() {
        return context.getResources().getBoolean(R.bool.delegateDeeplink);
    }

    /**
     * The element is always sent; a show text containing "##EmptyAnswer" then returns false with
     * nothing added. Otherwise the show text is added, or the element's data when the attribute is
     * absent.
     */
    private boolean onDialog(Element element) {

        NuanMessaging.getInstance().sendNinaMessage(element, null, null);

        String message = Link.getDataVtzShowText(element);

        if(isEmptyText(message)) {
            return false;
        }

        linkListener.addCustomerMessage(getMessage(element, message));
        return true;
    }

    private String getMessage(Element element, String message) {

        return message == null ? element.getData(): message;

    }

    /**
     * Null counts as not empty, so getMessage can fall back to the element's data.
     */
    private boolean isEmptyText (String txt) {
        return txt != null && txt.contains("##EmptyAnswer");
    }

    /**
     * Mirrors isValidElement's checks in the same order; null is returned only for an element that
     * passes them.
     */
    private String getElementErrorMessage(Element element) {

        if(element == null) {
            return LinkMovementException.ELEMENT_IS_NULL;
        }

        if(element.getAttributes() == null || element.getAttributes().size() == 0) {
            return LinkMovementException.EMPTY_ATTRIBUTES;
        }
        return null;

    }


    /**
     * When no activity handles the URL it is broadcast as a click instead (null or "#" skipped)
     * and the error is logged; nothing is thrown.
     */
    private void openAsDeepLink(String url) {

        try {
            Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(deeplinkIntent);

        } catch (ActivityNotFoundException ex) {

            broadCastLinkClick(url);
            NLog.e(ex.getMessage());

        }
    }

    /**
     * Returns false when the client has no WebView so openUrl falls back to a deep link; the
     * whitelist is checked only on this path. The instrumentation runtime is notified before
     * loadUrl.
     */
    private boolean openUrlInWebView(String url) throws LinkMovementException {

        WebView webView = NuanMessaging.getInstance().getClientWebView();

        if(webView == null) {
            return false;
        }

        if(!Util.isSanitizedUrl(url)) {
            throw new LinkMovementException("Url is not white listed");
        }

        InstrumentationCallbacks.loadUrlCalled(webView);
        webView.loadUrl(url);
        return true;
    }

    private boolean isValidUrl(String url) {
        try {
            // A no-op handler lets URL accept any scheme, so only the syntax is checked
            URL u = new URL(null, url, new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return null;
                }
            });
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Both a null attribute map and an empty one are rejected.
     */
    private boolean isValidElement(Element element) {
        return element != null && element.getAttributes() != null && element.getAttributes().size() > 0;
    }

    /**
     * Each entry is copied into the DataPassAPI builder, which is cast to DataPassBuilder to build
     * and send the values to the agent; a null map sends nothing.
     */
    private void sendDataPass(HashMap<String, String> dataPass) {

        if (dataPass != null) {

            DataPassAPI.DataPassProps builder = DataPassAPI.builder();

            for (Map.Entry<String, String> entry : dataPass.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }

            ((DataPassAPI.DataPassBuilder) builder).build().sendDataPassToAgent();
        }
    }




}
