package com.melravo.wsop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melravo.wsop.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Runs the game on the start's device and reads what reached Unity and the native side, which the
 * stand-ins print.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected Device device;

    @Before
    public void startDevice() {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        device = new Device();
    }

    @After
    public void stopDevice() {
        if (device.game() != null) {
            device.close();
        }
        System.setOut(stdout);
    }

    protected List<String> printed() {
        return Arrays.asList(printed.toString().split("\n"));
    }

    /** The lines printed that start with the given text. */
    protected List<String> printed(String start) {
        return printed().stream().filter(line -> line.startsWith(start)).collect(Collectors.toList());
    }

    protected void assertPrinted(String line) {
        assertTrue("not printed: " + line + "\n" + printed.toString(), printed().contains(line));
    }

    protected void assertPrintedTimes(int times, String start) {
        assertEquals(printed.toString(), times, printed(start).size());
    }

    /** The text of the last message to Unity's gameObject method (it may span lines), or null. */
    protected String message(String gameObject, String method) {
        Matcher sent = Pattern.compile("^UnitySendMessage " + gameObject + " " + method
                + " (.*?)(?=\\n(?:UnitySendMessage|native|Return|Toast|Notification|Device) |\\n*\\z)",
                Pattern.DOTALL | Pattern.MULTILINE).matcher(printed.toString());
        String text = null;
        while (sent.find()) {
            text = sent.group(1);
        }
        return text;
    }

    protected void clearPrinted() {
        printed.reset();
    }
}
