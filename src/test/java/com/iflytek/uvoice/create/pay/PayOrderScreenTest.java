package com.iflytek.uvoice.create.pay;

import static com.iflytek.uvoice.create.output.OutputExportTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.pay.WxPayHelper;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.helper.pay.AlipayPaymentHelper;
import com.iflytek.uvoice.helper.pay.PayQueriesTest;
import com.iflytek.uvoice.http.request.pay.Pay_order_Detail_Unfinished_Request;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The pay screen as create work opens it, against the server replacement (a new user has no coins). */
@RunWith(RobolectricTestRunner.class)
public class PayOrderScreenTest {
    private StubServer server;
    private Pay_order_genResult gen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        new PayQueriesTest().setUp();
        gen = PayQueriesTest.genOrder();
    }

    @After
    public void unpaid() {
        AlipayPaymentHelper.setPaidForTest(false);
    }

    private ActivityController<PayOrderActivity> screen;

    private PayOrderActivity open(Intent intent) {
        screen = Robolectric.buildActivity(PayOrderActivity.class, intent).setup();
        return screen.get();
    }

    private PayOrderActivity openGenerated() {
        return open(new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class).putExtra("payorder_result", gen));
    }

    private PayOrderActivity openUnfinished() throws Exception {
        Pay_order_Detail_Unfinished_Request.Result detail = AppCalls.run(cb ->
                new Pay_order_Detail_Unfinished_Request(cb, gen.payOrder.id));
        return open(new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("payorder_detail", detail));
    }

    /** Alipay picked and paid (the test's own call): the pay click runs until the app's order query polls. */
    private static void payByAlipayUntilTheQueryPolls(PayOrderActivity a) throws InterruptedException {
        pick(a, "2");
        AlipayPaymentHelper.setPaidForTest(true);
        a.findViewById(R.id.pay_confirmbtn).performClick();
        Object fragment = a.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> ReflectionHelpers.getField(fragment, "confirmHelper") != null);
    }

    private static String text(PayOrderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pick(PayOrderActivity a, String platform) {
        ((View) a.findViewById(R.id.payplatform_container).findViewWithTag(platform).getParent()).performClick();
    }

    /** The order shows its speaker and price; coins don't cover it; WeChat, picked for that, is missing. */
    @Test
    public void generatedOrderShowsPriceAndRefusesCoinsAndWeixinIsMissing() throws Exception {
        PayOrderActivity a = openGenerated();
        assertEquals(gen.payOrder.order_no, text(a, R.id.order_no));
        assertEquals("Brian", text(a, R.id.anchor_name));
        assertEquals(gen.getWxDiscount().getPay_amount(), text(a, R.id.order_amount_real));
        View coins = a.findViewById(R.id.payplatform_container).findViewWithTag("1");
        assertEquals(View.VISIBLE, ((View) coins.getParent()).findViewById(R.id.rechargebtn).getVisibility());

        a.findViewById(R.id.pay_confirmbtn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("0", String.valueOf(server.store().payOrder(gen.payOrder.id).getIntValue("pay_status")));
    }

    /** On Huawei's channel the order is paid by coins or Huawei, picked as coins don't cover it. */
    @Test
    public void huaweiChannelOffersHuaweiPay() throws Exception {
        String channel = AppConfig.secret;
        AppConfig.secret = "10010036";
        try {
            gen = PayQueriesTest.genOrder();
            PayOrderActivity a = openGenerated();
            assertNotNull(a.findViewById(R.id.payplatform_container).findViewWithTag("101"));
            assertEquals(gen.getDiscount(101).getPay_amount(), text(a, R.id.order_amount_real));
        } finally {
            AppConfig.secret = channel;
        }
    }

    /** Alipay's sheet closed without paying: the error is shown and the order stays open. */
    @Test
    public void alipayUnpaidShowsTheError() throws Exception {
        PayOrderActivity a = openGenerated();
        pick(a, "2");
        a.findViewById(R.id.pay_confirmbtn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.pay_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }

    /** Paid (the test's own calls): the app's query finds it paid and opens the user's works. */
    @Test
    public void paidOrderFoundByTheQueryOpensTheWorks() throws Exception {
        PayOrderActivity a = openGenerated();
        payByAlipayUntilTheQueryPolls(a);
        assertTrue(server.payOrder(gen.payOrder.order_no));
        await(a::isFinishing);
        Intent works = shadowOf(a).getNextStartedActivity();
        while (works != null && !MyWorksActivity.class.getName().equals(works.getComponent().getClassName())) {
            works = shadowOf(a).getNextStartedActivity();
        }
        assertTrue(works.getBooleanExtra("qry_order_state", false));
    }

    /** The screen closed while the app's query polls: the query stops and opens nothing afterwards. */
    @Test
    public void aScreenClosedWhileTheQueryPollsOpensNothing() throws Exception {
        PayOrderActivity a = openGenerated();
        payByAlipayUntilTheQueryPolls(a);
        while (shadowOf(a).getNextStartedActivity() != null) {
            // what the pay click started
        }
        screen.pause().stop().destroy();
        assertTrue(server.payOrder(gen.payOrder.order_no));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** An unfinished order, resumed from the order list, is cancelled with a reason. */
    @Test
    public void unfinishedOrderIsCancelled() throws Exception {
        PayOrderActivity a = openUnfinished();
        assertEquals(gen.payOrder.order_no, text(a, R.id.order_no));
        a.onRightNavClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action1).performClick();
        await(a::isFinishing);
        assertTrue(server.store().payOrder(gen.payOrder.id).getIntValue("order_status") != 0);
    }

    /** An unfinished order, resumed from the order list and paid by WeChat: its success broadcast's query finds it paid and opens the works. */
    @Test
    public void unfinishedOrderPaidByWeixinOpensTheWorks() throws Exception {
        PayOrderActivity a = openUnfinished();
        assertTrue(server.payOrder(gen.payOrder.order_no));
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(WxPayHelper.CODE_SUCCESS));
        await(a::isFinishing);
    }
}
