/*
 * Walks a scripted AP-mode Wi-Fi set-up through the shared IpcAp singleton and prints every
 * outcome instead of asserting it. The config helper is initialised first, then simulated devices
 * are put into AP mode one after another, so each apGet sees a different set of devices. Those
 * sets are one frame with two networks, none after apSet, one iot device, and then two devices.
 * Answer turns each asynchronous call into a blocking one by pumping the Robolectric main looper
 * until a value or an error arrives, and IpcApTest reuses it for its assertions.
 */
package com.xc.august.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.xc.august.ipc.bean.XCWifiList;
import frame.PhotoFrame;
import io.reactivex.subscribers.DisposableSubscriber;
import java.time.Duration;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An example, not a test (surefire's patterns skip it): AP-mode Wi-Fi set-up of a photo frame
 * through IpcAp. Run: mvn -B -q test -Dtest=IpcApExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class IpcApExample {
    /** Prints what a subscriber gets and waits for it on the main thread. */
    static final class Answer<T> extends DisposableSubscriber<T> {
        /**
         * Holds the value from onNext or the Throwable from onError, and stays null until either
         * arrives. It is volatile because the callbacks may write it on another thread while the
         * polling loop in of reads it.
         */
        volatile Object got;

        @Override
        public void onNext(T value) {
            got = value;
            // For a Wi-Fi list the device it came from is printed too, so the output shows which
            // device apGet picked.
            System.out.println("  onNext " + value + (value instanceof XCWifiList ? " iot_device=" + ((XCWifiList) value).getIot_device() : ""));
        }

        @Override
        public void onError(Throwable e) {
            // The error goes into the same field as a value, so callers tell failure from success
            // by casting the result to Throwable, as IpcApTest does.
            got = e;
            System.out.println("  onError " + e.getMessage());
        }

        @Override
        public void onComplete() {
        }

        /** Makes the call with a new Answer and waits up to ten seconds for what it gets. */
        static <T> Object of(Consumer<DisposableSubscriber<T>> call) throws InterruptedException {
            Answer<T> answer = new Answer<>();
            call.accept(answer);
            // Both steps are needed: idleFor runs work posted to the paused main looper, and sleep
            // gives background threads real time. The loop stops at the first non-null got, so
            // later callbacks are not waited for.
            for (int i = 0; i < 500 && answer.got == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // Null when nothing came within the bound, so a caller's cast then yields null rather
            // than failing.
            return answer.got;
        }
    }

    @Test
    public void run() throws Exception {
        // The helper is set up before any IpcAp call, and getWifiConf is read back from it after
        // apSet further down.
        IpcConfigHelper.Companion.getINSTANCE().init("client-1", "secret-1", "user-1", "pass-1", new String[] {"relay-1.local:6000"}, "", false);
        IpcAp ap = IpcAp.Companion.getINSTANCE();
        System.out.println("a frame in AP mode that sees two networks: apGet");
        // sees chains networks with a number each, and startAp's boolean is the iot flag, as
        // inApMode in IpcApTest names it.
        PhotoFrame.of("FRAME-AP").sees("HomeNet", 80).sees("Cafe", 35).startAp(false, "frame");
        Answer.<XCWifiList>of(ap::apGet);
        System.out.println("apSet HomeNet");
        // The current time is passed so that the frame clock printed next can be compared with it.
        Answer.<kotlin.Unit>of(s -> ap.apSet(0, "HomeNet", "home-pass", false, System.currentTimeMillis(), "Asia/Shanghai", 480, s));
        System.out.println("  wifiAP after apSet: " + ap.getWifiAP() + ", the frame's clock: " + PhotoFrame.of("FRAME-AP").timeGet());
        System.out.println("  getWifiConf FRAME-AP: " + IpcConfigHelper.Companion.getINSTANCE().getWifiConf("FRAME-AP"));
        System.out.println("no frame in AP mode now: apGet");
        Answer.<XCWifiList>of(ap::apGet);
        System.out.println("an iot device in AP mode: apGet takes the linklemo path");
        // A device started with iot set to true, which, per the printed line, makes apGet take the
        // linklemo path.
        PhotoFrame.of("LAMP-1").sees("HomeNet", 60).startAp(true, "lamp");
        Answer.<XCWifiList>of(ap::apGet);
        System.out.println("two devices in AP mode: apGet");
        // LAMP-1 is still in AP mode, so apGet now sees two devices; IpcApTest expects an error in
        // that case.
        PhotoFrame.of("FRAME-AP2").startAp(false, "frame");
        Answer.<XCWifiList>of(ap::apGet);
    }
}
