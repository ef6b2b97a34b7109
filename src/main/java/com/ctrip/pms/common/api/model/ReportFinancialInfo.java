/*
 * Carries one page of a financial report as a response object: totals per payment method, a list
 * of individual payment records and the paging data for that list. All fields are public and set
 * from outside, and the nested types only hold values and render them in toString for logging.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.api.response.BaseResponse;

import java.util.ArrayList;

public class ReportFinancialInfo extends BaseResponse {
    /**
     * No list is created by default, so this stays null until assigned.
     */
    public ArrayList<PaymentMethod> PaymentMethodDto;
    public ArrayList<PaymentRecord> PaymentRecordDto;
    /**
     * The field has the same simple name as its nested type, so inside this class PaginationOutput
     * in an expression means the field, while in a type position it names the nested class.
     */
    public PaginationOutput PaginationOutput;

    @Override
    public String toString() {
        return "ReportFinancialInfo [PaymentMethodDto=" + PaymentMethodDto
                + ", PaymentRecordDto=" + PaymentRecordDto
                + ", PaginationOutput=" + PaginationOutput + "]";
    }

    public static class PaymentMethod {
        public String PayMethodName;
        public float Percentage;
        public float Amount;

        @Override
        public String toString() {
            return "PaymentMethod [PayMethodName=" + PayMethodName
                    + ", Percentage=" + Percentage
                    + ", Amount=" + Amount + "]";
        }
    }

    public static class PaymentRecord {
        public String OrderNO;
        public String OrderID;
        public String ChannelName;
        public String AmountType;
        public float Amount;
        public String PaymentMethod;
        public String CreateTime;

        @Override
        public String toString() {
            return "PaymentRecord [OrderNO=" + OrderNO + ", OrderID=" + OrderID
                    + ", ChannelName=" + ChannelName + ", AmountType="
                    + AmountType + ", Amount=" + Amount + ", PaymentMethod="
                    + PaymentMethod + ", CreateTime=" + CreateTime + "]";
        }
    }

    public static class PaginationOutput {
        public int PageNumber;
        public int EntriesPerPage;
        public int TotalPages;
        public int TotalEntries;

        @Override
        public String toString() {
            return "PaginationOutput [PageNumber=" + PageNumber
                    + ", EntriesPerPage=" + EntriesPerPage + ", TotalPages="
                    + TotalPages + ", TotalEntries=" + TotalEntries + "]";
        }
    }

}
