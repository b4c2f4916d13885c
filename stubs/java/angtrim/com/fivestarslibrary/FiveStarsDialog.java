/*
 * Stand-in for the FiveStarsDialog rating library (not served by a registry here): counts the
 * app's starts and, once the given count is reached, asks for a rating with the rate text until
 * the prompt is answered.
 */
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class FiveStarsDialog {

    private final Context context;
    private final SharedPreferences preferences;
    private String rateText;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        preferences = context.getSharedPreferences("FiveStarsDialog", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public void showAfter(int numberOfStarts) {
        int starts = preferences.getInt("starts", 0) + 1;
        preferences.edit().putInt("starts", starts).apply();
        if (starts >= numberOfStarts && !preferences.getBoolean("answered", false)) {
            new AlertDialog.Builder(context)
                    .setMessage(rateText)
                    .setPositiveButton("Rate", (dialog, which) -> preferences.edit().putBoolean("answered", true).apply())
                    .show();
        }
    }
}
