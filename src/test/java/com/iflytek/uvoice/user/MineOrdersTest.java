/*
 * Covers the order flows reached from the mine tab, using the logIn, mineTab, tapMenu and server
 * members of MineTabBase. The tests cover a recharge whose payment step leaves the order unpaid,
 * the VIP center's buy, and the order lists with their paging and empty view. Each test starts an
 * activity from the intent a mine tab row produces and waits with waitFor for the server's data.
 * It checks the server's store directly or marks orders paid through the server. orderList asserts
 * that a row leads to ConsumptionRecordActivity and returns that page's recycler view.
 */
package com.iflytek.uvoice.user;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Orders from the mine tab: recharge and its records, the VIP center's order, the order lists. */
public class MineOrdersTest extends MineTabBase {

    @Test
    public void rechargeStartsAnUnpaidOrderThatTheRecordsListOnceItIsPaid() throws Exception {
        logIn();
        Intent recharge = tapMenu(mineTab(), MinetabItem.TYPE_RECHARGE);
        Activity page = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        GridView templates = page.findViewById(R.id.gridview);
        // The adapter stays null until the templates load, hence the null check; exactly two
        // templates are expected.
        waitFor("templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() == 2);
        // Selects the first template by position, with no item view passed.
        templates.performItemClick(null, 0, 0);
        page.findViewById(R.id.rechargebtn).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        platforms.findViewById(R.id.alipay).performClick();
        // Alipay is chosen in the platform dialog before confirming.
        platforms.findViewById(R.id.confirmbtn).performClick();
        // the payment stand-in closes unpaid
        waitFor("pay closed", () -> page.getString(R.string.pay_error).equals(ShadowToast.getTextOfLatestToast()));
        // The server store's private rechargeOrders map is read by reflection so the order can be
        // checked directly.
        Map<String, JSONObject> orders = ReflectionHelpers.getField(server.store(), "rechargeOrders");
        assertEquals(1, orders.size());
        JSONObject order = orders.values().iterator().next();
        // A status of "0" is what this test expects for the order left unpaid.
        assertEquals("0", order.getString("order_status"));

        page.findViewById(R.id.right_nav_label).performClick();
        Intent records = shadowOf(page).getNextStartedActivity();
        assertEquals(RechargeRecordActivity.class.getName(), records.getComponent().getClassName());
        // Paid on the server after the records intent is taken but before the records page is
        // built, so the page's first load sees a paid order.
        server.payRechargeOrder(order.getString("recharge_no"));
        Activity list = Robolectric.buildActivity(RechargeRecordActivity.class, records).setup().get();
        XRecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor("records", () -> AppPlayer.count(rows) == 1);
    }

    @Test
    public void theVipCentersBuyMakesAnUnpaidOrderThatTheUnfinishedDealsList() throws Exception {
        logIn();
        View tab = mineTab();
        Activity center = Robolectric.buildActivity(VipCenterActivity.class, tapMenu(tab, MinetabItem.TYPE_VIP)).setup().get();
        ListView prices = center.findViewById(R.id.vip_lv);
        // Header views are counted by the adapter, so they are subtracted to leave the two price
        // rows.
        waitFor("prices", () -> prices.getAdapter() != null
                && prices.getAdapter().getCount() - prices.getHeaderViewsCount() == 2);
        // The first price row's view is built straight from the adapter, without any layout, and
        // its buy button is clicked.
        prices.getAdapter().getView(prices.getHeaderViewsCount(), null, prices).findViewById(R.id.rechargebtn).performClick();
        // peek leaves the intent in place, so the next line can still pop it.
        waitFor("order made", () -> shadowOf(center).peekNextStartedActivity() != null);
        // its pay page (VipRechargeActivity) cannot open: VipRechargePage formats the price with a
        // hidden (empty) format string
        assertEquals(VipRechargeActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // The deals row leads to the same ConsumptionRecordActivity as the consumption row;
        // orderList asserts this.
        XRecyclerView rows = orderList(tab, MinetabItem.TYPE_DEALS);
        waitFor("the unpaid order listed", () -> AppPlayer.count(rows) == 1);
    }

    @Test
    public void theOrderListOfPaidOrdersLoadsItsNextPage() throws Exception {
        logIn();
        // 21 paid orders, one more than the 20 rows of the first page, so exactly one row must
        // come with the second page.
        for (int i = 0; i < 21; i++) {
            // the list shows paid orders; only the test's own call pays one
            server.payOrder(AppCalls.<Pay_order_genResult>run(
                    cb -> new PayOrderGenRequest(cb, "VIP", "1", "sn", 5, null, 1, -1)).payOrder.id);
        }
        XRecyclerView rows = orderList(mineTab(), MinetabItem.TYPE_CONSUMPTION);
        waitFor("first page", () -> AppPlayer.count(rows) == 20);
        // Scrolling to position 20 and laying the list out at 1080 by 1920 brings its end into
        // view; the idle scroll state passed below then starts the next page load.
        rows.scrollToPosition(20);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor("second page", () -> AppPlayer.count(rows) == 21);
    }

    /** An empty order list shows its empty view; tapped after an order was paid, it shows the list again. */
    @Test
    public void theEmptyViewTappedAgainShowsTheOrdersThatCame() throws Exception {
        logIn();
        XRecyclerView rows = orderList(mineTab(), MinetabItem.TYPE_CONSUMPTION);
        // Two parents up from the recycler view is the page that holds both the empty view and the
        // pull-to-refresh frame.
        View page = (View) rows.getParent().getParent();
        PtrFrameLayout ptr = page.findViewById(R.id.rotate_header_web_view_frame);
        // Waits until the empty image exists and the refresh has stopped, so the first load is
        // over before an order is added.
        waitFor("empty view", () -> page.findViewById(R.id.empty_image) != null && !ptr.isRefreshing());
        server.payOrder(AppCalls.<Pay_order_genResult>run(
                cb -> new PayOrderGenRequest(cb, "VIP", "1", "sn", 5, null, 1, -1)).payOrder.id);
        ((View) page.findViewById(R.id.empty_image).getParent()).performClick();
        waitFor("the paid order listed", () -> AppPlayer.count(rows) == 1);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // After the reload the empty view is hidden again.
        assertEquals(View.GONE, ((View) page.findViewById(R.id.empty_image).getParent()).getVisibility());
    }

    private XRecyclerView orderList(View tab, int row) {
        Intent orders = tapMenu(tab, row);
        assertEquals(ConsumptionRecordActivity.class.getName(), orders.getComponent().getClassName());
        // The activity is built from the row's intent, and only its recycler view is returned.
        return Robolectric.buildActivity(ConsumptionRecordActivity.class, orders).setup().get().findViewById(R.id.recyclerview);
    }
}
