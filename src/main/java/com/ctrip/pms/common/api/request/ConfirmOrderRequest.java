/*
 * Request that accepts or refuses an order, with the confirming user, remarks, special request and
 * a nested refuse-reason object; the string constants are the action and reason values this class
 * defines.
 */
package com.ctrip.pms.common.api.request;

public class ConfirmOrderRequest extends BaseRequest {
    /**
     * Values are exact and case-sensitive; ConfirmAction is a plain String, and this class does
     * not check what is stored in it.
     */
    public static final String CONFIRM_ACTION_ACCEPT = "Accept";
    public static final String CONFIRM_ACTION_REFUSE = "Refuse";
    public static final String ACCEPT_REQUEST_NOT_SATISFY = "2";//客人要求入住时间不满足
    public static final String ACCEPT_REQUEST_SATISFY = "1";//客人要求入住时间满足
    public static final String REJECT_REASON_OTHER = "0";//其它（需要补充填写拒单说明）
    public static final String REJECT_REASON_FIRSTDAY = "8";//房型/首晚价格确认
    public static final String REJECT_REASON_CHECKIN_DAY = "16";//入住日房态
    public static final String REJECT_REASON_FEE = "32";//后付数量

    public String PmsOrderId;

    public String ConfirmAction;

    public String AppName;

    public String ConfirmPerson;

    public String ConfirmRemark;

    public String SpecialRequest;

    public String PmsUserId;

    /**
     * The field and the nested type share a name: inside this class the name means the class where
     * a type is expected and the field in an expression.
     */
    public QunarRefuseReason QunarRefuseReason;

    public static class QunarRefuseReason {

        public String OperatorName;

        public String Remark;

        public String ReasonType;

        public String ProductId;

        public String ProductName;

        public String Version;

        public String GuranteeType;

        public String Reason;

        public String ChangePrice;

        public String QunarOrderNumber;
    }
}
