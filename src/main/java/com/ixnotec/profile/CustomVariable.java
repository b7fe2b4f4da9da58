/*
 * Collects custom variables through a staged builder whose declared types force the order name,
 * value, action. After that the persistence state can be set, another name added, or build called.
 * Each setter after addName fills the most recently added variable, and the Action and State enums
 * supply the lowercase strings stored on it. build passes the builder's variable list to the new
 * instance.
 */
package com.ixnotec.profile;

import com.ixnotec.chat.interfaces.NuanChatInstance;

import java.util.ArrayList;

/**
 *
 * Custom Variables
 */
public class CustomVariable extends  NuanChatInstance {
    ArrayList<com.ixnotec.profile.dcapi.CustomVariable> customVariables;
    String viewId;

    /**
     * Takes the builder's list itself, so variables added afterwards through the same builder also
     * appear here.
     */
    CustomVariable(CustomVariableBuilder builder) {
        customVariables  =  builder.newCustomVars;
    }

    public static VariableName builder(){
        return new CustomVariableBuilder();
    }


    public ArrayList<com.ixnotec.profile.dcapi.CustomVariable> getCustomVariables() {
        return customVariables;
    }

    public enum State{
        VOLATILE("volatile"),
        PERSISTENT("persistent");
        private String state;

        State(String s) {
            this.state = s;
        }
        public String getState()
        {
            return state;
        }
    }

    public enum Action{
        APPEND("append"),
        SET("set"),
        REMOVE("remove");
        private String action;

        Action(String a) {
            this.action = a;
        }
        public String getAction()
        {
            return action;
        }

    }



    public static class CustomVariableBuilder implements VariableName, VariableValue,VariableAction {
        private String viewId;
        ArrayList<com.ixnotec.profile.dcapi.CustomVariable> newCustomVars = new ArrayList<>();

        private CustomVariableBuilder(){ }

        @Override
        public VariableValue addName(String name) {
            com.ixnotec.profile.dcapi.CustomVariable customVariable = new com.ixnotec.profile.dcapi.CustomVariable();
            customVariable.setName(name);
            newCustomVars.add(customVariable);
            return this;
        }

        @Override
        public CustomVariableBuilder addValue(String value) {
            // Fills the value of the variable added by the preceding addName.
            newCustomVars.get(newCustomVars.size()-1).setValue(value);
            return this;
        }

        @Override
        public CustomVariableBuilder  addAction(CustomVariable.Action action) {
            // Stores the enum's string form: for example, SET is stored as "set".
            newCustomVars.get(newCustomVars.size()-1).setAction(action.getAction());
            return  this;
        }
        public CustomVariableBuilder addPersistenceState(CustomVariable.State state){
            // Optional step; it too acts on the last named variable, storing "volatile" or
            // "persistent".
            newCustomVars.get(newCustomVars.size()-1).setPersistence(state.getState());
            return  this;

        }


        public CustomVariable build(){
            return new CustomVariable(this);
        }
    }


    public interface VariableName {
        VariableValue addName(String name);
    }

    public interface VariableValue {
        VariableAction addValue(String value);
    }

    public interface VariableAction {
        CustomVariableBuilder addAction(CustomVariable.Action action);
    }



}
