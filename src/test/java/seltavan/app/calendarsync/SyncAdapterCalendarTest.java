package seltavan.app.calendarsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import seltavan.app.ServerTestBase;
import seltavan.app.model.jsonclasses.CalendarEventICAL;
import stubs.CalendarProviderStandIn;

public class SyncAdapterCalendarTest extends ServerTestBase {

    /**
     * A single-event calendar with CRLF line ends. Tests make variants by replacing whole lines,
     * so each replaced line must stay spelled exactly as here, CRLF included.
     */
    private static final String FEED = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Calendar host//EN\r\nBEGIN:VEVENT\r\n"
            + "UID:1@calendar-host\r\nDTSTAMP:20250101T080000Z\r\nSEQUENCE:0\r\nDTSTART:20250102T080000Z\r\n"
            + "DTEND:20250102T090000Z\r\nSUMMARY:Parent meeting\r\nDESCRIPTION:Parent meeting\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    /**
     * Set only by feedOnAHostOfItsOwn, and null in tests that use the server's own feed, which is
     * why closeFeedHost checks it.
     */
    private ServerSocket feedHost;

    @Before
    public void registerDeviceCalendar() {
        // Registered before each test so that the content resolver has a provider for the Events
        // URI that the sync writes to and deviceEventTitles reads.
        CalendarProviderStandIn.register();
    }

    @After
    public void closeFeedHost() throws IOException {
        if (feedHost != null) {
            feedHost.close();
        }
    }

    /**
     * Gives anna's profile a feed on a calendar host of its own, which answers with the feed;
     * after its first answer, it cuts the others off mid-body if asked, as a dropped connection.
     */
    private void feedOnAHostOfItsOwn(String feed, boolean cutAfterTheFirst) throws IOException {
        // Port 0 lets the system pick a free port, which is read back later for the feed URL.
        // Binding to loopback keeps the host local, with a backlog of 5 pending connections.
        feedHost = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread host = new Thread(() -> {
            // answered counts the connections served. It is 0 for the first, so the first answer
            // is always sent whole.
            for (int answered = 0; ; answered++) {
                try (Socket connection = feedHost.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // Reads and discards the request line and headers up to the blank line. The
                    // path is ignored, so every request gets the same feed.
                    while ((line = request.readLine()) != null && !line.isEmpty()) {
                    }
                    byte[] body = feed.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = connection.getOutputStream();
                    // Content-Length always states the full body length. When only part is written
                    // and the socket then closes, the client sees a body that ended early rather
                    // than a shorter complete one.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/calendar\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    // With cutting on, the second and later answers send only the first half: a
                    // 400-byte body stops after 200 bytes.
                    out.write(body, 0, cutAfterTheFirst && answered > 0 ? body.length / 2 : body.length);
                } catch (IOException e) {
                    // Closing feedHost after the test makes accept throw, ending the thread here.
                    // An I/O error on any single connection ends it too.
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive while accept is still blocked.
        host.setDaemon(true);
        host.start();
        // The data is changed while holding its monitor, as the other tests here do around
        // server.data().
        synchronized (server.data()) {
            for (JsonElement p : server.data().getAsJsonArray("profiles")) {
                if (p.getAsJsonObject().get("PersonId").getAsLong() == 1001) {
                    // Only the profile with PersonId 1001 gets the URL. The host ignores the path,
                    // so any file name in it would do.
                    p.getAsJsonObject().addProperty("iCalFavoriteOnlyUrl", "http://127.0.0.1:" + feedHost.getLocalPort() + "/anna.ics");
                }
            }
        }
    }

    /** Runs a sync as the platform does for the app's sync account. */
    private void sync() {
        // Calls the adapter directly rather than through the sync framework. The SyncResult is new
        // each time and never examined, so tests judge the outcome only by the device calendar.
        new SyncAdapterCalendar(context, true).onPerformSync(
                new Account(CalendarSyncManager.ACCOUNT_NAME, CalendarSyncManager.ACCOUNT_TYPE), Bundle.EMPTY,
                CalendarSyncManager.AUTHORITY, null, new SyncResult());
    }

    private List<String> deviceEventTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        // Sorted so that comparisons ignore the order in which the provider returns rows.
        // Duplicates are kept, so a repeated insert would still fail an equality check.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void aSyncWritesTheFeedsEventsIntoTheDeviceCalendarAndASecondReplacesThem() {
        // Both permissions are needed for anything to be written, as the next test shows.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        logIn("anna", "anna123");
        sync();
        // The titles this test expects from the server's feed for the logged-in user, sorted the
        // same way as the device titles.
        List<String> expected = new ArrayList<>(List.of("Biology lesson: cells (Biology 9A)", "Lab: osmosis (Biology 9A)",
                "Biology lesson: introduction (Biology 9A)", "Webinar: digital tools (Teaching with Digital Tools)",
                "Parent meeting", "Study trip to the museum"));
        Collections.sort(expected);
        assertEquals(expected, deviceEventTitles());
        // Syncing again must give the same list, not each title twice, so the second sync replaces
        // the first sync's events.
        sync();
        assertEquals(expected, deviceEventTitles());
    }

    @Test
    public void withoutCalendarPermissionNothingIsWritten() {
        logIn("anna", "anna123");
        sync();
        // No permission is granted here, so the device calendar must stay empty even though the
        // login went through.
        assertEquals(Collections.emptyList(), deviceEventTitles());
    }

    @Test
    public void aFeedCutOffMidBodyLeavesTheDeviceCalendarAsItWas() throws IOException {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        feedOnAHostOfItsOwn(FEED, true);
        logIn("anna", "anna123");
        sync();
        // The first sync is expected to get the whole feed and write its one event.
        assertEquals(List.of("Parent meeting"), deviceEventTitles());
        // The second sync gets a body cut in half. The calendar must still hold exactly the
        // earlier event, neither emptied nor duplicated.
        sync();
        assertEquals(List.of("Parent meeting"), deviceEventTitles());
    }

    @Test
    public void anEventWithoutItsOptionalSequenceOrDescriptionIsWritten() throws IOException {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Removes the SEQUENCE and DESCRIPTION lines from the one event, leaving UID, DTSTAMP,
        // DTSTART, DTEND and SUMMARY.
        feedOnAHostOfItsOwn(FEED.replace("SEQUENCE:0\r\n", "").replace("DESCRIPTION:Parent meeting\r\n", ""), false);
        logIn("anna", "anna123");
        sync();
        assertEquals(List.of("Parent meeting"), deviceEventTitles());
    }

    @Test
    public void aSummaryCutWithDotsIsPersonalOnlyWhenTheDescriptionGoesOnFromIt() {
        // Event 1 has the summary "Dentist..." and a description that begins with "Dentist", the
        // text before the dots.
        String feed = FEED.replace("SUMMARY:Parent meeting\r\n", "SUMMARY:Dentist...\r\n")
                .replace("DESCRIPTION:Parent meeting\r\n", "DESCRIPTION:Dentist at nine\r\n");
        // Event 2 gets its own UID. Its description starts "Biology lesson: cells of" but then
        // says "animals" where the summary says "plants", so it does not go on from the summary's
        // text.
        String other = FEED.replace("UID:1@", "UID:2@")
                .replace("SUMMARY:Parent meeting\r\n", "SUMMARY:Biology lesson: cells of plants...\r\n")
                .replace("DESCRIPTION:Parent meeting\r\n", "DESCRIPTION:Biology lesson: cells of animals\r\n");
        List<CalendarEventICAL> events = CalendarEventICAL.convertICALFeedToArray(
                feed.replace("END:VCALENDAR\r\n", other.substring(other.indexOf("BEGIN:VEVENT"))));
        // Indexes 0 and 1 rely on the parser keeping the feed's order.
        assertTrue(events.get(0).isPersonal());
        assertFalse(events.get(1).isPersonal());
    }
}
