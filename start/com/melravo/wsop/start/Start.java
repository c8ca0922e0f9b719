package com.melravo.wsop.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches GameAppActivity in Robolectric as the device would (with the deep link of
 * -Dlink, if any), makes Unity's calls from the file named by -Dcalls, one a line, and closes the
 * game: pause, stop and destroy. Everything that reaches Unity or the native side is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String link = System.getProperty("link", "");
        Device device = new Device();
        device.launch(link.isEmpty() ? null : link);
        Calls calls = new Calls(device);
        String file = System.getProperty("calls", "");
        if (!file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                calls.run(line);
            }
        }
        if (device.game() != null) {
            device.close();
        }
        // Time passes after the game has closed: the alarms it left fire.
        device.fireAlarmsUntil(Long.MAX_VALUE);
    }
}
