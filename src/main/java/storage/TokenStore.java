package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen Google account name and its auth token in the "sytador" preferences.
 */
public class TokenStore {

    /**
     * Opens the same "sytador" file by name that StorageHelper and MainActivity read.
     */
    public final SharedPreferences preferences;

    public TokenStore(Context context) {
        preferences = context.getSharedPreferences("sytador", Context.MODE_PRIVATE);
    }

    public String getAccountName() {
        return preferences.getString("accountName", null);
    }

    /**
     * A null name removes the stored one.
     */
    public void setAccountName(String accountName) {
        // apply() writes to disk in the background; this object reads the new value back at once.
        preferences.edit().putString("accountName", accountName).apply();
    }

    public String getToken() {
        return preferences.getString("token", null);
    }

    /**
     * A null token removes the stored one.
     */
    public void setToken(String token) {
        preferences.edit().putString("token", token).apply();
    }
}
