/*
 * Tests the push protocol's JSON frames. Client frames must carry their service number (1 for
 * login, 3 for heartbeat, 5 for message acknowledgement) together with the acid and mid ids.
 * Server frames must decode by service number: 2 into LoginResponse, 4 into a package with service
 * 4, and 6 into PushMessage. Malformed bodies must raise ProtocolException with a cause attached.
 */
package ctrip.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolHandlerTest {

    /**
     * The decoder takes raw bytes, so test strings are turned into UTF-8 bytes first.
     */
    private static BasePackage decode(String json) throws Exception {
        return ProtocolHandler.decodePackage(json.getBytes("UTF-8"));
    }

    @Test
    public void clientFramesCarryServiceAndIds() throws Exception {
        JSONObject login = new JSONObject(ProtocolHandler.encodeLoginRequest("42,dev-1"));
        assertEquals(1, login.getInt("service"));
        assertEquals("42,dev-1", login.getString("acid"));

        assertEquals(3, new JSONObject(ProtocolHandler.encodeHeartBeatRequest()).getInt("service"));

        JSONObject ack = new JSONObject(ProtocolHandler.encodePushMsgAct("42,dev-1", "m7"));
        assertEquals(5, ack.getInt("service"));
        assertEquals("42,dev-1", ack.getString("acid"));
        assertEquals("m7", ack.getString("mid"));
    }

    @Test
    public void serverFramesDecodeToTheTypesLongConnectionHandles() throws Exception {
        // Service 2 must decode as LoginResponse carrying keepAliveIntelval; the cast below would
        // throw ClassCastException for any other type.
        BasePackage login = decode("{\"service\":2,\"keepAliveIntelval\":180}");
        assertEquals(2, login.service);
        assertEquals(180, ((LoginResponse) login).keepAliveIntelval);

        assertEquals(4, decode("{\"service\":4}").service);

        // The JSON key ext must land in the field extension. The Chinese body checks that
        // non-ASCII text survives the UTF-8 byte round trip.
        PushMessage push = (PushMessage) decode("{\"service\":6,\"acid\":\"42,dev-1\",\"mid\":\"m7\","
                + "\"expired\":\"2030-01-01 00:00:00\",\"body\":\"新订单\",\"title\":\"PMS\",\"ext\":\"1|8|42|900\"}");
        assertEquals(6, push.service);
        assertEquals("42,dev-1", push.acid);
        assertEquals("m7", push.mid);
        assertEquals("新订单", push.body);
        assertEquals("1|8|42|900", push.extension);
    }

    @Test
    public void badBodiesThrowProtocolException() throws Exception {
        // Two bad bodies: text that is not JSON at all, and a service 6 frame without mid whose
        // expired value is not in the date form used above.
        for (String body : new String[]{"not json", "{\"service\":6,\"acid\":\"a\",\"expired\":\"x\",\"body\":\"b\"}"}) {
            try {
                decode(body);
                // fail throws AssertionError, which is not a ProtocolException, so a body that
                // decodes without error still fails the test and is named in the message.
                fail(body);
            } catch (ProtocolException e) {
                // The exception must wrap the error that caused it, not be thrown bare.
                assertTrue(e.getCause() != null);
            }
        }
    }
}
