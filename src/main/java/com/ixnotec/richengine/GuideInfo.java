package com.ixnotec.richengine;

import java.io.Serializable;

/**
 * Guide info related entities specified as in the automaton
 */
public class GuideInfo implements Serializable {

    /**
     * Equals the default widgetAction.
     */
    public static final String GUIDE_OPT = "optional";

    private String name;

    /**
     * Defaults to false, like showMsgText and isReloading.
     */
    private Boolean displayRestore = false;

    private Boolean showMsgText = false;

    private String id;

    private String type;

    private String initialState;

    /**
     * widgetType, widgetView and widgetAction start with these defaults until a setter replaces
     * them.
     */
    private String widgetType = "form";

    private String widgetView = "inline";

    private String widgetAction = "optional";

    /**
     * Defaults to true, as does showMstTextInRestore.
     */
    private Boolean lockView = true;

    /**
     * Has no default, so it is null until set; unboxing the getter's result before a set throws a
     * NullPointerException.
     */
    private Boolean customerAction;

    private Boolean showMstTextInRestore = true;

    private Boolean isReloading = false;


    /**
     * Gets showMsgText.
     *
     * @return Value of showMsgText.
     */
    public Boolean getShowMsgText() {
        return showMsgText;
    }

    /**
     * Sets new showMsgText.
     *
     * @param showMsgText New value of showMsgText.
     */
    public void setShowMsgText(Boolean showMsgText) {
        this.showMsgText = showMsgText;
    }

    public Boolean getShowMstTextInRestore() {
        return showMstTextInRestore;
    }

    public void setShowMstTextInRestore(Boolean showMstTextInRestore) {
        this.showMstTextInRestore = showMstTextInRestore;
    }


    /**
     * Gets name.
     *
     * @return Value of name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets new name.
     *
     * @param name New value of name.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Gets id.
     *
     * @return Value of id.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets new id.
     *
     * @param id New value of id.
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * Gets type.
     *
     * @return Value of type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets new type.
     *
     * @param type New value of type.
     */
    public void setType(String type) {
        this.type = type;
    }


    /**
     * Gets initialState.
     *
     * @return Value of initialState.
     */
    public String getInitialState() {
        return initialState;
    }

    /**
     * Sets new initialState.
     *
     * @param initialState New value of initialState.
     */
    public void setInitialState(String initialState) {
        this.initialState = initialState;
    }


    /**
     * Gets widgetType.
     *
     * @return Value of widgetType.
     */
    public String getWidgetType() {
        return widgetType;
    }

    /**
     * Sets new widgetType.
     *
     * @param widgetType New value of widgetType.
     */
    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }


    /**
     * Gets widgetAction.
     *
     * @return Value of widgetAction.
     */
    public String getWidgetAction() {
        return widgetAction;
    }

    /**
     * Sets new widgetAction.
     *
     * @param widgetAction New value of widgetAction.
     */
    public void setWidgetAction(String widgetAction) {
        this.widgetAction = widgetAction;
    }

    /**
     * Gets widgetView.
     *
     * @return Value of widgetView.
     */
    public String getWidgetView() {
        return widgetView;
    }

    /**
     * Sets new widgetView.
     *
     * @param widgetView New value of widgetView.
     */
    public void setWidgetView(String widgetView) {
        this.widgetView = widgetView;
    }

    /**
     * Gets displayRestore.
     *
     * @return Value of displayRestore.
     */
    public Boolean getDisplayRestore() {
        return displayRestore;
    }

    /**
     * Sets new displayRestore.
     *
     * @param displayRestore New value of displayRestore.
     */
    public void setDisplayRestore(Boolean displayRestore) {
        this.displayRestore = displayRestore;
    }


    /**
     * Gets customerAction.
     *
     * @return Value of customerAction.
     */
    public Boolean getCustomerAction() {
        // May return null.
        return customerAction;
    }

    /**
     * Sets new customerAction.
     *
     * @param customerAction New value of customerAction.
     */
    public void setCustomerAction(Boolean customerAction) {
        this.customerAction = customerAction;
    }


    public Boolean getLockView() {
        return lockView;
    }

    public void setLockView(Boolean lockView) {
        this.lockView = lockView;
    }


    /**
     * Gets isReloading.
     *
     * @return Value of isReloading.
     */
    public Boolean getReloading() {
        return isReloading;
    }

    /**
     * Sets new isReloading.
     *
     * @param isReloading New value of isReloading.
     */
    public void setReloading(Boolean isReloading) {
        this.isReloading = isReloading;
    }

}
