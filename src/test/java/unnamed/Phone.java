package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet in MicroEmulator with no screen, as its Headless launcher does, and presses
 * keys and chooses commands as a player would. Record stores live in memory and outlast a
 * restart within one test class.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static RecordStoreManager stores;
    /** The URLs the MIDlet asked the platform to handle; a tel: URL is one it cannot. */
    static final StringBuffer platformRequests = new StringBuffer();
    /** The MIDlet class the phone starts: the wrapper, unless a test starts the game alone. */
    static String midletClass = "unnamed.WRAPPER";

    /** Starts the MIDlet on a new phone, with no record stores. */
    static void start(String adServer) throws Exception {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running != null) {
            // Ends it on its own phone first: a new start would end it there, and its last save
            // would land on the new phone.
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(running));
        }
        stores = null;
        restart(adServer);
    }

    /** Starts the MIDlet again on the same phone, which keeps its record stores. */
    static void restart(String adServer) throws Exception {
        File jad = File.createTempFile("protector", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-1: Protector, /icon.png, " + midletClass + "\nMIDlet-Name: Protector\n"
                    + "MIDlet-Vendor: Example Games Co.\nMIDlet-Version: 1.0.0\nAd-Server: " + adServer + "\n");
        }
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                platformRequests.append(url).append(' ');
                if (url.startsWith("tel:")) {
                    Phone.<RuntimeException>sneakyThrow(new ConnectionNotFoundException(url));
                }
                return false;
            }
        };
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                midletClass, "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (stores == null) {
            stores = new MemoryRecordStoreManager();
        }
        emulator.setRecordStoreManager(stores);
        Object before = MIDletBridge.getCurrentMIDlet();
        emulator.initMIDlet(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() != null);
    }

    /** An address on this machine where no back end listens. */
    static String noServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Starts with the back end down and goes on to the game's splash. */
    static void startToMenu() throws Exception {
        start(noServer());
        toMenu();
    }

    /** The back end's error shows over the Info page, unless the page came up after it. */
    static void toMenu() throws Exception {
        waitFor(Phone::infoShown);
        if (current() instanceof Alert) {
            choose("Done");
        }
        choose("Goto Game");
        waitFor(() -> current() instanceof SplashCanvas);
        // The splash's worker shows the menu and sets its highlight after the menu is on screen.
        ((Thread) field(current(), "worker")).join(10000);
    }

    /** The Info page of a failed download, or the error over it. */
    static boolean infoShown() {
        return current() instanceof Alert || current() instanceof AdHost && "Info".equals(current().getTitle());
    }

    /** Moves the highlight to the row with this label and selects it. */
    static void open(String label) throws Exception {
        waitFor(() -> current() instanceof MenuCanvas);
        String[] rows = menu().split(" ", 2)[1].split(", ");
        int row = Arrays.asList(rows).indexOf(label);
        if (row < 0) {
            throw new AssertionError(label + " not in " + menu());
        }
        MenuCanvas menu = (MenuCanvas) current();
        while (menu.selectedIndex != row) {
            press(DOWN);
        }
        press(FIRE);
    }

    static GameState play() throws InterruptedException {
        waitFor(() -> current() instanceof PlayfieldCanvas);
        return ((PlayfieldCanvas) current()).state;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses each key and waits until the phone's event queue, which handles keys in turn, has handled it. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Display screen = Display.getDisplay(midlet);
            DisplayAccess display = display();
            display.keyPressed(key);
            display.keyReleased(key);
            CountDownLatch handled = new CountDownLatch(1);
            screen.callSerially(handled::countDown);
            // A key that ends the MIDlet ends its queue too.
            while (!handled.await(20, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet) {
            }
            Thread.sleep(50);
        }
    }

    /** Holds a key for the given time, as a player steering the tank does. */
    static void hold(int key, long millis) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
    }

    /** Chooses the command with this label once the current screen offers it. */
    static void choose(String label) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Displayable screen = current();
            if (label.equals("Done") && screen != null) {
                // An alert that a later screen already replaced needs no dismissing.
                if (screen instanceof Alert) {
                    display().commandAction(Alert.DISMISS_COMMAND, screen);
                }
                return;
            }
            Command command = command(screen, label);
            if (command != null) {
                display().commandAction(command, screen);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** The command with this label that the screen offers, or null. */
    static Command command(Displayable screen, String label) {
        if (screen == null) {
            return null;
        }
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (java.util.Vector<?>) commands.invoke(screen)) {
                if (((Command) command).getLabel().equals(label)) {
                    return (Command) command;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Activates an item as a player selecting it does: its default command goes to its listener. */
    static void activate(Item item) throws Exception {
        Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
        listener.setAccessible(true);
        Field command = Item.class.getDeclaredField("defaultCommand");
        command.setAccessible(true);
        ((ItemCommandListener) listener.invoke(item)).commandAction((Command) command.get(item), item);
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The title and row labels of the menu on screen, or "" when no menu is. */
    static String menu() {
        if (!(current() instanceof MenuCanvas)) {
            return "";
        }
        try {
            MenuCanvas menu = (MenuCanvas) current();
            Object[] items = (Object[]) field(menu, "items");
            StringBuilder labels = new StringBuilder(field(menu, "title") + ":");
            for (int i = 0; i < menu.itemCount; i++) {
                labels.append(i == 0 ? " " : ", ").append(((LabelHolder) items[i]).label);
            }
            return labels.toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; screen is " + current());
            }
            Thread.sleep(20);
        }
    }
}
