/*
 * Covers the pay helpers against the stub server. PayOrderQuery polls an order created through
 * PayOrderGenRequest until the server marks it paid. An unknown order ends a polling round as
 * exhausted. PrepayFlow fetches WeChat prepay data, and WxPayHelper then returns 0 from the
 * hand-off. setUp logs in a fresh number with an SMS code before each test, and Events records the
 * query callbacks. idleUntil advances the main looper's clock so retry delays elapse.
 */
package com.iflytek.uvoice.helper.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.pay.WxPayHelper;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Pay orders from the server, the polling queries and the WeChat hand-off. */
@RunWith(RobolectricTestRunner.class)
public class PayQueriesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The eight-digit random suffix gives each test an unused 11-digit number starting with
        // 137.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        String code = server.lastSmsCode(phone);
        // Logs in with an empty password and the SMS code. If the login fails, the assertion
        // prints the server's message.
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "", code));
        assertTrue(login.getMessage(), login.requestSuccess());
        UserSession.getInstance().userInfo = login.userInfo;
    }

    /**
     * Creates an order for one speaker line. AppCalls.run returns the answer, so the order exists
     * when this method returns.
     */
    public static Pay_order_genResult genOrder() throws Exception {
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "60101";
        speaker.content = "Hello from the pay test.";
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<>();
        speakers.add(speaker);
        return AppCalls.run(cb -> new PayOrderGenRequest(cb, "pay test", "", "", 1, speakers, 1, 0));
    }

    /**
     * Moves the main looper's clock forward 50 ms per round, so posted retry delays fire without
     * real waiting. It gives up after 20 s of real time and fails with "timed out" if the
     * condition still does not hold.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Records what a PayRetryTask reports. */
    static class Events implements PayRetryTask.PayRetryListener {
        /**
         * seen keeps the order of the reported events. finished holds the result passed to
         * onFailed, which the first test expects to be the paid order.
         */
        final List<String> seen = new ArrayList<>();
        BaseResult finished;

        @Override public void onSuccess(PayRetryTask task) { seen.add("round"); }
        @Override public void onExhausted(BaseResult result, PayRetryTask task) { seen.add("exhausted"); }
        @Override public void onFailed(BaseResult result, PayRetryTask task) { seen.add("done"); finished = result; }
        @Override public void onRetryCount(int count, int total, PayRetryTask task) { }
        @Override public void onRetryDelay(int index, long delay, PayRetryTask task) { }
    }

    @Test
    public void orderStaysUnpaidUntilTheServerIsPaidThenTheQueryFindsItPaid() throws Exception {
        Pay_order_genResult gen = genOrder();
        assertTrue(gen.getMessage(), gen.requestSuccess());
        assertTrue(gen.payOrder.real_amount > 0);
        assertEquals("60101", gen.payOrderSpeakers.get(0).speaker_id);

        PayOrderQuery query = new PayOrderQuery();
        query.orderId = gen.payOrder.id;
        // Two retries 100 ms apart keep each round short, so the first unpaid round is reported
        // quickly.
        query.setMaxRetries(2);
        query.setRetryDelay(100);
        Events events = new Events();
        query.start(RuntimeEnvironment.getApplication(), events);
        // a round of answers without payment: reported, and the query goes on
        idleUntil(() -> events.seen.contains("round"));
        assertNull(events.finished);

        // Marks the order paid on the stub server, by order number, while the query is still
        // polling.
        assertTrue(server.payOrder(gen.payOrder.order_no));
        idleUntil(() -> events.finished != null);
        assertTrue(((Pay_order_detailResult) events.finished).payOrder.paySuccess());
        int count = events.seen.size();
        // Two more seconds of looper time would allow many 100 ms retries, so an unchanged count
        // shows that polling stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("a finished query polls no more", count, events.seen.size());
    }

    @Test
    public void anErrorAnswerEndsTheRoundAsExhausted() throws Exception {
        PayOrderQuery query = new PayOrderQuery();
        query.orderId = "no-such-order";
        query.setMaxRetries(1);
        query.setRetryDelay(100);
        Events events = new Events();
        query.start(RuntimeEnvironment.getApplication(), events);
        // Stopped as soon as the first event arrives, so the check below sees that event first.
        idleUntil(() -> !events.seen.isEmpty());
        query.stop();
        // the server answers "not found": an error answer, not a finished order
        assertEquals("exhausted", events.seen.get(0));
        assertNull(events.finished);
    }

    @Test
    public void weixinPrepayInfoIsFetchedButWithoutTheWeChatAppNothingIsSent() throws Exception {
        Pay_order_genResult gen = genOrder();
        final BaseResult[] prepay = new BaseResult[1];
        new PrepayFlow().startPrepay(RuntimeEnvironment.getApplication(), gen.payOrder.id, 2, 2,
                new PrepayFlow.PrepayListener() {
                    @Override public void onPrepaySuccess(BaseResult result) { prepay[0] = result; }
                    @Override public void onPrepayError(int type, String tag, BaseResult result, String message) {
                        throw new AssertionError(tag + " " + message);
                    }
                });
        idleUntil(() -> prepay[0] != null);
        App_weixin_pry_infoResult info = (App_weixin_pry_infoResult) prepay[0];
        assertTrue(info.isValid());
        // The test expects 0 from this call when the WeChat app is absent. The order detail
        // fetched afterwards must still be unpaid.
        int sent = new WxPayHelper().sendWxPayRequest(RuntimeEnvironment.getApplication(), info.appWeiXinPayInfo.app_id,
                info.appWeiXinPayInfo.partner_id, info.appWeiXinPayInfo.prepay_id, info.appWeiXinPayInfo.nonce,
                info.appWeiXinPayInfo.timestamp, info.appWeiXinPayInfo.package_string, info.appWeiXinPayInfo.signature);
        assertEquals(0, sent);
        assertFalse(((Pay_order_detailResult) AppCalls.run(cb ->
                new com.iflytek.uvoice.http.request.pay.PayOrderDetailRequest(cb, gen.payOrder.id))).payOrder.paySuccess());
    }
}
