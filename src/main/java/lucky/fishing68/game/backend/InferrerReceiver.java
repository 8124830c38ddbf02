/*
 * Stores the "referrer" extra of an incoming broadcast in the app's private preferences, along
 * with the utm_source and utm_campaign values split out of it. Parsing runs on the still-encoded
 * string, so keys must match in encoded form. All writes share one editor and are committed
 * together.
 */
package lucky.fishing68.game.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import lucky.fishing68.game.AppApplication;

public class InferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InferrerReceiver";
    private static final String INFERRER_URL_PREF_NAME = "INFERRER_URL";
    private static final String UTM_SOURCE_PREF_NAME = "utm_source";
    private static final String UTM_CAMPAIGN_PREF_NAME = "utm_campaign";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        String inferrerUrl = intent.getStringExtra("referrer");
        Log.i(TAG, "onReceive -> Inferrer url: " + inferrerUrl);

        // Without the extra, nothing is written and earlier values stay.
        if (inferrerUrl != null) {
            Log.i(TAG, "onReceive -> Inferrer url: " + inferrerUrl);

            SharedPreferences.Editor editor = AppApplication.getContext()
                    .getSharedPreferences("lucky.fishing68.game", Context.MODE_PRIVATE).edit();
            editor.putString(INFERRER_URL_PREF_NAME, inferrerUrl);

            // The referrer is URL-encoded: fields are split on an encoded '&', key and value on an encoded '='.
            String[] fields = inferrerUrl.split("%26");
            for (String field : fields) {
                String[] pair = field.split("%3D");
                // Fields with no encoded '=' are skipped; for "a%3Db%3Dc" only "b" becomes the
                // value.
                if (pair.length < 2) {
                    continue;
                }

                String key = pair[0];
                String value = pair[1];
                Log.i(TAG, key + ": " + value);

                // A repeated key keeps its last value.
                if (UTM_SOURCE_PREF_NAME.equals(key) || UTM_CAMPAIGN_PREF_NAME.equals(key)) {
                    editor.putString(key, value);
                }
            }

            // commit writes synchronously, before onReceive returns.
            editor.commit();
        }
    }
}
