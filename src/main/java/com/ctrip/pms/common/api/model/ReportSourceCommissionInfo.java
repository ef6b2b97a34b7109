/*
 * Carries one page of a channel commission report: each channel's share, per-day rows of price and
 * commission per order, and the paging data. Its nested PaginationOutput is a separate class from
 * the one in ReportFinancialInfo even though both have the same four fields, so an instance of one
 * cannot be assigned to the other.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.api.response.BaseResponse;

import java.util.ArrayList;

public class ReportSourceCommissionInfo extends BaseResponse {
    public ArrayList<ChannelPercentage> ChannelPercentageDto;
    public ArrayList<ChannelEveryDayData> ChannelEveryDayDataDto;
    public PaginationOutput PaginationOutput;

    @Override
    public String toString() {
        return "ReportSourceCommissionInfo [ChannelPercentageDto="
                + ChannelPercentageDto + ", ChannelEveryDayDataDto="
                + ChannelEveryDayDataDto + ", PaginationOutput="
                + PaginationOutput + "]";
    }

    public static class ChannelPercentage {
        public String ChannelName;
        public float Percentage;
        public float TotalRoomFee;
        public int OrderNumbers;

        @Override
        public String toString() {
            return "ChannelPercentage [ChannelName=" + ChannelName
                    + ", Percentage=" + Percentage + ", TotalRoomFee="
                    + TotalRoomFee + "]";
        }
    }

    /**
     * One row per date and order. The Daily fields hold that day's values and the Total fields are
     * separate values supplied with the row, and nothing here computes one from the other.
     */
    public static class ChannelEveryDayData {
        /**
         * The date is held as a String, so sorting or comparing rows by it depends on the text
         * format supplied.
         */
        public String DataDate;
        public String OrderId;
        public String OrderNO;
        public String ChannelName;
        public String OrderDetailStatus;
        public float DailyPrice;
        public float DailyCommission;
        public float TotalDailyPrice;
        public float TotalDailyCommission;

        @Override
        public String toString() {
            return "ChannelEveryDayData [DataDate=" + DataDate + ", OrderId="
                    + OrderId + ", OrderNO=" + OrderNO + ", ChannelName="
                    + ChannelName + ", OrderDetailStatus=" + OrderDetailStatus
                    + ", DailyPrice=" + DailyPrice + ", DailyCommission="
                    + DailyCommission + ", TotalDailyPrice=" + TotalDailyPrice
                    + ", TotalDailyCommission=" + TotalDailyCommission + "]";
        }
    }

    /**
     * The paging fields are ints that default to 0 when not set, so a TotalPages of 0 can mean
     * either an empty result or an object that was never filled.
     */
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
