// Stand-in for the Flutter engine's host side (not served): the README's start command. Not a
// test: its name matches none of surefire's patterns, so `mvn test` skips it.
//   mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dscript=examples/start.calls
package io.flutter;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) throw new IllegalStateException("pass -Dscript=/path/to/calls");
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(script))) {
            host.play(line);
        }
        host.idle(500);
        host.close();
    }
}
