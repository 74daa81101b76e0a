package com.belnedor.sdk;

import static com.example.game.Phone.waitFor;

import com.belnedor.sdk.server.StandInServer;
import com.example.game.GameActivity;
import com.example.game.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each test: a fresh phone, the server stand-in, and the example game opened once init has answered. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        Phone.prepare();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected GameActivity openGame() {
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> game.log.size() > 0);
        return game;
    }

    /** A player takes longer than the 500 ms within which GMcenter ignores a second checkLogin or pay. */
    protected static void later() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static String last(GameActivity game) {
        return game.log.get(game.log.size() - 1);
    }
}
