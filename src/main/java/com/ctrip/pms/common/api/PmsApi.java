/*
 * Wraps the hotel management backend's JSON-over-HTTP endpoints in static blocking calls. Each
 * endpoint method builds a request object from its arguments and from stored preferences such as
 * the hotel id and user id, serializes it with Gson, and adds headers from getRequestHeaders
 * carrying the cookie string rebuilt by getCookieString. It then posts through httpPostJson and
 * turns the reply body back into a response object. Cookies persist in UserPreference as one JSON
 * object mapping cookie names to values, which saveCookie merges into and getCookieString reads.
 * The network call runs on the caller's thread, and failures come back as null rather than
 * exceptions, except where noted.
 */
package com.ctrip.pms.common.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.pms.aphone.AppConfig;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.ReportFinancialInfo;
import com.ctrip.pms.common.api.model.ReportOperationInfo;
import com.ctrip.pms.common.api.model.ReportSourceCommissionInfo;
import com.ctrip.pms.common.api.model.VersionInfo;
import com.ctrip.pms.common.api.request.AddOrUpdateContactRequest;
import com.ctrip.pms.common.api.request.AddQuestionRequest;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.CheckAppUpgradeInfoRequest;
import com.ctrip.pms.common.api.request.GetCallInfoRequest;
import com.ctrip.pms.common.api.request.GetContactDetailRequest;
import com.ctrip.pms.common.api.request.GetDailyStatRequest;
import com.ctrip.pms.common.api.request.GetDeviceOptionRequest;
import com.ctrip.pms.common.api.request.GetHotelListRequest;
import com.ctrip.pms.common.api.request.GetHotelStatRequest;
import com.ctrip.pms.common.api.request.GetLogRequest;
import com.ctrip.pms.common.api.request.GetPmsOrderRequest;
import com.ctrip.pms.common.api.request.GetReportRequest;
import com.ctrip.pms.common.api.request.GetRoomStatusRequest;
import com.ctrip.pms.common.api.request.ModifyDeviceOptionRequest;
import com.ctrip.pms.common.api.request.ModifyPmsOrderRequest;
import com.ctrip.pms.common.api.request.RemoveContactDetailRequest;
import com.ctrip.pms.common.api.request.SearchContactOrGuestHistoryRequest;
import com.ctrip.pms.common.api.request.SendMessageToContactRequest;
import com.ctrip.pms.common.api.request.SetRoomStatusRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetCallInfoResponse;
import com.ctrip.pms.common.api.response.GetContactDetailResponse;
import com.ctrip.pms.common.api.response.GetCustomerserviceInfoResponse;
import com.ctrip.pms.common.api.response.GetDailyStatResponse;
import com.ctrip.pms.common.api.response.GetDeviceOptionResponse;
import com.ctrip.pms.common.api.response.GetGuestOrdersResponse;
import com.ctrip.pms.common.api.response.GetHotelListResponse;
import com.ctrip.pms.common.api.response.GetHotelStatResponse;
import com.ctrip.pms.common.api.response.GetOperationLogResponse;
import com.ctrip.pms.common.api.response.GetQRCodeResponse;
import com.ctrip.pms.common.api.response.GetRoomStatusResponse;
import com.ctrip.pms.common.api.response.GetTemplateLogResponse;
import com.ctrip.pms.common.api.response.GetTemplateResponse;
import com.ctrip.pms.common.api.response.ModifyPmsOrderResponse;
import com.ctrip.pms.common.api.response.SearchContactResponse;
import com.ctrip.pms.common.api.response.SearchGuestHistoryResponse;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.CookieUtils;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.HttpUtils;
import com.ctrip.pms.common.utils.HttpUtils.HttpResponseCallback;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.PackageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static request helpers. Its only shared state lives outside the class, in
 * UserPreference (cookies, hotel id, user id, push id) and in MyApplication.privileges, which
 * getHotelStatus overwrites.
 */
public class PmsApi {

    /**
     * Merges the given Set-Cookie style headers into the stored cookie JSON and returns their raw
     * values joined by ";". Each header value is split on "=", and the first two pieces become
     * name and value. For example, "SID=abc" stores SID -> abc, and "a=b=c" stores only a -> b. A
     * header without "=" yields one piece, so indexing ns[1] throws; that is caught and logged,
     * but the raw value is still added to the returned list.
     */
    public static String saveCookie(Context context, Header[] cookies) {
        String cookieStr = UserPreference.getCookie(context);
        JSONObject jsonObject;
        // A missing or unparseable stored string starts a fresh object, so existing cookies are
        // kept only when the stored JSON is valid.
        try {
            jsonObject = new JSONObject(cookieStr);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        List<String> list = new ArrayList<String>();
        for (Header header : cookies) {
            String v = header.getValue();
            String[] ns = TextUtils.split(v, "=");
            try {
                // JSONObject.put replaces an existing name, so a newer cookie overwrites the
                // stored value of the same name while other names remain.
                jsonObject.put(ns[0], ns[1]);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            list.add(v);
        }
        // The merged JSON is written back before returning, so a later getCookieString sees these
        // cookies.
        UserPreference.setCookie(context, jsonObject.toString());
        return TextUtils.join(";", list);
    }

    /**
     * Rebuilds a Cookie header value such as "SID=abc;lang=en" from the stored JSON. Returns null
     * when the stored string cannot be parsed or holds no names, because org.json's names()
     * returns null for an empty object and the loop then throws. getRequestHeaders then omits the
     * Cookie header.
     */
    public static String getCookieString(Context context) {
        String join = null;
        String cookieStr = UserPreference.getCookie(context);
        try {
            JSONObject jsonObject = new JSONObject(cookieStr);
            List<String> list = new ArrayList<String>();
            JSONArray jsonArray = jsonObject.names();
            for (int i = 0; i < jsonArray.length(); i++) {
                String key = (String) jsonArray.get(i);
                // optString turns any stored value into its string form, so every pair is written
                // as text regardless of how it was stored.
                String pair = key + "=" + jsonObject.optString(key);
                list.add(pair);
            }
            join = TextUtils.join(";", list);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return join;
    }

    /**
     * Blocking variant that returns the response body as a string. It returns an empty string,
     * never null, when the URL is empty, the request throws, or the body is empty. Callers test
     * the result with TextUtils.isEmpty before parsing.
     */
    public static String httpPostJson(String url, Bundle header, String json) {
        // A final buffer is used because the anonymous callback cannot assign a local variable.
        // The callback runs synchronously inside the other overload, so the buffer is filled
        // before toString is read below.
        final StringBuffer sb = new StringBuffer();
        httpPostJson(url, header, json, new HttpResponseCallback() {
            @Override
            public void handleResponse(HttpResponse response) {
                try {
                    // The body is read whatever the status code, so an error page with a body is
                    // returned to the caller as if it were the reply.
                    String responseData = HttpUtils.getResponseString(response);
                    LogUtils.d("responseData = " + responseData);
                    if (!TextUtils.isEmpty(responseData)) {
                        sb.append(responseData);
                    }
                } catch (Exception ex) {
                    LogUtils.e(ex.toString(), ex);
                }
            }
        });
        return sb.toString();
    }

    /**
     * Posts JSON to the URL and hands the raw HttpResponse to the callback on the same thread.
     * Nothing happens for an empty URL. If building or executing the request throws, the exception
     * is logged and the callback is never invoked, so callers see no response at all.
     */
    public static void httpPostJson(String url, Bundle header, String json, HttpResponseCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            LogUtils.e(url);
            LogUtils.e("JSON:" + json);

            // The client comes from HttpUtils for this URL. Its params are changed in place, so
            // the timeouts apply to whatever client that helper returns.
            HttpClient httpClient = HttpUtils.getHttpClient(url);
            HttpParams httpParameters = httpClient.getParams();
            // Both the connect and read timeouts are 10000 ms, so a stalled server blocks the
            // caller for at most about ten seconds per phase before an exception ends the call.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            try {
                HttpPost postMethod = new HttpPost(url);
                // Every key in the Bundle becomes a request header, read back with getString, so
                // the Bundle is expected to hold string values only, as getRequestHeaders builds
                // it.
                if (header != null) {
                    Set<String> headers = header.keySet();
                    for (String headerName : headers) {
                        postMethod.addHeader(headerName, header.getString(headerName));
                    }
                }
                // An empty JSON string sends a POST without a body. Non-empty bodies are encoded
                // as UTF-8 to match the declared Content-Type.
                if (!TextUtils.isEmpty(json)) {
                    StringEntity stringEntity = new StringEntity(json, HTTP.UTF_8);
                    postMethod.setEntity(stringEntity);
                }

                HttpResponse response = httpClient.execute(postMethod);
                // A non-200 status is only logged; whether the reply counts as failed is left to
                // the callback and to Gson parsing.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    LogUtils.e("HttpPost Method failed: " + response.getStatusLine());

                }
                // The callback receives the response whatever its status code.
                callback.handleResponse(response);
            } catch (Exception e) {
                LogUtils.e(url, e);
            }
        }
    }

    /**
     * Builds the standard header set for every endpoint call. The Cookie header is added only when
     * the cookie string is non-empty, so a null result from getCookieString simply sends no
     * cookie.
     */
    public static Bundle getRequestHeaders(Context c, String cookie) {
        Bundle headerBundle = new Bundle();
        if (!TextUtils.isEmpty(cookie)) {
            headerBundle.putString("Cookie", cookie);
        }
        headerBundle.putString("Content-Type", "application/json; encoding=utf-8");
        headerBundle.putString("Accept", "application/json");
        return headerBundle;
    }

    /**
     * Requests daily statistics for the stored hotel between two dates. Both dates are sent as
     * "yyyy-MM-dd" strings formatted by DateUtils, so their time of day is dropped. The Gson date
     * pattern affects only Date fields, here those in the parsed reply. Returns null on an empty
     * reply or any exception.
     */
    public static GetDailyStatResponse getDailyStat(Context mContext, Date pCurrentDate, Date pNextDate) {
        GetDailyStatResponse dailyStatResponse = null;
        try {
            GetDailyStatRequest dailyStatRequest = new GetDailyStatRequest();
            dailyStatRequest.HotelId = UserPreference.getHotelId(mContext);
            dailyStatRequest.StartDate = DateUtils.format(pCurrentDate, "yyyy-MM-dd");
            dailyStatRequest.EndDate = DateUtils.format(pNextDate, "yyyy-MM-dd");

            GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss");
            Gson gson = builder.create();
            String json = gson.toJson(dailyStatRequest);
            String apiUrl = ApiConstants.API_HOST + "/GetDailyStat";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (!TextUtils.isEmpty(jsonResult)) {
                dailyStatResponse = gson.fromJson(jsonResult, GetDailyStatResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString(), ex);
        }
        return dailyStatResponse;
    }

    /**
     * Fetches room status for the stored hotel on one day, sent as a "yyyy-MM-dd" string. Plain
     * Gson with its default date handling is used both ways, so Date fields in the reply must
     * match that default form.
     */
    public static GetRoomStatusResponse getRoomStatus(Context mContext, Date pCurrentDate) {
        GetRoomStatusResponse roomStatusResponse = null;
        try {
            GetRoomStatusRequest roomStatusRequest = new GetRoomStatusRequest();
            roomStatusRequest.HotelId = UserPreference.getHotelId(mContext);
            roomStatusRequest.SelectedDate = DateUtils.format(pCurrentDate, "yyyy-MM-dd");

            Gson gson = new Gson();
            String json = gson.toJson(roomStatusRequest);
            String apiUrl = ApiConstants.API_HOST + "/GetRoomStatus";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (!TextUtils.isEmpty(jsonResult)) {
                gson = new Gson();
                roomStatusResponse = gson.fromJson(jsonResult, GetRoomStatusResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString(), ex);
        }
        return roomStatusResponse;
    }

    /**
     * Sets one room's status for a day, passing the room id and status string through unchanged.
     * The reply is parsed only as BaseResponse, so callers get the generic result fields and no
     * room data.
     */
    public static BaseResponse setRoomStatus(Context mContext, String pRoomId, Date pCurrentDate, String pCurrentStatus) {
        BaseResponse baseResponse = null;
        try {
            SetRoomStatusRequest setRoomStatusRequest = new SetRoomStatusRequest();
            setRoomStatusRequest.HotelId = UserPreference.getHotelId(mContext);
            setRoomStatusRequest.SetDate = DateUtils.format(pCurrentDate, "yyyy-MM-dd");
            setRoomStatusRequest.RoomId = pRoomId;
            setRoomStatusRequest.RoomStatus = pCurrentStatus;

            Gson gson = new Gson();
            String json = gson.toJson(setRoomStatusRequest);
            String apiUrl = ApiConstants.API_HOST + "/SetRoomStatus";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (!TextUtils.isEmpty(jsonResult)) {
                baseResponse = gson.fromJson(jsonResult, BaseResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString(), ex);
        }
        return baseResponse;
    }

    /**
     * Sends an order change whose Action string and order object go to the server as given.
     * HotelId is not filled in here, unlike most calls. Any Date fields in the order are written
     * as "yyyy/MM/dd HH:mm:ss", and the same Gson parses the reply, so both directions share that
     * pattern.
     */
    public static ModifyPmsOrderResponse modifyPmsOrder(Context mContext, String pAction, PmsOrderInfo pPmsOrder) {
        ModifyPmsOrderResponse modifyPmsOrderResponse = null;
        try {
            ModifyPmsOrderRequest modifyPmsOrderRequest = new ModifyPmsOrderRequest();
            modifyPmsOrderRequest.Action = pAction;
            modifyPmsOrderRequest.PmsOrder = pPmsOrder;

            GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss");
            Gson gson = builder.create();
            String json = gson.toJson(modifyPmsOrderRequest);
            String apiUrl = ApiConstants.API_HOST + "/ModifyPmsOrder";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (!TextUtils.isEmpty(jsonResult)) {
                modifyPmsOrderResponse = gson.fromJson(jsonResult, ModifyPmsOrderResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString(), ex);
        }
        return modifyPmsOrderResponse;
    }

    /**
     * Asks the server whether an upgrade exists for this build, identified by the channel name
     * from AppConfig and the version code from PackageUtils. The stored cookies are sent as with
     * other calls. An empty reply or any failure gives null, which callers cannot tell apart from
     * "no information".
     */
    public static VersionInfo getVersion(Context mContext) {
        VersionInfo versionInfo = null;
        try {
            CheckAppUpgradeInfoRequest request = new CheckAppUpgradeInfoRequest();
            CheckAppUpgradeInfoRequest.CheckAppUpgradeInfoParam info = new CheckAppUpgradeInfoRequest.CheckAppUpgradeInfoParam();
            info.Channel = AppConfig.getChannelName(mContext);
            info.VersionCode = PackageUtils.getVersionCode(mContext);
            request.CheckAppUpgradeInfo = info;
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(request);
            String apiUrl = ApiConstants.API_HOST + "/CheckAppUpgrade";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                versionInfo = null;
            } else {
                Gson gson2 = new GsonBuilder().create();
                VersionInfo localVer = gson2.fromJson(jsonResult, VersionInfo.class);
                versionInfo = localVer;
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString(), ex);
        }
        return versionInfo;
    }

    /**
     * Fetches the operational report for a date range. The enum constant's name() is sent as
     * BusinessDataType, so renaming an OperationType constant changes the value the server
     * receives. A null pOpType throws inside the try and is caught, returning null.
     */
    public static ReportOperationInfo getOperationReport(Context mContext, Date pCurrentDate, Date pNextDate, ReportOperationInfo.OperationType pOpType) {
        ReportOperationInfo reportOperation = null;
        try {
            GetReportRequest reportRequest = new GetReportRequest();
            reportRequest.HotelId = UserPreference.getHotelId(mContext);
            reportRequest.BusinessDataType = pOpType.name();

            GetReportRequest.QueryDateSpan dateSpan = new GetReportRequest.QueryDateSpan();
            // A new SimpleDateFormat per call avoids sharing that non-thread-safe formatter
            // between concurrent requests. It uses the device's default time zone.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            dateSpan.FromDate = fmt.format(pCurrentDate);
            dateSpan.ToDate = fmt.format(pNextDate);
            reportRequest.QueryDateSpan = dateSpan;

            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(reportRequest);
            String apiUrl = ApiConstants.API_HOST + "/getoperationalreport";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                reportOperation = null;
            } else {
                gson = new GsonBuilder().create();
                reportOperation = gson.fromJson(jsonResult, ReportOperationInfo.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
        return reportOperation;
    }

    /**
     * Fetches one page of the financial report, 30 entries per page, with pageIndex and
     * startOrderId passed through unchanged. The request is built before the try, so a null date
     * makes fmt.format throw to the caller instead of yielding null. Only the network and parsing
     * steps are guarded.
     */
    public static ReportFinancialInfo getFinancialReport(Context mContext, Date pCurrentDate, Date pNextDate, String startOrderId, int pageIndex) {
        GetReportRequest reportRequest = new GetReportRequest();
        reportRequest.HotelId = UserPreference.getHotelId(mContext);
        reportRequest.StartOrderID = startOrderId;

        GetReportRequest.QueryDateSpan dateSpan = new GetReportRequest.QueryDateSpan();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        dateSpan.FromDate = fmt.format(pCurrentDate);
        dateSpan.ToDate = fmt.format(pNextDate);
        reportRequest.QueryDateSpan = dateSpan;

        GetReportRequest.PaginationInput paginationInput = new GetReportRequest.PaginationInput();
        paginationInput.EntriesPerPage = 30;
        paginationInput.PageNumber = pageIndex;
        reportRequest.PaginationInput = paginationInput;

        ReportFinancialInfo data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(reportRequest);
            String apiUrl = ApiConstants.API_HOST + "/getfinancialreport";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().create();
                data = gson.fromJson(jsonResult, ReportFinancialInfo.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }
        return data;
    }

    /**
     * Same request shape and paging as getFinancialReport, 30 entries per page, but posted to the
     * commission report endpoint and parsed into the commission type. A null date likewise throws
     * to the caller because formatting happens outside the try.
     */
    public static ReportSourceCommissionInfo getSourceCommissionReport(Context mContext, Date pCurrentDate, Date pNextDate, String startOrderId, int pageIndex) {
        GetReportRequest reportRequest = new GetReportRequest();
        reportRequest.HotelId = UserPreference.getHotelId(mContext);
        reportRequest.StartOrderID = startOrderId;

        GetReportRequest.QueryDateSpan dateSpan = new GetReportRequest.QueryDateSpan();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        dateSpan.FromDate = fmt.format(pCurrentDate);
        dateSpan.ToDate = fmt.format(pNextDate);
        reportRequest.QueryDateSpan = dateSpan;

        GetReportRequest.PaginationInput paginationInput = new GetReportRequest.PaginationInput();
        paginationInput.EntriesPerPage = 30;
        paginationInput.PageNumber = pageIndex;
        reportRequest.PaginationInput = paginationInput;

        ReportSourceCommissionInfo data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(reportRequest);
            String apiUrl = ApiConstants.API_HOST + "/getcommissionreport";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().create();
                data = gson.fromJson(jsonResult, ReportSourceCommissionInfo.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }
        return data;
    }

    /**
     * Searches guest history for the stored hotel, 20 entries per page. A null query is sent as an
     * empty keyword. CheckInDate is a Date written with Gson's default date format, because the
     * request Gson sets no pattern, while the reply is parsed with "yyyy/MM/dd HH:mm:ss". The date
     * writing and the date parsing can therefore differ.
     */
    public static SearchGuestHistoryResponse searchConsumerHistory(Context mContext, String query, int pageIndex, Date checkInDate, String orderStatus, String guestId) {
        String searchKeyword = query==null?"":query;
        SearchContactOrGuestHistoryRequest searchGuestRequest = new SearchContactOrGuestHistoryRequest();
        searchGuestRequest.HotelId = UserPreference.getHotelId(mContext);
        searchGuestRequest.GuestId = guestId;
        searchGuestRequest.SearchKeyword = searchKeyword;
        searchGuestRequest.PageIndex = pageIndex;
        searchGuestRequest.PageSize = 20;
        searchGuestRequest.CheckInDate = checkInDate;
        searchGuestRequest.OrderStatus = orderStatus;

        SearchGuestHistoryResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(searchGuestRequest);
            String apiUrl = ApiConstants.API_HOST + "/SearchGuestHistory";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, SearchGuestHistoryResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }

        return data;
    }

    /**
     * Searches contacts for the stored hotel and user, 30 entries per page, with a null query sent
     * as an empty keyword. Request Date fields, if any, are written as "yyyy-MM-dd" and reply
     * dates are parsed as "yyyy/MM/dd HH:mm:ss", the split most later methods also follow.
     */
    public static SearchContactResponse searchContact(Context mContext, String query, int pageIndex) {
        String searchKeyword = query==null?"":query;
        SearchContactOrGuestHistoryRequest searchContactRequest = new SearchContactOrGuestHistoryRequest();
        searchContactRequest.HotelId = UserPreference.getHotelId(mContext);
        searchContactRequest.PMSUserId = UserPreference.getUserId(mContext);
        searchContactRequest.SearchKeyword = searchKeyword;
        searchContactRequest.PageIndex = pageIndex;
        searchContactRequest.PageSize = 30;

        SearchContactResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(searchContactRequest);
            String apiUrl = ApiConstants.API_HOST + "/searchcontact";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, SearchContactResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }

        return data;
    }

    /**
     * Convenience overload that fixes the page size at 20.
     */
    public static GetOperationLogResponse getOperationLog(Context mContext, String pmsOrderId, Date startDate, Date endDate, String operationLogId) {
        return getOperationLog(mContext, pmsOrderId, startDate, endDate, operationLogId, 20);
    }

    /**
     * Fetches operation log entries for an order within a date range. The Date arguments are
     * serialized as "yyyy-MM-dd", so any time of day in startDate or endDate is lost.
     * operationLogId is passed through unchanged alongside pageSize.
     */
    public static GetOperationLogResponse getOperationLog(Context mContext, String pmsOrderId, Date startDate, Date endDate, String operationLogId, int pageSize) {
        GetLogRequest logsRequest = new GetLogRequest();
        logsRequest.HotelId = UserPreference.getHotelId(mContext);
        logsRequest.PmsOrderId = pmsOrderId;
        logsRequest.StartDate = startDate;
        logsRequest.EndDate = endDate;
        logsRequest.PageSize = pageSize;
        logsRequest.OperationLogId = operationLogId;

        GetOperationLogResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(logsRequest);
            String apiUrl = ApiConstants.API_HOST + "/getoperationlog";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, GetOperationLogResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }

        return data;
    }

    /**
     * Fetches the SMS template send log using the same request type as getOperationLog, filtered
     * additionally by mobile number and templateSendDetailId, 20 entries per page. Dates are sent
     * as "yyyy-MM-dd" and reply dates parsed as "yyyy/MM/dd HH:mm:ss".
     */
    public static GetTemplateLogResponse getSMSSendLog(Context mContext, String phoneNumber, String pmsOrderId, Date startDate, Date endDate, String templateSendDetailId) {
        GetLogRequest logsRequest = new GetLogRequest();
        logsRequest.HotelId = UserPreference.getHotelId(mContext);
        logsRequest.PmsOrderId = pmsOrderId;
        logsRequest.StartDate = startDate;
        logsRequest.EndDate = endDate;
        logsRequest.PageSize = 20;
        logsRequest.TemplateSendDetailId = templateSendDetailId;
        logsRequest.MobileNumber = phoneNumber;

        GetTemplateLogResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(logsRequest);
            String apiUrl = ApiConstants.API_HOST + "/gettemplatesenddetail";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, GetTemplateLogResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }

        return data;
    }

    /**
     * Lists message templates for the stored hotel. The request carries only HotelId, and both
     * directions use Gson's default date handling.
     */
    public static GetTemplateResponse getTemplateList(Context mContext) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.HotelId = UserPreference.getHotelId(mContext);

        GetTemplateResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(baseRequest);
            String apiUrl = ApiConstants.API_HOST + "/gettemplate";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().create();
                data = gson.fromJson(jsonResult, GetTemplateResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
            data = null;
        }

        return data;
    }

    /**
     * Sends a message to a guest with the stored hotel and user ids, the given content, template
     * id and order id. The reply is reduced to BaseResponse. Unlike most methods, only the
     * exception message is logged on failure, not its stack trace.
     */
    public static BaseResponse sendSMSMessage(Context mContext, String content, String guestId, String template_id, String pmsOrderId) {
        SendMessageToContactRequest sendMsgRequest = new SendMessageToContactRequest();
        sendMsgRequest.HotelId = UserPreference.getHotelId(mContext);
        sendMsgRequest.PmsUserId = UserPreference.getUserId(mContext);
        sendMsgRequest.GuestId = guestId;
        sendMsgRequest.Content = content;
        sendMsgRequest.TemplateId = template_id;
        sendMsgRequest.PmsOrderId = pmsOrderId;

        BaseResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(sendMsgRequest);

            String apiUrl = ApiConstants.API_HOST + "/SendMessageToContact";
            Bundle headers = getRequestHeaders(mContext, getCookieString(mContext));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().create();
                data = gson.fromJson(jsonResult, BaseResponse.class);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }
        return data;
    }

    /**
     * Loads status for hotelId while switching to changedHotelId, both taken from the arguments
     * rather than preferences. This is the only call that stores cookies from its reply, and on
     * success it replaces the app-wide privilege list. Returns null when the body is empty or
     * parsing fails.
     */
    public static GetHotelStatResponse getHotelStatus(final Context context, String hotelId, String changedHotelId) {
        GetHotelStatRequest request = new GetHotelStatRequest();
        request.HotelId = hotelId;
        request.ChangeHotelId = changedHotelId;
        request.PmsUserId = UserPreference.getUserId(context);
        try {
            // The app's versionName is sent as Version. If the package lookup fails, Version stays
            // unset and the request still goes out.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            request.Version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage());
        }

        GetHotelStatResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(request);
            String apiUrl = ApiConstants.API_HOST + "/gethotelstat";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            // A Bundle serves as a holder that the callback can write into. Because the callback
            // runs before httpPostJson returns, the value is readable right after the call.
            final Bundle resultBundle = new Bundle();
            // Stores the session cookies returned for the selected hotel.
            PmsApi.httpPostJson(apiUrl, headers, json, new HttpResponseCallback() {
                @Override
                public void handleResponse(HttpResponse response) {
                    try {
                        // Cookies are saved through CookieUtils, not this class's saveCookie,
                        // before the body is read. They are stored even when the body later proves
                        // empty or unparseable.
                        Header[] cookies = response.getHeaders("Set-Cookie");
                        if (cookies != null) {
                            CookieUtils.saveCookie(context, cookies);
                        }
                        String responseData = HttpUtils.getResponseString(response);
                        LogUtils.d("responseData:" + responseData);
                        resultBundle.putString("response", responseData);
                    } catch (Exception ex) {
                        LogUtils.e(ex.toString(), ex);
                    }
                }
            });
            // The key is absent if the request threw or the callback failed before putString, so
            // getString gives null and the method returns null.
            String jsonResult = resultBundle.getString("response");
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().create();
                data = gson.fromJson(jsonResult, GetHotelStatResponse.class);
                // Privileges are replaced only when Modules is present. A reply without Modules
                // leaves the previously stored privileges in place rather than clearing them.
                if (data != null && data.Modules != null) {
                    MyApplication.privileges = data.Modules;
                }
            }

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }
        return data;
    }

    /**
     * Lists the hotels for the stored user id. No hotel id is sent, which lets the caller fetch
     * the list before a hotel is chosen.
     */
    public static GetHotelListResponse getHotelList(Context context) {
        GetHotelListRequest getHotelListRequest = new GetHotelListRequest();
        getHotelListRequest.PmsUserId = UserPreference.getUserId(context);

        GetHotelListResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(getHotelListRequest);
            String apiUrl = ApiConstants.API_HOST + "/gethotellist";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().create();
                data = gson.fromJson(jsonResult, GetHotelListResponse.class);
            }

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Fetches a guest's orders within the stored hotel. Reply dates are parsed as "yyyy/MM/dd
     * HH:mm:ss", so order Date fields must arrive in that form or parsing throws and null is
     * returned.
     */
    public static GetGuestOrdersResponse getGuestOrderList(Context context, String guestId) {
        GetPmsOrderRequest getPmsOrderRequest = new GetPmsOrderRequest();
        getPmsOrderRequest.HotelId = UserPreference.getHotelId(context);
        getPmsOrderRequest.GuestId = guestId;

        GetGuestOrdersResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(getPmsOrderRequest);
            String apiUrl = ApiConstants.API_HOST + "/getguestorders";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, GetGuestOrdersResponse.class);
            }

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Removes a contact from the stored hotel by guest id. The result is only the generic
     * BaseResponse, so callers must inspect its fields to learn whether the server accepted the
     * removal.
     */
    public static BaseResponse removeContact(Context context, String guestId) {
        RemoveContactDetailRequest removeContactDetailRequest = new RemoveContactDetailRequest();
        removeContactDetailRequest.HotelId = UserPreference.getHotelId(context);
        removeContactDetailRequest.GuestId = guestId;

        BaseResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(removeContactDetailRequest);
            String apiUrl = ApiConstants.API_HOST + "/removecontactdetail";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, BaseResponse.class);
            }

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Fetches one contact's details by guest id within the stored hotel, parsing reply dates as
     * "yyyy/MM/dd HH:mm:ss".
     */
    public static GetContactDetailResponse getContactDetail(Context context, String guestId) {
        GetContactDetailRequest getContactDetailRequest = new GetContactDetailRequest();
        getContactDetailRequest.HotelId = UserPreference.getHotelId(context);
        getContactDetailRequest.GuestId = guestId;

        GetContactDetailResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(getContactDetailRequest);
            String apiUrl = ApiConstants.API_HOST + "/getcontactdetail";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, GetContactDetailResponse.class);
            }

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Sends the same request body to one of two endpoints, chosen by isUpdate: true posts to
     * updatecontactdetail, false to addcontactdetail. Date fields in the contact are written as
     * "yyyy-MM-dd", so any time of day they carry is dropped before sending.
     */
    public static BaseResponse addOrUpdateContact(Context context, boolean isUpdate, ContactInfo contactInfo) {
        AddOrUpdateContactRequest addOrUpdateContactRequest = new AddOrUpdateContactRequest();
        addOrUpdateContactRequest.HotelId = UserPreference.getHotelId(context);
        addOrUpdateContactRequest.GuestDetailDto = contactInfo;

        BaseResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(addOrUpdateContactRequest);
            String apiUrl ;
            if(isUpdate){
                apiUrl =  ApiConstants.API_HOST + "/updatecontactdetail";
            }else{
                apiUrl = ApiConstants.API_HOST + "/addcontactdetail";
            }
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            if (TextUtils.isEmpty(jsonResult)) {
                data = null;
            } else {
                gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                data = gson.fromJson(jsonResult, BaseResponse.class);
            }

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Fetches the hotel's QR code data. From here on, methods hand the reply to Gson without first
     * checking for an empty string, so an empty or malformed body is left to Gson, and any
     * exception it throws is caught and turned into null.
     */
    public static GetQRCodeResponse getQRCode(Context context) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.HotelId = UserPreference.getHotelId(context);

        GetQRCodeResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(baseRequest);
            String apiUrl = ApiConstants.API_HOST + "/getqrcode";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
            data = gson.fromJson(jsonResult, GetQRCodeResponse.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Submits feedback text with the stored hotel and user ids. The reply goes straight to Gson
     * without an emptiness check.
     */
    public static BaseResponse feedback(Context context, String feedbackContent) {
        AddQuestionRequest addQuestionRequest = new AddQuestionRequest();
        addQuestionRequest.HotelId = UserPreference.getHotelId(context);
        addQuestionRequest.PmsUserId = UserPreference.getUserId(context);
        addQuestionRequest.QuestionContent = feedbackContent;

        BaseResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(addQuestionRequest);
            String apiUrl = ApiConstants.API_HOST + "/AddQuestion";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
            data = gson.fromJson(jsonResult, BaseResponse.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Reads the device's option settings for the stored hotel and user, with DeviceType fixed at
     * "A" and the stored push id as DeviceAccount. The reply is parsed without an emptiness check.
     */
    public static GetDeviceOptionResponse getDeviceOptions(Context context) {
        GetDeviceOptionRequest getDeviceOptionRequest = new GetDeviceOptionRequest();
        getDeviceOptionRequest.HotelId = UserPreference.getHotelId(context);
        getDeviceOptionRequest.PmsUserId = UserPreference.getUserId(context);
        getDeviceOptionRequest.DeviceType = "A";
        // An empty push id is replaced in preferences by a single space, so DeviceAccount is never
        // empty here. This write persists and is what modifyDeviceOptions later reads.
        if(TextUtils.isEmpty(UserPreference.getPushId(context))){
            UserPreference.setPushId(context, " ");
        }
        getDeviceOptionRequest.DeviceAccount = UserPreference.getPushId(context);


        GetDeviceOptionResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(getDeviceOptionRequest);
            String apiUrl = ApiConstants.API_HOST + "/GetDeviceOption";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
            data = gson.fromJson(jsonResult, GetDeviceOptionResponse.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Changes one device option, sending the key and value unchanged with DeviceType "A". The push
     * id is read without the single-space substitution that getDeviceOptions performs, so calling
     * this first can send an empty DeviceAccount.
     */
    public static BaseResponse modifyDeviceOptions(Context context, String optionKey, String optionValue) {
        ModifyDeviceOptionRequest modifyDeviceOptionRequest = new ModifyDeviceOptionRequest();
        modifyDeviceOptionRequest.HotelId = UserPreference.getHotelId(context);
        modifyDeviceOptionRequest.PmsUserId = UserPreference.getUserId(context);
        modifyDeviceOptionRequest.DeviceType = "A";
        modifyDeviceOptionRequest.DeviceAccount = UserPreference.getPushId(context);
        modifyDeviceOptionRequest.OptionKey = optionKey;
        modifyDeviceOptionRequest.OptionValue = optionValue;

        BaseResponse data;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            String json = gson.toJson(modifyDeviceOptionRequest);
            String apiUrl = ApiConstants.API_HOST + "/ModifyDeviceOption";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
            data = gson.fromJson(jsonResult, BaseResponse.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Fetches call information since lastUpdateTime, passed as a string unchanged. IsInit is set
     * true when that string is null or empty, and false otherwise. For example, "" yields a full
     * initial load flag, while any non-empty timestamp requests changes only.
     */
    public static GetCallInfoResponse getCallInfo(Context context, String lastUpdateTime) {
        GetCallInfoRequest getCallInfoRequest = new GetCallInfoRequest();
        getCallInfoRequest.HotelId = UserPreference.getHotelId(context);
        getCallInfoRequest.PmsUserId = UserPreference.getUserId(context);
        getCallInfoRequest.LastUpdateTime = lastUpdateTime;
        if(TextUtils.isEmpty(lastUpdateTime)){
            getCallInfoRequest.IsInit = true;
        }else{
            getCallInfoRequest.IsInit = false;
        }

        GetCallInfoResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(getCallInfoRequest);
            String apiUrl = ApiConstants.API_HOST + "/GetCallInfo";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            gson = new GsonBuilder().create();
            data = gson.fromJson(jsonResult, GetCallInfoResponse.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }

    /**
     * Fetches customer service information for the stored hotel using only HotelId. As with the
     * other late methods, the reply is parsed without an emptiness check and failures return null.
     */
    public static GetCustomerserviceInfoResponse getCustomerServiceInfo(Context context) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.HotelId = UserPreference.getHotelId(context);

        GetCustomerserviceInfoResponse data;
        try {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(baseRequest);
            String apiUrl = ApiConstants.API_HOST + "/GetCustomerserviceInfo";
            Bundle headers = getRequestHeaders(context, getCookieString(context));
            String jsonResult = PmsApi.httpPostJson(apiUrl, headers, json);
            gson = new GsonBuilder().create();
            data = gson.fromJson(jsonResult, GetCustomerserviceInfoResponse.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            data = null;
        }

        return data;
    }


}
