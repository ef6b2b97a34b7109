/*
 * Report query with its own hotel id, a start order id, a date span, pagination and a data type;
 * it does not extend BaseRequest.
 */
package com.ctrip.pms.common.api.request;

public class GetReportRequest{

    public String HotelId;

    public String StartOrderID;

    public QueryDateSpan QueryDateSpan;

    public PaginationInput PaginationInput;

    public String BusinessDataType;

    public static class QueryDateSpan {

        public String FromDate;

        public String ToDate;
    }

    public static class PaginationInput {

        public int EntriesPerPage;

        public int PageNumber;
    }
}
