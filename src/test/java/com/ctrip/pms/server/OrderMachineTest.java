package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.request.ModifyPmsOrderRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderMachineTest {

    /** ModifyPmsOrder as the app writes and reads it. */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
    private PmsServer server;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        server = PmsServer.start();
        cookie = PmsServer.COOKIE_NAME + "=" + server.store.newSession(server.store.user("1001"), "301").Token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookCheckInLeaveAndRefusedSteps() throws Exception {
        assertTrue(modify("Book", newOrder("104")).isSuccess());
        PmsOrderInfo booked = server.store.Orders.get(server.store.Orders.size() - 1);
        assertEquals("INI", booked.OrderStatus);

        assertFalse(modify("Leave", booked).isSuccess());
        assertTrue(modify("CheckIn", booked).isSuccess());
        assertEquals("CKN", server.store.order(booked.PmsOrderId).OrderStatus);
        assertFalse(modify("CancelBook", server.store.order(booked.PmsOrderId)).isSuccess());
        assertTrue(modify("Leave", server.store.order(booked.PmsOrderId)).isSuccess());
        assertEquals("CKO", server.store.order(booked.PmsOrderId).OrderStatus);
        assertEquals(3, server.store.operationLogs.size());

        // room 101 is held tonight by the seed's in-house order
        BaseResponse clash = modify("Book", newOrder("101"));
        assertEquals("RoomConflict", clash.ResponseStatus.Errors.get(0).ErrorCode);
    }

    private PmsOrderInfo newOrder(String roomId) {
        PmsOrderInfo o = new PmsOrderInfo();
        o.PmsOrderId = "0";
        o.HotelId = "301";
        o.Channel = new OrderChannelInfo();
        o.Channel.ChannelId = "1";
        o.Contact = new ContactInfo();
        o.Contact.Name = "Guest";
        OrderDetail d = new OrderDetail();
        d.ActionFlag = true;
        d.Room = new RoomInfo();
        d.Room.RoomId = roomId;
        d.StayInDate = Store.midnight(new Date());
        d.StayOutDate = Store.addDays(d.StayInDate, 1);
        d.RoomFee = 300;
        o.OrderDetails = new ArrayList<OrderDetail>();
        o.OrderDetails.add(d);
        return o;
    }

    private BaseResponse modify(String action, PmsOrderInfo order) throws Exception {
        ModifyPmsOrderRequest req = new ModifyPmsOrderRequest();
        req.Action = action;
        req.PmsOrder = order;
        HttpURLConnection conn = (HttpURLConnection) new URL(server.apiHost() + "/ModifyPmsOrder").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Cookie", cookie);
        conn.getOutputStream().write(gson.toJson(req).getBytes(StandardCharsets.UTF_8));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            body.write(b, 0, n);
        }
        return gson.fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), BaseResponse.class);
    }
}
