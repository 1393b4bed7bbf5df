/*
 * Drives the wrapper MIDlet through the Phone helpers against a local HTTP back end that is
 * started before each test and stopped after it, checking the start ad, its cached records, and
 * how links, forms and exit behave. Each test starts the phone with start(address) and waits with
 * the static helpers until an ad batch is on screen. It then reads record stores such as
 * AdCacheTOC directly to see what the MIDlet logged. The helpers poll the current screen through
 * waitFor, so on a timeout they fail the test instead of returning null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The ad splash, ad cache and rating prompt, run from WRAPPER against the stand-in back end.
 */
public class AdsTest {
    /**
     * Set by startBackEnd; laterStartsShowCachedAdsUntilUsedUpOrExpired stops it and calls
     * startBackEnd again, so the After method stops whichever server this holds last.
     */
    HttpServer backEnd;
    String address;

    @Before
    public void startBackEnd() throws Exception {
        backEnd = adserver.AdServer.start(0);
        // The address is built from the port the server reports after starting, not from the 0
        // passed to start.
        address = "http://127.0.0.1:" + backEnd.getAddress().getPort();
    }

    @After
    public void stopBackEnd() {
        backEnd.stop(0);
    }

    /** An ad batch is in once its Goto Game or Exit is. */
    static boolean adShown() {
        // size() > 1 tells an ad batch from the one-item reply pages that page() waits for, and
        // either soft command shows the batch's commands are attached.
        return current() instanceof AdHost && ((AdHost) current()).size() > 1
                && (command(current(), "Goto Game") != null || command(current(), "Exit") != null);
    }

    /** Waits until a download's ads show and its table of contents is saved. */
    static void downloaded() throws InterruptedException {
        waitFor(AdsTest::adShown);
        // The table of contents is awaited separately, since tests read its records right after
        // this returns.
        waitFor(AdCache::isTocComplete);
    }

    /** The item whose text or label starts with this, once the ad that holds it is in. */
    static Item item(String text) throws InterruptedException {
        // A one-slot array lets the lambda, which may only capture effectively final locals, hand
        // back the match.
        Item[] found = new Item[1];
        waitFor(() -> {
            AdHost host = adShown() ? (AdHost) current() : null;
            for (int i = 0; host != null && i < host.size(); i++) {
                Item item = host.get(i);
                // Items that are not StringItems are matched by simple class name, which is how
                // item("ValueChoiceGroup") finds a choice group.
                String shown = item instanceof StringItem ? ((StringItem) item).getText() : item.getClass().getSimpleName();
                if (shown != null && shown.startsWith(text)) {
                    found[0] = item;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static String page() throws InterruptedException {
        // A screen with a single item starting with Thank you is the back end's reply page.
        waitFor(() -> current() instanceof AdHost && ((AdHost) current()).size() == 1
                && ((StringItem) ((AdHost) current()).get(0)).getText().startsWith("Thank you"));
        return ((StringItem) ((AdHost) current()).get(0)).getText().trim();
    }

    static String toc(int record) throws Exception {
        // With false the store must already exist, so this fails if the download never wrote it.
        RecordStore toc = RecordStore.openRecordStore("AdCacheTOC", false);
        try {
            // Tests use record 1 as the user part of transaction IDs and record 5 as the log of
            // reported events.
            return AdCache.readStringRecord(toc, record, "");
        } finally {
            toc.closeRecordStore();
        }
    }

    @Test
    public void firstStartDownloadsShowsAStartAdAndGoesToTheGame() throws Exception {
        // start begins with no record stores, so this run must download.
        start(address);
        downloaded();
        item("Tank Command Pro");
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("AdCacheTOC", "AdCache1", "AdCache2")));
        assertTrue(toc(5).startsWith("TransactionID=start-"));
        choose("Goto Game");
        waitFor(() -> current() instanceof SplashCanvas);
        waitFor(() -> menu().startsWith("Menu: New Game"));
    }

    @Test
    public void laterStartsShowCachedAdsUntilUsedUpOrExpired() throws Exception {
        start(address);
        downloaded();
        // Record 1 is kept because the back end is stopped next, and each restart after that must
        // show the ad from cache.
        String user = toc(1);
        backEnd.stop(0);
        // Views 2 and 3 each log an ID of the form start-user-view, e.g. start-user-2@.
        for (int view = 2; view <= 3; view++) {
            restart(noServer());
            item("Tank Command Pro");
            assertTrue(toc(5).contains("TransactionID=start-" + user + "-" + view + "@"));
        }
        // By the fourth start the cached batch is no longer shown, and AdCache1 has been removed.
        restart(noServer());
        waitFor(Phone::infoShown);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).indexOf("AdCache1") < 0);
        toMenu();

        // A new back end and a fresh phone give a new download for the two record edits below.
        startBackEnd();
        start(address);
        downloaded();
        // More reports left than transaction IDs: the first ID is reported.
        RecordStore ad = RecordStore.openRecordStore("AdCache2", false);
        // The store is closed before restart so the next start reads the rewritten record; the ID
        // expected below ends in -1.
        AdCache.writeStringRecord(ad, 4, "5");
        ad.closeRecordStore();
        restart(noServer());
        item("Tank Command Pro");
        assertTrue(toc(5).contains("TransactionID=start-" + toc(1) + "-1@"));
        ad = RecordStore.openRecordStore("AdCache2", false);
        // With record 5 rewritten to 1, the next start falls to the Info page instead of the ad.
        AdCache.writeStringRecord(ad, 5, "1");
        ad.closeRecordStore();
        restart(noServer());
        waitFor(Phone::infoShown);
    }

    @Test
    public void linksAndSoftKeysLogAndOpenTheirPages() throws Exception {
        start(address);
        // Phone's platform hook rejects tel: URLs, so the MIDlet shows a Warning alert, yet the
        // request and a CallID entry are still recorded.
        activate(item("Call us"));
        waitFor(() -> current() instanceof Alert && "Warning".equals(((Alert) current()).getTitle()));
        assertTrue(platformRequests.toString().contains("tel:5550100"));
        assertTrue(toc(5).contains("CallID=start-"));
        // choose("Done") dismisses the alert only if it is still on screen.
        choose("Done");
        activate(item("See the offer"));
        assertEquals("Thank you. GET /offer received ad=start", page());
        assertTrue(toc(5).contains("BrowseID=start-"));
        // The More soft key opens the softkey page and logs Interest=yes.
        choose("More");
        waitFor(() -> current() instanceof AdHost && ((StringItem) ((AdHost) current()).get(0)).getText().trim().endsWith("ad=softkey"));
        assertTrue(toc(5).contains("Interest=yes"));
        choose("Goto Game");
        waitFor(() -> current() instanceof SplashCanvas);
    }

    @Test
    public void formsSendTheChosenValueByGetOrPost() throws Exception {
        start(address);
        ValueChoiceGroup heard = (ValueChoiceGroup) item("ValueChoiceGroup");
        // The sent value comes from the group, not its index: index 1 sends heard=store, and index
        // 2 below sends rating=1.
        heard.setSelectedIndex(1, true);
        activate(item("Tell us"));
        assertEquals("Thank you. GET /survey received heard=store", page());
        choose("Goto Game");
        waitFor(() -> menu().startsWith("Menu:"));

        // Right soft on the main menu leads to the rating prompt instead of ending at once.
        press(RIGHT_SOFT);
        ValueChoiceGroup rating = (ValueChoiceGroup) item("ValueChoiceGroup");
        rating.setSelectedIndex(2, true);
        activate(item("Rate"));
        assertEquals("Thank you. POST /rate received rating=1", page());
        choose("Exit");
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER));
    }

    @Test
    public void withTheBackEndDownTheGameStillStarts() throws Exception {
        // noServer gives a port with nothing listening, so the download fails.
        start(noServer());
        waitFor(Phone::infoShown);
        // The error alert may already be replaced by the Info page, so it is dismissed only while
        // showing.
        if (current() instanceof Alert) {
            choose("Done");
        }
        waitFor(() -> current() instanceof AdHost && "Info".equals(current().getTitle()));
        assertEquals("Please press Goto Game to continue.", ((StringItem) ((AdHost) current()).get(0)).getText().trim());
        choose("Goto Game");
        waitFor(() -> menu().startsWith("Menu:"));
    }

    @Test
    public void exitSavesThenPromptsForARatingOrEndsAtOnce() throws Exception {
        start(address);
        choose("Goto Game");
        open("New Game");
        GameState game = play();
        // Right soft during play pauses to a menu headed by Resume; the score is set afterwards so
        // the exit save can be checked.
        press(RIGHT_SOFT);
        waitFor(() -> menu().startsWith("Menu: Resume"));
        game.score = 300;
        press(RIGHT_SOFT);
        item("Did you enjoy");
        RecordStore saved = RecordStore.openRecordStore("AstProtector$40", false);
        // Record 3 holds the score as text and the first byte of record 4 is 1 after this exit.
        assertEquals("300", new String(saved.getRecord(3)));
        assertEquals(1, saved.getRecord(4)[0]);
        saved.closeRecordStore();
        choose("Exit");
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER));

        // A second run exits from the menu with no prompt.
        startToMenu();
        waitFor(() -> menu().startsWith("Menu:"));
        press(RIGHT_SOFT);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER));

        // The game run without the wrapper ends at once when the phone ends it.
        midletClass = "unnamed.Protector";
        try {
            start(noServer());
        } finally {
            midletClass = "unnamed.WRAPPER";
        }
        MIDlet unwrapped = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() instanceof SplashCanvas);
        // destroyApp is how the phone ends the MIDlet; the wait then checks that it went.
        MIDletBridge.getMIDletAccess(unwrapped).destroyApp(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != unwrapped);
    }
}
