/*
 * Client calls for ordering products and paying for them: listing products and a hotel's product
 * orders, saving an order, fetching an order's pay parameters, and asking for its WeChat payment
 * result. Each method builds a request, serializes it with Gson, posts it through
 * GlobalApi.httpPostJson under ApiConstants.API_HOST with cookie-based headers, and parses the
 * JSON reply. Only JsonSyntaxException is caught: its stack trace is printed and the method
 * returns null. Any other runtime exception from the HTTP helper propagates to the caller. The
 * last two methods take a product order id, which ties them to an order the server already holds.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.GetProductOrderPayParamtersRequest;
import com.ctrip.pms.common.api.request.GetProductRequest;
import com.ctrip.pms.common.api.request.GetWechatPayResultRequest;
import com.ctrip.pms.common.api.request.SaveProductOrderRequest;
import com.ctrip.pms.common.api.response.GetProductOrderListResponse;
import com.ctrip.pms.common.api.response.GetProductOrderPayParametersResponse;
import com.ctrip.pms.common.api.response.GetProductResponse;
import com.ctrip.pms.common.api.response.GetWechatPayResultResponse;
import com.ctrip.pms.common.api.response.SaveProductOrderResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class TradeApi {
	/**
	 * Sends only the product type. No hotel id is set on this request, so the product list is not
	 * scoped by the stored hotel.
	 */
	public static GetProductResponse getProductList(Context context, String productType) {
		try {
			GetProductRequest requestObj = new GetProductRequest();
			requestObj.ProductType = productType;
			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/GetProduct";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().create();
			return responseGson.fromJson(response, GetProductResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static GetProductOrderListResponse getProductOrderList(Context context) {
		try {
			// A plain BaseRequest is enough here, because the order list is selected by hotel id
			// alone.
			BaseRequest requestObj = new BaseRequest();
			requestObj.HotelId = AppPreference.getHotelId(context);

			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/GetProductOrderList";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			// Order timestamps arrive in the slash-separated date-time form, so the parser gets
			// that pattern. The request carries no dates and uses default Gson.
			Gson responseGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			return responseGson.fromJson(response, GetProductOrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * action is copied into SaveProductOrderAction and order into ProductOrderInfo, and neither is
	 * checked here. No hotel id is added to the request itself, so any hotel information must
	 * already be inside the order.
	 */
	public static SaveProductOrderResponse submitOrder(Context context, String action, CommodityOrder order) {
		try {
			SaveProductOrderRequest  requestObj = new SaveProductOrderRequest();
			requestObj.SaveProductOrderAction = action;
			requestObj.ProductOrderInfo = order;
			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/SaveProductOrder";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			return responseGson.fromJson(response, SaveProductOrderResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The order id and SignType are forwarded as given, together with the stored hotel id. The
	 * reply is parsed without a date pattern.
	 */
	public static GetProductOrderPayParametersResponse getPayOrderInfo(Context context, String ProductOrderId,String SignType) {
		try {
			GetProductOrderPayParamtersRequest  requestObj = new GetProductOrderPayParamtersRequest ();
			requestObj.HotelId = AppPreference.getHotelId(context);
			requestObj.ProductOrderId = ProductOrderId;
			requestObj.SignType = SignType;
			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/GetProductOrderPayParamters";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().create();
			return responseGson.fromJson(response, GetProductOrderPayParametersResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Makes one request per call for the payment state of a single order. Any repeated checking
	 * until the payment settles is left to the caller.
	 */
	public static GetWechatPayResultResponse getWechatPayResult(Context context, String ProductOrderId) {
		try {
			GetWechatPayResultRequest requestObj = new GetWechatPayResultRequest();
			requestObj.HotelId = AppPreference.getHotelId(context);
			requestObj.ProductOrderId = ProductOrderId;
			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/GetWechatPayResult";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().create();
			return responseGson.fromJson(response, GetWechatPayResultResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
