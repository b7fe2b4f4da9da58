/*
 * Holds the data for one business rule on top of RuleType: a priority, a threshold, the action to
 * run and the condition that triggers it. Each value is read and written through a plain getter
 * and setter pair, with no checks or defaults, so an unset field is null.
 */
package com.ixnotec.chat.BR.BRPojo;

public class BusinessRuleType
    extends RuleType
{

    protected Integer priority;
    protected Double qThreshold;
    protected Action action;
    protected ConditionType condition;

    public Integer getPriority() {
        return priority;
    }
    public void setPriority(Integer value) {
        this.priority = value;
    }
    public Double getQThreshold() {
        return qThreshold;
    }
    public void setQThreshold(Double value) {
        qThreshold = value;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public ConditionType getCondition() {
        return condition;
    }

    public void setCondition(ConditionType condition) {
        this.condition = condition;
    }

}
