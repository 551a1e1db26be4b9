package com.pelralin.quiz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.Games;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: Robolectric hosts the app. Each test starts from a fresh database and
 * fresh stand-in state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetProcessState() {
        // The helper is kept for the whole process; a fresh one opens the next test's database.
        for (int i = 0; i < 10; i++) {
            OpenHelperManager.releaseHelper();
        }
        Games.Snapshots.saved.clear();
        Games.Snapshots.unreadable.clear();
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        Games.Leaderboards.scores.clear();
        Games.RealTimeMultiplayer.rooms.clear();
        Games.Invitations.pending.clear();
        Games.Invitations.listeners.clear();
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on by the given time, running the main thread's work on the way. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for background work (AsyncTasks, threads), running the main thread meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }
}
