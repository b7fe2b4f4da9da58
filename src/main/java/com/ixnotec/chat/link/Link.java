/*
 * Classifies a chat link element into one action by reading its attributes. getAction builds one
 * rule per ActionType, each pairing a lazy attribute test with the action it yields, and returns
 * the first action in enum declaration order whose test passes, or null when none does. The
 * remaining helpers read single attributes (returning null for a null element), decide whether an
 * href is usable, and detect the plain-href case that LinkMovementManager opens directly.
 * Everything is static and no state is kept between calls.
 */
package com.ixnotec.chat.link;

import androidx.core.util.Supplier;

import com.ixnotec.chat.span.Element;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Link {


    /**
     * Compared case-insensitively against both data-vtz-link-type and data-vtz-link values.
     */
    public static final String DIALOG_ATTRIBUTE = "Dialog";
    public static final String DATA_VTZ_JUMPTO = "data-vtz-jumpto";
    public static final String DATA_VTZ_JUMP = "data-vtz-jump";
    public static final String DATA_VTZ_LINK = "data-vtz-link";
    public static final String DATA_VTZ_BROWSE = "data-vtz-browse";
    public static final String DATA_VTZ_SHOW_TEXT = "data-vtz-show-text";
    public static final String DATA_VTZ_LINK_TYPE = "data-vtz-link-type";
    public static final String DATA_NUANCE_MESSAGE_TEXT = "data-nuance-message-text";
    public static final String DATA_NUANCE_MESSAGE_DATA = "data-nuance-message-data";
    public static final String DATA_NUANCE_DATAPASS = "data-nuance-datapass";
    public static final String HREF = "href";
    public static final String WEB = "Web";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String MAILTO = "mailto";
    private static final String TEL = "tel";
    private static final String HASH = "#";

    /**
     * The stream walks values() in declaration order and findFirst stops at the first passing
     * test, so later tests are not run. For example, an element with data-vtz-link-type="dialog",
     * a data-vtz-jump value and also data-nuance-message-text yields DIALOG, not
     * DIALOG_WITH_MESSAGE_AND_DATA. The element must be non-null: the DIALOG test reads its
     * attributes directly.
     */
    public static ActionType getAction(Element element) {

        Map<ActionType, Rule<ActionType>> rules = createRules(element);

        return Stream.of(ActionType.values())
                .filter(actionType -> rules.get(actionType).condition.get())
                .map(actionType -> rules.get(actionType).process.get())
                .findFirst()
                .orElse(null);

    }

    /**
     * Each ActionType gets exactly one rule; the map's own iteration order is irrelevant because
     * getAction walks values() and only looks entries up.
     */
    private static Map<ActionType, Rule<ActionType>> createRules(Element element) {

        Map<ActionType, Rule<ActionType>> map = new HashMap<>();

        map.put(ActionType.DIALOG, createRuleForDialog(element));

        map.put(ActionType.BROWSE, createRuleForBrowse(element));

        map.put(ActionType.DIALOG_WITH_DATA, createRuleForDialogWithData(element));

        map.put(ActionType.DIALOG_WITH_MESSAGE_AND_DATA, createRuleForDialogWithMessage(element));

        map.put(ActionType.DATA_PASS, createRuleForDataPass(element));

        map.put(ActionType.TEL_HREF, createRuleForTelephoneHref(element));

        map.put(ActionType.MAILTO_HREF, createRuleForMailHref(element));

        return map;
    }

    private static Rule<ActionType> createRuleForMailHref(Element element) {
        return createRule(() -> isMailtoHref(element), () -> ActionType.MAILTO_HREF);
    }

    private static Rule<ActionType> createRuleForTelephoneHref(Element element) {
        return createRule(() -> isTelephoneHref(element), () -> ActionType.TEL_HREF);
    }

    private static Rule<ActionType> createRuleForDataPass(Element element) {
        return createRule(() -> isDataPass(element), () -> ActionType.DATA_PASS);
    }

    private static Rule<ActionType> createRuleForDialogWithMessage(Element element) {
        return createRule(() -> isDialogWithMessage(element), () -> ActionType.DIALOG_WITH_MESSAGE_AND_DATA);
    }

    private static Rule<ActionType> createRuleForDialogWithData(Element element) {
        return createRule(() -> isDialogLink(element), () -> ActionType.DIALOG_WITH_DATA);
    }

    private static Rule<ActionType> createRuleForBrowse(Element element) {
        return createRule(() -> isBrowse(element), () -> ActionType.BROWSE);
    }

    private static Rule<ActionType> createRuleForDialog(Element element) {
        return createRule(() -> isDialog(element), () -> ActionType.DIALOG);
    }

    /**
     * Both suppliers are deferred, so neither the attribute test nor the result is computed until
     * getAction asks for it.
     */
    private static Rule<ActionType> createRule(Supplier<Boolean> condition, Supplier<ActionType> process) {
        return new Rule<>(condition, process);
    }

    public static boolean isHttpScheme(String href) {

        boolean result = false;

        if (href == null) {
            return false;
        }

        // A parse failure falls through to the initial false.
        try {

            URL url = new URL(href);

            if (url.getProtocol().equals(HTTP) || url.getProtocol().equals(HTTPS)) {
                result = true;
            }

        } catch (MalformedURLException e) {

        }

        return result;
    }

    /**
     * The getters below share one rule: a null element gives null, otherwise the named attribute's
     * value is returned.
     */
    static String getHref(Element element) {

        if (element == null) {
            return null;
        }

        return element.getAttributeValue(HREF);
    }

    static String getMessageText(Element element) {

        if (element == null) {
            return null;
        }

        return element.getAttributeValue(DATA_NUANCE_MESSAGE_TEXT);
    }

    static String getMessageData(Element element) {

        if (element == null) {
            return null;
        }

        return element.getAttributeValue(DATA_NUANCE_MESSAGE_DATA);
    }

    static String getDataVtzBrowseValue(Element element) {

        if (element == null) {
            return null;
        }

        return element.getAttributeValue(DATA_VTZ_BROWSE);
    }

    /**
     * Because && binds tighter than ||, this is true when href is the only attribute, or when href
     * is present and no key starts with "data". For example {href, target} gives true and {href,
     * data-vtz-link} gives false.
     */
    static boolean hasOnlyHrefAttribute(Element element) {

        boolean result = false;

        if (element == null) {
            return false;
        }

        return element.getAttributes().size() == 1 && element.hasKey(HREF) || element.hasKey(HREF) && hasNoDataAttributes(element);

    }

    static String getDataVtzShowText(Element element) {

        if (element == null) {
            return null;
        }

        return element.getAttributeValue(DATA_VTZ_SHOW_TEXT);
    }

    /**
     * Matches any key beginning with "data", case-sensitively, not only ones beginning with
     * "data-".
     */
    private static boolean hasNoDataAttributes(Element element) {

        for (String key : element.getAttributes().keySet()) {

            if (key.startsWith("data")) {
                return false;
            }
        }

        return true;
    }

    /**
     * The invalid-href guard comes first so startsWith never runs on null; the prefix test is
     * case-sensitive on the raw href.
     */
    private static boolean isMailtoHref(Element element) {

        String href = getHref(element);
        return !isInvalidHref(href) && (href.startsWith(MAILTO));
    }

    /**
     * Matches on the raw "tel" prefix alone, after the same null and "#" guard.
     */
    private static boolean isTelephoneHref(Element element) {

        String href = getHref(element);
        return !isInvalidHref(href) && href.startsWith(TEL);

    }

    private static String getInvalidHrefErrorMessage(String href) {

        if (href == null) {
            return LinkMovementException.HREF_IS_NULL;
        }

        if (href.equals(HASH)) {
            return LinkMovementException.HREF_IS_HASH;
        }

        return null;
    }

    /**
     * Only null and exactly "#" count as invalid.
     */
    static boolean isInvalidHref(String href) {

        return href == null || href.equals(HASH);
    }

    /**
     * The data-pass attribute only has to be present, whatever its value; the href must also be an
     * http or https URL.
     */
    private static boolean isDataPass(Element element) {

        String href = getHref(element);
        return getDataNuanceDataPass(element) != null && isHttpScheme(href);
    }

    private static String getDataNuanceDataPass(Element element) {
        return element.getAttributeValue(DATA_NUANCE_DATAPASS);
    }

    /**
     * Presence of the message-text attribute alone selects this action.
     */
    private static boolean isDialogWithMessage(Element element) {
        return getMessageText(element) != null;
    }

    /**
     * Requires data-vtz-link to equal "Dialog", ignoring case.
     */
    private static boolean isDialogLink(Element element) {

        String dateVtzLink = getDateVtzLink(element);
        return dateVtzLink != null && dateVtzLink.equalsIgnoreCase(DIALOG_ATTRIBUTE);
    }

    private static String getDateVtzLink(Element element) {
        return element.getAttributeValue(DATA_VTZ_LINK);
    }

    /**
     * Needs a "Web" link type, ignoring case, plus a data-vtz-browse attribute of any value;
     * LinkMovementManager falls back to href when that value is empty.
     */
    private static boolean isBrowse(Element element) {

        String dataVtzLinkTypeValue = getDataVtzLinkTypeValue(element);
        String dataVtzBrowseValue = getDataVtzBrowseValue(element);

        return dataVtzLinkTypeValue != null && dataVtzLinkTypeValue.equalsIgnoreCase(WEB) && dataVtzBrowseValue != null;
    }

    /**
     * The jump target comes from data-vtz-jump, or from data-vtz-jumpto when the first is absent,
     * and the link type must be "Dialog", ignoring case.
     */
    private static boolean isDialog(Element element) {

        String dataVtzLinkTypeValue = getDataVtzLinkTypeValue(element);
        String dataVtzJumpValue = getDataVtzJumpValue(element);

        String jumpTarget = dataVtzJumpValue;

        if (jumpTarget == null) {
            jumpTarget = getDataVtzJumpTo(element);
        }

        return dataVtzLinkTypeValue != null && dataVtzLinkTypeValue.equalsIgnoreCase(DIALOG_ATTRIBUTE) && jumpTarget != null;
    }

    private static String getDataVtzJumpTo(Element element) {
        return element.getAttributeValue(DATA_VTZ_JUMPTO);
    }

    private static String getDataVtzJumpValue(Element element) {
        return element.getAttributeValue(DATA_VTZ_JUMP);
    }

    private static String getDataVtzLinkTypeValue(Element element) {
        return element.getAttributeValue(DATA_VTZ_LINK_TYPE);
    }
}
