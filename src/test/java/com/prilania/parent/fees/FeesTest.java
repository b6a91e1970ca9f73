/*
 * Drives the parent app's fee screens end to end under Robolectric: each test stores a child
 * profile in preferences, opens a dashboard, follows its fee tile into the payment screen and
 * reads the rendered tabs, list rows and dialogs back as plain strings. Payments go through the
 * static Paytm and Razorpay gateway hooks, which the tests replace with lambdas that record what
 * was sent and answer at once; the @After method resets both hooks so no stub leaks into the next
 * test. Server answers come from the shared test server, and single endpoints are overridden with
 * replyWith where a test needs odd data. The helpers at the end lay out list views by hand, find
 * the page fragment that owns a view, and read or dismiss the top alert.
 */
package com.prilania.parent.fees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.prilania.parent.AppTestBase;
import com.prilania.parent.R;
import com.prilania.parent.activities.FeeParticularsActivity;
import com.prilania.parent.activities.FeePaymentActivity;
import com.prilania.parent.activities.HomeActivity;
import com.prilania.parent.activities.MontessoriDashboardActivity;
import com.prilania.parent.activities.ReceiptActivity;
import com.prilania.parent.fragments.FeeHistoryFragment;
import com.prilania.parent.fragments.FeeParticularFragment;
import com.prilania.parent.fragments.InstalmentsFragment;
import com.prilania.parent.models.HomeGrid;
import com.prilania.parent.utilities.Singleton;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeesTest extends AppTestBase {

    /**
     * Orders and checkout options captured by the success stubs, in call order; JUnit builds a new
     * instance per test, so both start empty in every test.
     */
    private final List<PaytmOrder> paytmOrders = new ArrayList<>();
    private final List<JSONObject> razorOptions = new ArrayList<>();

    /**
     * The gateway hooks are static, so a stub set in one test would otherwise answer payments in
     * the next.
     */
    @After
    public void unpaidGateways() {
        TransactionManager.gateway = TransactionManager.UNPAID;
        Checkout.gateway = Checkout.UNPAID;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void summaryFromDashboardShowsChildTabsAndBreakup() {
        // Student 2001 is the school-type profile from childPrefs, so its payment screen opens
        // with all three tabs.
        FeePaymentActivity fees = openFees(home("2001"), R.id.activity_home_fee_payment_layout);

        assertEquals("Arjun Menon", text(fees, R.id.activity_fee_payment_textview_student_name));
        assertEquals("Class : VII   Section : \"A\"", text(fees, R.id.activity_fee_payment_textview_class_section));
        assertEquals(List.of("Full Payment", "Instalments", "Fee History"), tabs(fees));

        View full = page(fees, FeeParticularFragment.class).getView();
        assertEquals(" 42000", text(full, R.id.fragment_fee_particulars_grand_total));
        assertEquals(" 0", text(full, R.id.fragment_fee_particulars_total_paid));
        assertEquals(" 42000", text(full, R.id.fragment_fee_particulars_total_balance));
        View row = row(full, 0);
        // The year comes from the current_year preference, which home() waits on, so the text
        // matches whatever year the dashboard stored.
        assertEquals("School Fee\nfor " + prefs().getString("current_year", "") + ",\nClass VII",
                text(row, R.id.list_item_fee_type_textview_type));
        assertEquals("₹ 42000", text(row, R.id.list_item_fee_type_textview_fee_amount));
        assertEquals("Due", text(row, R.id.list_item_fee_type_due));
        // Only the prefix is fixed; the due date that follows depends on the served data.
        assertTrue(text(row, R.id.list_item_fee_type_last_date).startsWith("Instalment 1 of ₹15000 is due on"));

        row.findViewById(R.id.list_item_fee_type_button_breakup).performClick();
        Dialog breakup = ShadowDialog.getLatestDialog();
        assertEquals("Fee Breakup", text(breakup.findViewById(R.id.dialog_box_fee_breakup_title)));
        // The four parts add up to the grand total: 36000 + 3000 + 1500 + 1500 = 42000.
        assertEquals(List.of("Tuition Fee 36000", "Development Fee 3000", "Lab Fee 1500", "Activity Fee 1500"),
                breakupRows(breakup.findViewById(R.id.dialog_box_fee_breakup_listview)));
    }

    @Test
    public void fullPaymentUnpaidThenPaidThroughPaytm() {
        // The gateway is still the unpaid default here, which the test expects to end in the Paytm
        // cancel message.
        payFull(openFees(home("2001"), R.id.activity_home_fee_payment_layout));
        waitFor(() -> "Your transaction was cancelled...".equals(alertMessage()));
        ok();
        // Opened again: nothing was recorded.
        FeePaymentActivity fees = Robolectric.buildActivity(FeePaymentActivity.class).setup().get();
        waitFor(() -> loaded(fees, FeeParticularFragment.class));
        assertEquals(" 42000", text(page(fees, FeeParticularFragment.class).getView(), R.id.fragment_fee_particulars_total_balance));
        assertTrue(history(fees).isEmpty());

        // From here the Paytm stub reports success and records each order it is handed.
        TransactionManager.gateway = this::paytmPays;
        payFull(fees);
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("Your payment was completed successfully."));
        // A full payment sends the whole 42000 balance as the order amount.
        assertEquals("42000", paytmOrders.get(0).getAmount());
        ok();

        // Once the full fee is paid the Instalments tab is dropped, leaving the full payment page
        // and the history.
        waitFor(() -> tabs(fees).equals(List.of("Full Payment", "Fee History")) && loaded(fees, FeeParticularFragment.class));
        View full = page(fees, FeeParticularFragment.class).getView();
        assertEquals(" 42000", text(full, R.id.fragment_fee_particulars_total_paid));
        assertEquals(" 0", text(full, R.id.fragment_fee_particulars_total_balance));
        assertEquals("Paid", text(row(full, 0), R.id.list_item_fee_type_due));
        List<String> receipts = history(fees);
        assertEquals(1, receipts.size());
        assertTrue(receipts.get(0), receipts.get(0).endsWith("₹42000"));

        // Nothing is due any more: the pay button starts no payment.
        payFull(fees);
        // The assert that follows checks that the stub was not called a second time.
        waitFor(() -> true);
        assertEquals(1, paytmOrders.size());
    }

    @Test
    public void instalmentUnpaidThenPaidThroughRazorpay() {
        // Student 2002 gets the montessori profile, whose payment screen has no Full Payment tab.
        FeePaymentActivity fees = openFees(montessori("2002"), R.id.activity_md_ll_fee_payment);
        assertEquals(List.of("Instalments", "Fee History"), tabs(fees));
        View page = page(fees, InstalmentsFragment.class).getView();
        assertEquals(List.of("Instalment 1 ₹ 11000 Paid", "Instalment 2 ₹ 9000 Due", "Instalment 3 ₹ 10000 Due"), instalments(page));

        // Position 1 is the unpaid Instalment 2; with the Razorpay hook still at its default the
        // test expects the failure alert.
        payInstalment(page, 1);
        waitFor(() -> "Payment failed...".equals(alertMessage()));
        ok();

        Checkout.gateway = this::razorpayPays;
        payInstalment(page, 1);
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("Your payment was completed successfully."));
        // The Razorpay amount is in the smallest currency unit: ₹9000 × 100 = 900000.
        assertEquals("900000", razorOptions.get(0).optString("amount"));
        ok();

        waitFor(() -> loaded(fees, InstalmentsFragment.class)
                && instalments(page(fees, InstalmentsFragment.class).getView()).get(1).endsWith("Paid"));
        // The page is fetched again because the payment rebuilds the fragment, leaving the old
        // view stale.
        page = page(fees, InstalmentsFragment.class).getView();
        // Paid is 11000 + 9000 = 20000, and the balance is what Instalment 3 still owes, 10000.
        assertEquals(" 20000", text(page, R.id.fragment_fee_particulars_total_paid));
        assertEquals(" 10000", text(page, R.id.fragment_fee_particulars_total_balance));
        assertEquals("Instalment 3 ₹ 10000 Due", instalments(page).get(2));
        List<String> receipts = history(fees);
        assertEquals(2, receipts.size());
        // The newest receipt comes first, ahead of the earlier ₹11000 one.
        assertTrue(receipts.get(0), receipts.get(0).endsWith("₹9000"));
    }

    @Test
    public void historyRowOpensReceiptPageAndDownloadsPdf() {
        FeePaymentActivity fees = openFees(montessori("2002"), R.id.activity_md_ll_fee_payment);
        String year = prefs().getString("current_year", "");
        selectTab(fees, "Fee History");
        View history = page(fees, FeeHistoryFragment.class).getView();
        // The history list fills asynchronously, so rows are read only once it has items.
        waitFor(() -> ((ListView) history.findViewById(R.id.fragment_fee_history_listview)).getCount() > 0);

        // Only this year's receipt; last year's is left out.
        ListView list = history.findViewById(R.id.fragment_fee_history_listview);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertTrue(text(row, R.id.list_item_fee_history_textview_date).startsWith("Paid on: "));
        assertEquals("School Fee for " + year + ",\nMontessori Junior", text(row, R.id.list_item_fee_history_textview_fee_type));
        assertEquals("₹11000", text(row, R.id.list_item_fee_history_textview_amount));

        row.findViewById(R.id.list_item_fee_history_imageview_receipt).performClick();
        // The receipt icon starts ReceiptActivity with separate view and PDF download URLs, both
        // keyed by the receipt number.
        Intent open = shadowOf(fees).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.baseUrl() + "receipt/view?receiptno=RCPT-1102", open.getStringExtra("view_url"));
        String pdf = server.baseUrl() + "receipt/pdf?receiptno=RCPT-1102";
        assertEquals(pdf, open.getStringExtra("download_url"));

        // The receipt screen is built from that very intent, so it shows what the history row
        // passed on.
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, open).setup().get();
        WebView web = receipt.findViewById(R.id.activity_receipt_webview);
        assertEquals(open.getStringExtra("view_url"), shadowOf(web).getLastLoadedUrl());
        receipt.findViewById(R.id.activity_receipt_button_download).performClick();
        // The shadow DownloadManager keeps queued requests, so the test can count them and read
        // back the URI of the one queued.
        DownloadManager downloads = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals(pdf, queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
        assertEquals("Downloading pdf.pdf...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feeParticularsByType() {
        home("2001");
        FeeParticularsActivity school = particulars("school");
        assertEquals("  School Fee", school.getTitle().toString());
        ListView list = school.findViewById(R.id.activity_fee_particulars_listview);
        // Rows exist only once the adapter is set by the asynchronous load.
        waitFor(() -> list.getAdapter() != null);
        List<String> fees = new ArrayList<>();
        // The adapter's last item is left out of the collected rows.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = row(list, i);
            fees.add(text(row, R.id.list_item_fee_particular_parent_type) + " " + text(row, R.id.list_item_fee_particular_parent_amt)
                    + " " + text(row, R.id.list_item_fee_particular_child_instalment) + " " + text(row, R.id.list_item_fee_particular_child_payable));
        }
        assertEquals(List.of("Tuition Fee ₹ 36000 Instalment 1 ₹ 12000", "Development Fee ₹ 3000 Instalment 1 ₹ 3000",
                "Lab Fee ₹ 1500 Instalment 2 ₹ 1500", "Activity Fee ₹ 1500 Instalment 3 ₹ 1500"), fees);
        // Nothing chosen yet: total 0 and no paying; opening a fee adds what is payable for it.
        assertEquals("₹ 0", text(school, R.id.layout_fee_footer_textview_total));
        assertFalse(school.findViewById(R.id.layout_fee_footer_button_pay).isEnabled());
        // Clicking the parent row opens the fee and adds its default Instalment 1 amount, 12000,
        // to the footer total.
        row(list, 0).findViewById(R.id.list_item_fee_particular_parent_main_layout).performClick();
        assertEquals("₹ 12000", text(school, R.id.layout_fee_footer_textview_total));
        assertTrue(school.findViewById(R.id.layout_fee_footer_button_pay).isEnabled());
        // Choosing "All Instalments" makes the whole balance of that fee payable.
        row(list, 0).findViewById(R.id.list_item_fee_particular_child_instalment_layout).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview);
        assertEquals("All Instalments", text(row(choices, 1), R.id.list_item_dialog_time_textview));
        // Position 1 in the instalment chooser is "All Instalments", which sets the payable to the
        // whole 36000 of the tuition fee.
        choices.performItemClick(row(choices, 1), 1, 1);
        assertEquals("₹ 36000", text(row(list, 0), R.id.list_item_fee_particular_child_payable));
        assertEquals("₹ 36000", text(school, R.id.layout_fee_footer_textview_total));
        // Scrolled away and back, the fee comes in a reused row: still open, on what was chosen.
        View again = list.getAdapter().getView(0, row(list, 1), list);
        assertEquals(View.VISIBLE, again.findViewById(R.id.list_item_fee_particular_child_main_layout).getVisibility());
        assertEquals("All Instalments ₹ 36000", text(again, R.id.list_item_fee_particular_child_instalment)
                + " " + text(again, R.id.list_item_fee_particular_child_payable));
        school.findViewById(R.id.layout_fee_footer_button_pay).performClick();
        assertEquals(FeePaymentActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());

        // The server has no transport or society fee for this child: the screen stays empty.
        for (String type : new String[]{"transport", "society"}) {
            FeeParticularsActivity other = particulars(type);
            // Titles are built from the type, so "transport" becomes "  Transport Fee".
            assertEquals("  " + Character.toUpperCase(type.charAt(0)) + type.substring(1) + " Fee", other.getTitle().toString());
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog closing marks the end of the request, after which the list must
            // still have no adapter and no alert may show.
            waitFor(() -> !loading.isShowing());
            assertNull(((ListView) other.findViewById(R.id.activity_fee_particulars_listview)).getAdapter());
            assertEquals(View.GONE, other.findViewById(R.id.activity_fee_particulars_transport_layout).getVisibility());
            assertNull(alertMessage());
        }
    }

    @Test
    public void dashboardsSchoolFeeTileOpensBankPage() {
        HomeActivity home = home("2001");
        GridView grid = home.findViewById(R.id.activity_home_gridview);
        // Scans grid items until the text starts with "School Fee"; with no such tile the lookup
        // runs past the end and throws.
        int tile = 0;
        while (!((HomeGrid) grid.getAdapter().getItem(tile)).getText().startsWith("School Fee")) tile++;
        // A null view is allowed here; the click is dispatched to the grid's item click listener
        // by position.
        grid.performItemClick(null, tile, tile);
        Intent bank = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        // Both dashboards open the same school fee URL from Singleton in a view intent.
        assertEquals(Uri.parse(Singleton.getInstance().getUrlSchoolFee()), bank.getData());

        MontessoriDashboardActivity mont = montessori("2002");
        mont.findViewById(R.id.activity_md_ll_school_fee).performClick();
        bank = shadowOf(mont).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertEquals(Uri.parse(Singleton.getInstance().getUrlSchoolFee()), bank.getData());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void paidInstalmentCannotBePaidAndAnyPaidInstalmentDropsFullPayment() {
        Checkout.gateway = this::razorpayPays;
        FeePaymentActivity mont = openFees(montessori("2002"), R.id.activity_md_ll_fee_payment);
        // Position 0 of the montessori child is the already paid Instalment 1; its pay button must
        // start no checkout and show no alert.
        payInstalment(page(mont, InstalmentsFragment.class).getView(), 0);
        waitFor(() -> true);
        assertTrue(razorOptions.isEmpty());
        assertNull(alertMessage());

        // Instalment 1 of the school child, through Paytm: the order is for that instalment only.
        TransactionManager.gateway = this::paytmPays;
        FeePaymentActivity fees = openFees(home("2001"), R.id.activity_home_fee_payment_layout);
        selectTab(fees, "Instalments");
        payInstalment(page(fees, InstalmentsFragment.class).getView(), 0);
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("Your payment was completed successfully."));
        // The school child's Instalment 1 is 15000, so that is the only amount ordered.
        assertEquals("15000", paytmOrders.get(0).getAmount());
        ok();
        // Paying any instalment drops the Full Payment tab.
        waitFor(() -> tabs(fees).equals(List.of("Instalments", "Fee History")) && loaded(fees, InstalmentsFragment.class));
        View page = page(fees, InstalmentsFragment.class).getView();
        // The rest of the 42000 fee, 42000 − 15000 = 27000, is split into two instalments of 13500
        // each.
        assertEquals(List.of("Instalment 1 ₹ 15000 Paid", "Instalment 2 ₹ 13500 Due", "Instalment 3 ₹ 13500 Due"), instalments(page));
        assertEquals(" 27000", text(page, R.id.fragment_fee_particulars_total_balance));
    }

    @Test
    public void gatewayFailuresAndServerRefusalsRecordNothing() {
        // A Paytm failure other than a cancel goes to the server, whose message is shown.
        TransactionManager.gateway = (activity, requestCode, order, callback) -> {
            Bundle result = new Bundle();
            result.putString("STATUS", "TXN_FAILURE");
            result.putString("RESPMSG", "Insufficient balance");
            result.putString("ORDERID", order.getOrderId());
            callback.onTransactionResponse(result);
        };
        FeePaymentActivity fees = openFees(home("2001"), R.id.activity_home_fee_payment_layout);
        payFull(fees);
        waitFor(() -> "Insufficient balance".equals(alertMessage()));
        // The fragment is kept so the wait below can tell when a new one replaces it after the
        // alert closes.
        Fragment before = page(fees, FeeParticularFragment.class);
        ok();
        waitFor(() -> page(fees, FeeParticularFragment.class) != before && loaded(fees, FeeParticularFragment.class));
        assertEquals(" 42000", text(page(fees, FeeParticularFragment.class).getView(), R.id.fragment_fee_particulars_total_balance));
        assertTrue(history(fees).isEmpty());

        // A Razorpay answer the server cannot verify.
        Checkout.gateway = (activity, options, listener) -> {
            PaymentData data = new PaymentData();
            data.setOrderId(options.optString("order_id"));
            data.setPaymentId("pay_x");
            data.setSignature("");
            listener.onPaymentSuccess("pay_x", data);
        };
        FeePaymentActivity mont = openFees(montessori("2002"), R.id.activity_md_ll_fee_payment);
        payInstalment(page(mont, InstalmentsFragment.class).getView(), 1);
        waitFor(() -> "Payment verification failed".equals(alertMessage()));
        Fragment shown = page(mont, InstalmentsFragment.class);
        ok();
        waitFor(() -> page(mont, InstalmentsFragment.class) != shown && loaded(mont, InstalmentsFragment.class));
        assertEquals("Instalment 2 ₹ 9000 Due", instalments(page(mont, InstalmentsFragment.class).getView()).get(1));
        // Only the receipt that existed before, for Instalment 1, is listed.
        assertEquals(1, history(mont).size());

        // A fee list the server refuses: its message, and no tabs.
        prefs().edit().putString("student_id", "9999").commit();
        FeePaymentActivity unknown = Robolectric.buildActivity(FeePaymentActivity.class).setup().get();
        waitFor(() -> "Student not found".equals(alertMessage()));
        assertTrue(tabs(unknown).isEmpty());
    }

    @Test
    public void unreadablePaytmVerificationSendsUserToSupport() {
        String support = "Some error occurred. If your amount was deducted, please contact our support team.";
        TransactionManager.gateway = this::paytmPays;
        // The Paytm verification endpoint now returns HTML instead of JSON, so its reply cannot be
        // read.
        server.replyWith("parentapi/PaytmResponse", "<html>Service busy</html>");
        FeePaymentActivity fees = openFees(home("2001"), R.id.activity_home_fee_payment_layout);
        payFull(fees);
        waitFor(() -> support.equals(alertMessage()));
        ok();
        // The instalment path must show the same support message as the full payment path.
        selectTab(fees, "Instalments");
        payInstalment(page(fees, InstalmentsFragment.class).getView(), 0);
        waitFor(() -> support.equals(alertMessage()));
    }

    @Test
    public void feeListWithDecimalTotalShowsError() {
        childPrefs("2001");
        // A decimal grand total in an otherwise well-formed reply ends in the generic error alert
        // and no tabs.
        server.replyWith("parentapi/getSchoolFeeAmount", "{\"status\":\"success\",\"currentfeelist\":{\"schoolfee\":{"
                + "\"grandtotal\":\"42000.50\",\"feeamount\":\"42000.50\",\"totalbalance\":\"42000.50\",\"totalpaid\":\"0\","
                + "\"can_pay\":\"1\",\"paid_fee\":\"0\",\"fee_msg\":\"\",\"class_name\":\"VII\",\"academic_year\":\"2025-26\","
                + "\"installments\":[]}}}");
        FeePaymentActivity fees = Robolectric.buildActivity(FeePaymentActivity.class).setup().get();
        waitFor(() -> "Something went wrong!\nPlease try again...".equals(alertMessage()));
        assertTrue(tabs(fees).isEmpty());
    }

    @Test
    public void aNullBalanceShowsTheFeeDueAndPayOpensNoGateway() {
        childPrefs("2001");
        // The balance and paid fields are the string "null", not numbers.
        server.replyWith("parentapi/getSchoolFeeAmount", "{\"status\":\"success\",\"currentfeelist\":{\"schoolfee\":{"
                + "\"grandtotal\":\"42000\",\"feeamount\":\"42000\",\"totalbalance\":\"null\",\"totalpaid\":\"null\","
                + "\"can_pay\":\"1\",\"paid_fee\":\"0\",\"fee_msg\":\"\",\"class_name\":\"VII\",\"academic_year\":\"2025-26\","
                + "\"class_id\":\"12\",\"year_id\":\"1\",\"fee_breakup\":[],\"installments\":[]}}}");
        FeePaymentActivity fees = Robolectric.buildActivity(FeePaymentActivity.class).setup().get();
        waitFor(() -> loaded(fees, FeeParticularFragment.class));
        assertEquals("Due", text(row(page(fees, FeeParticularFragment.class).getView(), 0), R.id.list_item_fee_type_due));
        // The Paytm hook is still the default here, which otherwise ends in the cancel alert, so
        // no alert at all shows that no gateway was called.
        payFull(fees);
        // Runs all queued main-thread work so any alert the click would raise is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alertMessage());
    }

    // ---------------------------------------------------------------- helpers

    private void paytmPays(Activity activity, int requestCode, PaytmOrder order,
                           PaytmPaymentTransactionCallback callback) {
        paytmOrders.add(order);
        Bundle result = new Bundle();
        result.putString("STATUS", "TXN_SUCCESS");
        result.putString("RESPMSG", "Txn Success");
        result.putString("ORDERID", order.getOrderId());
        result.putString("TXNID", "TXN" + paytmOrders.size());
        result.putString("TXNAMOUNT", order.getAmount());
        callback.onTransactionResponse(result);
    }

    /**
     * Records the options and reports success at once, with a payment id counting calls from
     * pay_1, the order id taken from the options and a fixed signature.
     */
    private void razorpayPays(Activity activity, JSONObject options, PaymentResultWithDataListener listener) {
        razorOptions.add(options);
        PaymentData data = new PaymentData();
        data.setPaymentId("pay_" + razorOptions.size());
        data.setOrderId(options.optString("order_id"));
        data.setSignature("sig");
        listener.onPaymentSuccess(data.getPaymentId(), data);
    }

    /**
     * Writes a logged-in parent with one selected child; 2001 gets the school-type profile and any
     * other id the montessori one. commit() writes synchronously, so the values are there before
     * the next activity reads them.
     */
    private static void childPrefs(String studentId) {
        boolean school = studentId.equals("2001");
        prefs().edit().putString("user_id", "3001").putString("user_name", "9876543210").putString("password", "secret123")
                .putString("school_id", "101").putString("is_logged_in", "true").putString("child_selected", "true")
                .putString("single_child", "false").putString("student_id", studentId)
                .putString("student_name", school ? "Arjun Menon" : "Meera Menon").putString("student_image", "")
                .putString("student_class", school ? "VII" : "Junior").putString("student_section", school ? "A" : "Lotus")
                .putString("student_class_id", school ? "12" : "3").putString("student_section_id", school ? "34" : "7")
                .putString("branch_id", school ? "1" : "2").putString("class_group", school ? "0" : "1")
                .putString("child_type", school ? "school" : "montessori").commit();
    }

    /**
     * Waits until current_year is stored, which the fee texts later embed.
     */
    private static HomeActivity home(String studentId) {
        childPrefs(studentId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !prefs().getString("current_year", "").isEmpty());
        return home;
    }

    private static MontessoriDashboardActivity montessori(String studentId) {
        childPrefs(studentId);
        MontessoriDashboardActivity mont = Robolectric.buildActivity(MontessoriDashboardActivity.class).setup().get();
        waitFor(() -> !prefs().getString("current_year", "").isEmpty());
        return mont;
    }

    /**
     * Clicks the dashboard's fee tile, checks that it targets FeePaymentActivity and builds that
     * activity from the same intent. It returns only once tabs exist and every payment page they
     * name has loaded.
     */
    private static FeePaymentActivity openFees(Activity dashboard, int tile) {
        dashboard.findViewById(tile).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FeePaymentActivity.class.getName(), intent.getComponent().getClassName());
        FeePaymentActivity fees = Robolectric.buildActivity(FeePaymentActivity.class, intent).setup().get();
        waitFor(() -> !tabs(fees).isEmpty()
                && (!tabs(fees).contains("Full Payment") || loaded(fees, FeeParticularFragment.class))
                && (!tabs(fees).contains("Instalments") || loaded(fees, InstalmentsFragment.class)));
        return fees;
    }

    /**
     * The "type" extra picks the fee kind and also gives the screen its title.
     */
    private static FeeParticularsActivity particulars(String type) {
        return Robolectric.buildActivity(FeeParticularsActivity.class,
                new Intent(context(), FeeParticularsActivity.class).putExtra("type", type)).setup().get();
    }

    private static List<String> tabs(FeePaymentActivity fees) {
        TabLayout tabs = fees.findViewById(R.id.activity_fee_payment_tablayout);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null tab text into "null" rather than throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    private static void selectTab(FeePaymentActivity fees, String title) {
        TabLayout tabs = fees.findViewById(R.id.activity_fee_payment_tablayout);
        // indexOf gives −1 for an unknown title, getTabAt returns null for it, and select() then
        // throws.
        tabs.getTabAt(tabs(fees).indexOf(title)).select();
        // Lets a frame pass, so the pager lays out the chosen page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the first fragment of the class that has a view, or null; callers that go on to call
     * getView() on it throw when nothing is found.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return (T) f;
        return null;
    }

    /**
     * Both payment pages use the fee particulars layout ids, so one check serves both: the top
     * layout is visible and the list has an adapter.
     */
    private static boolean loaded(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment page = page(activity, type);
        return page != null && page.getView().findViewById(R.id.fragment_fee_particulars_top_layout).getVisibility() == View.VISIBLE
                && ((ListView) page.getView().findViewById(R.id.fragment_fee_particulars_listview)).getAdapter() != null;
    }

    private static View row(View page, int position) {
        return row((ListView) page.findViewById(R.id.fragment_fee_particulars_listview), position);
    }

    /**
     * Robolectric does not lay out views by itself, so the list is measured and laid out at a
     * fixed 1000×3000 size before its children are read. Positions are turned into child indexes
     * through the first visible position, and a row outside the laid-out area comes back null.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Each row reads as "type amount status", for example "Instalment 2 ₹ 9000 Due".
     */
    private static List<String> instalments(View page) {
        ListView list = page.findViewById(R.id.fragment_fee_particulars_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            out.add(text(row, R.id.list_item_fee_type_textview_type) + " " + text(row, R.id.list_item_fee_type_textview_fee_amount)
                    + " " + text(row, R.id.list_item_fee_type_due));
        }
        return out;
    }

    private static List<String> breakupRows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            out.add(text(row, R.id.list_item_fee_breakup_name) + text(row, R.id.list_item_fee_breakup_amount));
        }
        return out;
    }

    /** Receipts on the Fee History page, as "date | fee type | amount". */
    private static List<String> history(FeePaymentActivity fees) {
        selectTab(fees, "Fee History");
        View page = page(fees, FeeHistoryFragment.class).getView();
        ListView list = page.findViewById(R.id.fragment_fee_history_listview);
        // Waits for either a filled list or the empty view, since a child with no receipts never
        // gets an adapter.
        waitFor(() -> list.getAdapter() != null || page.findViewById(R.id.fragment_fee_history_empty_view).getVisibility() == View.VISIBLE);
        List<String> out = new ArrayList<>();
        // The adapter is checked on each pass, so an empty history gives an empty list without
        // throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            out.add(text(row, R.id.list_item_fee_history_textview_date) + " | "
                    + text(row, R.id.list_item_fee_history_textview_fee_type) + " | " + text(row, R.id.list_item_fee_history_textview_amount));
        }
        selectTab(fees, tabs(fees).get(0));
        return out;
    }

    private static void payFull(FeePaymentActivity fees) {
        row(page(fees, FeeParticularFragment.class).getView(), 0).findViewById(R.id.list_item_fee_type_button_pay).performClick();
    }

    private static void payInstalment(View page, int position) {
        row(page, position).findViewById(R.id.list_item_fee_type_button_pay).performClick();
    }

    /** The message of the alert showing on top, or null. */
    private static String alertMessage() {
        for (Dialog d : reversed(ShadowDialog.getShownDialogs()))
            if (d instanceof AlertDialog && d.isShowing()) return text(d.findViewById(android.R.id.message));
        return null;
    }

    /**
     * Presses the positive button of the newest showing alert and fails the test when there is
     * none.
     */
    private static void ok() {
        for (Dialog d : reversed(ShadowDialog.getShownDialogs()))
            if (d instanceof AlertDialog && d.isShowing()) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                waitFor(() -> true);
                return;
            }
        throw new AssertionError("no alert");
    }

    private static List<Dialog> reversed(List<Dialog> dialogs) {
        // Reverses a copy, so the shadow's own list of shown dialogs stays in order.
        List<Dialog> out = new ArrayList<>(dialogs);
        Collections.reverse(out);
        return out;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /**
     * Casts to TextView, so an id that names some other view type throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
