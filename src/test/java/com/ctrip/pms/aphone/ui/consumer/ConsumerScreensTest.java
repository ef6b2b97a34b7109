/*
 * Robolectric tests of the guest-history, contact search, contact editing, guest detail and SMS
 * screens, run against a server whose store each test seeds before the screen opens and reads
 * again afterwards. Each test logs in, builds an activity from an intent, and drives its views by
 * setting text and clicking. It then hands waitFor a condition and waits until the asynchronous
 * load or save shows, before asserting on list rows, started intents or store contents. One screen
 * hands off to the next by reading the shadow activity's next started intent and starting it, or
 * by feeding a result back with receiveResult.
 */
package com.ctrip.pms.aphone.ui.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.log.LogListActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.SMSLog;
import com.ctrip.pms.server.Store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsumerScreensTest extends AppTest {

    @Test
    public void guestHistoryListsTheGuestsOfTheOrders() throws Exception {
        login();
        Activity activity = Robolectric.buildActivity(ConsumerHistoryAndContactsActivity.class).setup().get();
        // The id names a PullToRefreshListView wrapper; getRefreshableView gives the inner
        // ListView whose adapter the items helper reads.
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_result)).getRefreshableView();
        // Rows arrive after the list request returns, so the condition is checked until at least
        // one non-null row exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !items(list).isEmpty();
            }
        });
        // Expected names come from the store's orders for hotel "301". Sets ignore order and
        // duplicates, so a guest with several orders counts once on both sides.
        Set<String> expected = new HashSet<String>();
        for (PmsOrderInfo o : server.store.orders("301", null)) {
            expected.add(o.Contact.Name);
        }
        Set<String> shown = new HashSet<String>();
        for (Object o : items(list)) {
            shown.add(((ContactInfo) o).Name);
        }
        assertEquals(expected, shown);
    }

    /** 25 more guests, named "Guest 10" to "Guest 34", each with an order of their own. */
    private void addGuests() {
        for (int i = 10; i < 35; i++) {
            // A gson round trip gives a deep copy, so renaming the copy's Contact leaves order 0's
            // guest unchanged.
            PmsOrderInfo o = server.gson.fromJson(server.gson.toJson(server.store.Orders.get(0)), PmsOrderInfo.class);
            // For i = 10 the copy gets id "6010" and mobile "13900000110"; i = 34 gives "6034" and
            // "13900000134", so the 25 ids and numbers are distinct.
            o.PmsOrderId = "60" + i;
            o.Contact.Name = "Guest " + i;
            o.Contact.MobilePhone = "139000001" + i;
            server.store.Orders.add(o);
        }
    }

    @Test
    public void searchPagesOnToTheRemainingGuestsAndContacts() throws Exception {
        addGuests();
        // Adds 35 contacts for hotel "301", "Guest Contact 10" to "Guest Contact 44", with
        // GuestIds "7010" to "7044".
        for (int i = 10; i < 45; i++) {
            Store.Contact contact = new Store.Contact();
            contact.HotelId = "301";
            contact.GuestId = "70" + i;
            contact.Name = "Guest Contact " + i;
            server.store.Contacts.add(contact);
        }
        login();
        // Guest history must find exactly the 25 guests from addGuests, and the contact search all
        // 35 added contacts, once each across the loaded pages.
        assertEquals(25, searchAll(true, "Guest"));
        assertEquals(35, searchAll(false, "Guest Contact"));
    }

    /** Searches the guest history or the contacts and scrolls until a second page is shown; returns the rows, each name once. */
    private static int searchAll(boolean consumer, String key) throws Exception {
        // The "consumer" extra picks the search target: true searches guest history, false
        // searches contacts.
        Activity search = start(ConsumerContactSearchActivity.class, new Intent().putExtra("consumer", consumer));
        ((EditText) search.findViewById(R.id.order_search_edit)).setText(key);
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.order_listview)).getRefreshableView();
        // Each check scrolls near the end of the list, which asks for the next page. A count above
        // 20 (or 30 for contacts) is only reached once rows beyond the first page have loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.setSelection(list.getCount() - 2);
                return items(list).size() > (consumer ? 20 : 30);
            }
        });
        Set<String> names = new HashSet<String>();
        for (Object o : items(list)) {
            names.add(((ContactInfo) o).Name);
        }
        // If a page were appended twice, the row count would exceed the distinct names and this
        // would fail.
        assertEquals(names.size(), items(list).size());
        return names.size();
    }

    @Test
    public void returningFromADeletedContactReloadsTheFirstPageAfterPaging() throws Exception {
        // The 25 extra guests make the history longer than one page, so paging can be observed.
        addGuests();
        login();
        Activity activity = Robolectric.buildActivity(ConsumerHistoryAndContactsActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_result)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.setSelection(list.getCount() - 2);
                return items(list).size() > 20;
            }
        });
        list.setSelection(1);
        // Clicking a row starts the contact screen for a result; the next line takes that started
        // intent.
        list.getAdapter().getView(1, null, list).performClick();
        // -100 is the result code the delete flow returns, as contactIsAddedEditedAndRemoved
        // asserts. Delivering it must make the list reload from the start.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -100, null);
        // Exactly 20 rows means the list was replaced by its first page; appending to the paged
        // rows would leave more than 20.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return items(list).size() == 20;
            }
        });
    }

    @Test
    public void contactIsAddedEditedAndRemoved() throws Exception {
        login();
        final int before = server.store.Contacts.size();
        // The "new" extra opens the editor in create mode, with empty fields and no contact.
        final Activity add = start(ContactAddingActivity.class, new Intent().putExtra("new", true));
        ((EditText) add.findViewById(R.id.row_name)).setText("Gao Yan");
        ((EditText) add.findViewById(R.id.row_mobile_phone)).setText("13600000009");
        add.findViewById(R.id.done).performClick();
        waitFor(finished(add));
        assertEquals(before + 1, server.store.Contacts.size());

        // The contact is fetched back through the API so it carries the GuestId the store
        // assigned, which the later lookups by "301" and GuestId need.
        ContactInfo contact = PmsApi.searchContact(RuntimeEnvironment.getApplication(), "Gao Yan", 1).ContactList.get(0);
        final Activity detail = start(ContactDetailActivity.class, new Intent().putExtra("contact", contact));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "13600000009".equals(((TextView) detail.findViewById(R.id.row_mobile_phone)).getText().toString());
            }
        });
        detail.findViewById(R.id.contact_modify).performClick();
        // The modify tap starts the editor for a result; that intent, with its contact extra, is
        // started directly as the edit screen.
        Intent modify = shadowOf(detail).getNextStartedActivityForResult().intent;
        final Activity edit = start(ContactAddingActivity.class, modify);
        ((EditText) edit.findViewById(R.id.row_mobile_phone)).setText("13600000010");
        edit.findViewById(R.id.done).performClick();
        waitFor(finished(edit));
        final Store.Contact saved = server.store.contact("301", contact.GuestId);
        assertEquals("Gao Yan", saved.Name);
        assertEquals("13600000010", saved.MobilePhone);

        // The same modify intent opens a second editor, this time used for deletion.
        final Activity remove = start(ContactAddingActivity.class, modify);
        remove.findViewById(R.id.delete_contact).performClick();
        // The delete asks for confirmation; its right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        waitFor(finished(remove));
        assertEquals(-100, shadowOf(remove).getResultCode());
        assertNull(server.store.contact("301", contact.GuestId));
    }

    @Test
    public void contactWithoutNameOrWithBadMobileIsRefused() throws Exception {
        login();
        int before = server.store.Contacts.size();
        Activity add = start(ContactAddingActivity.class, new Intent().putExtra("new", true));
        ((EditText) add.findViewById(R.id.row_mobile_phone)).setText("13600000009");
        // With an empty name the save is refused with the name_not_null toast before the phone is
        // checked.
        add.findViewById(R.id.done).performClick();
        assertEquals(add.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.row_name)).setText("Gao Yan");
        ((EditText) add.findViewById(R.id.row_mobile_phone)).setText("2360000000");
        add.findViewById(R.id.done).performClick();
        assertEquals(add.getString(R.string.cellphone_invalidate), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(before, server.store.Contacts.size());
    }

    @Test
    public void guestOrdersOpen() throws Exception {
        login();
        // Takes the first guest matching "Sun Li" from page 1 of the guest history.
        ContactInfo guest = PmsApi.searchConsumerHistory(RuntimeEnvironment.getApplication(), "Sun Li", 1, null, "", "0")
                .GuestDetailList.get(0);
        final Activity activity = start(ConsumerDetailActivity.class, new Intent().putExtra("contact", guest));
        final TableLayout table = (TableLayout) activity.findViewById(R.id.consumer_detail_table);
        // The orders table fills in asynchronously; clicking before any row exists would find no
        // child.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getChildCount() > 0;
            }
        });
        table.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Compared by class name, so this test needs no reference to the order package.
        assertEquals("com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity", intent.getComponent().getClassName());
        assertEquals("5006", intent.getStringExtra("OrderId"));
    }

    @Test
    public void templateSmsGoesToTheOutboxAndTheSmsLog() throws Exception {
        login();
        PmsApi.getHotelStatus(RuntimeEnvironment.getApplication(), "301", null);
        ContactInfo guest = PmsApi.searchConsumerHistory(RuntimeEnvironment.getApplication(), "Li Na", 1, null, "", "0")
                .GuestDetailList.get(0);
        final Activity sms = start(ConsumerSendSMSActivity.class, new Intent().putExtra("contact", guest));
        // Tapping the template row starts the template list for a result; its intent is started as
        // the list screen.
        sms.findViewById(R.id.sms_template_row).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        final Activity templates = start(SMSTemplateListActivity.class, pick);
        final ListView list = (ListView) templates.findViewById(R.id.template_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Position 1 is clicked, and the text area must then hold store template 1's content.
        shadowOf(list).performItemClick(1);
        // The list's result code and intent are handed back to the SMS screen, as the framework
        // would do when the list finishes.
        shadowOf(sms).receiveResult(pick, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        final String content = server.store.SmsTemplates.get(1).TemplateContent;
        assertEquals(content, ((EditText) sms.findViewById(R.id.sms_text_area)).getText().toString());

        sms.findViewById(R.id.sms_send_bt).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold: the message is in the outbox and the completion
                // MyAlertDialog is showing. Only then can its buttons be clicked.
                return !server.store.outbox.isEmpty() && ShadowDialog.getLatestDialog() instanceof MyAlertDialog;
            }
        });
        assertEquals("13900000002", server.store.outbox.get(0).Mobile);
        assertEquals(content, server.store.outbox.get(0).Content);

        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.my_alert_dialog_left).performClick();
        Intent logIntent = shadowOf(sms).getNextStartedActivity();
        // The default is true, so the assert fails both when the extra is absent and when it is
        // true.
        assertFalse(logIntent.getBooleanExtra("system", true));
        Activity log = Robolectric.buildActivity(LogListActivity.class, logIntent).setup().get();
        final ListView logList = ((PullToRefreshListView) log.findViewById(R.id.listView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !items(logList).isEmpty();
            }
        });
        SMSLog sent = (SMSLog) items(logList).get(0);
        assertEquals("Li Na", sent.ClientName);
        assertEquals(content, sent.Content);
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setClass binds any intent to the target type. Callers can therefore pass a bare intent
        // with extras or one captured from another screen, and setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The data rows of a list, without its header and footer. */
    static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<Object>();
        // The loop checks for a null adapter, so before the first load the method returns an empty
        // list instead of throwing. Conditions can call it from the start.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
