/*
 * Robolectric tests that broadcast install-referrer intents and check what lands in the app's
 * private preferences file. Each test goes through send, which idles the main looper so the
 * receiver has finished before every stored entry is read back.
 */
package lucky.fishing68.game.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InferrerReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences("lucky.fishing68.game", Context.MODE_PRIVATE);

    private Map<String, ?> send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.getAll();
    }

    @Test
    public void storesReferrerAndItsUtmSourceAndCampaign() {
        // The referrer arrives URL-encoded; once decoded it splits on & into pairs, and the
        // expected map shows utm_medium and the bare junk piece leave no entry.
        String url = "utm_source%3Dads%26utm_medium%3Dcpc%26junk%26utm_campaign%3Dspring";
        assertEquals(Map.of("INFERRER_URL", url, "utm_source", "ads", "utm_campaign", "spring"),
                send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", url)));
    }

    @Test
    public void writesNothingWithoutReferrer() {
        // A value stored beforehand must come back unchanged, proving an intent without the
        // referrer extra neither writes nor clears keys.
        prefs.edit().putString("utm_source", "old").commit();
        assertEquals(Map.of("utm_source", "old"),
                send(new Intent("com.android.vending.INSTALL_REFERRER")));
    }
}
