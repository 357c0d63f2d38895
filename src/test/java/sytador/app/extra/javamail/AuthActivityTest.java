/*
 * Robolectric tests that drive AuthActivity by answering its started-for-result intents through
 * the shadow activity. Request code 1601 is the account picker and 1993 the authorization step.
 * Outcomes are read back from TokenStore and from whether the activity is finishing. Some tests
 * set the stored refreshToken preference to force a new token. The last two tests call the static
 * buildEmail and sendMessage against a local GmailServer instead of the Gmail servers.
 */
package sytador.app.extra.javamail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import gmailstub.GmailServer;
import storage.TokenStore;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * addAccount caches tokens under this type, so the stored-token assertions rely on
     * AuthActivity requesting the same type.
     */
    static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/gmail.send";
    final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    final TokenStore store = new TokenStore(RuntimeEnvironment.getApplication());
    final Account account = new Account("me@gmail.com", "com.google");

    void addAccount(String token) {
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, TOKEN_TYPE, token);
    }

    /**
     * Idles the main looper first so work the activity has posted runs and starts its next intent,
     * then takes that intent off the shadow's queue. If nothing was started, started is null and
     * the request-code check throws NullPointerException. Callers pass the returned intent back to
     * receiveResult.
     */
    ShadowActivity.IntentForResult next(AuthActivity activity, int requestCode) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void pickedAccountGetsItsTokenStored() {
        addAccount("token-1");
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        ShadowActivity.IntentForResult picker = next(activity, 1601);
        // The picker's answer carries only the account name; the activity is expected to fetch
        // that account's cached token itself.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.name, store.getAccountName());
        assertEquals("token-1", store.getToken());
        assertTrue(activity.isFinishing());

        // With the account and token now stored, a new launch is expected to finish at once.
        assertTrue(Robolectric.setupActivity(AuthActivity.class).isFinishing());
    }

    @Test
    public void refreshDropsTheOldTokenAndStoresAFreshOne() {
        addAccount("old");
        shadowOf(accounts).addAuthenticator("com.google");
        store.setAccountName(account.name);
        store.setToken("old");
        // Sets the flag through the store's preferences directly; launching is then expected to
        // drop the stored token and ask for authorization.
        store.preferences.edit().putBoolean("refreshToken", true).commit();
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        ShadowActivity.IntentForResult authorization = next(activity, 1993);
        assertNull(store.getToken());

        // The fresh token is cached before the authorization result arrives, so the activity's
        // lookup after it finds "fresh".
        accounts.setAuthToken(account, TOKEN_TYPE, "fresh");
        shadowOf(activity).receiveResult(authorization.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fresh", store.getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountGoneFromTheDeviceOpensThePickerAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The stored account name matches no account on the device, so the refresh path is
        // expected to fall back to the picker.
        store.setAccountName("gone@gmail.com");
        store.preferences.edit().putBoolean("refreshToken", true).commit();
        next(Robolectric.setupActivity(AuthActivity.class), 1601);
    }

    @Test
    public void cancelledPickerOrRefusedAuthorizationFinishesWithoutToken() {
        AuthActivity cancelled = Robolectric.setupActivity(AuthActivity.class);
        shadowOf(cancelled).receiveResult(next(cancelled, 1601).intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        // This account has no cached token, so a successful pick must lead to authorization, and
        // the activity stays open until that result comes back.
        accounts.addAccountExplicitly(account, null, null);
        shadowOf(accounts).addAuthenticator("com.google");
        AuthActivity refused = Robolectric.setupActivity(AuthActivity.class);
        shadowOf(refused).receiveResult(next(refused, 1601).intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        ShadowActivity.IntentForResult authorization = next(refused, 1993);
        assertFalse(refused.isFinishing());
        shadowOf(refused).receiveResult(authorization.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertNull(store.getToken());
    }

    /**
     * Aims the client at the local server; with a null request initializer no credentials are
     * attached.
     */
    static Gmail gmail(String rootUrl) {
        return new Gmail.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(rootUrl).setApplicationName("sytador").build();
    }

    @Test
    public void mailIsBuiltAndSentThroughTheGmailApi() throws Exception {
        File recording = File.createTempFile("clip", ".aac");
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        try (GmailServer server = new GmailServer()) {
            assertTrue(AuthActivity.sendMessage(gmail(server.rootUrl()), "me",
                    AuthActivity.buildEmail("you@example.com", "me@gmail.com", "Recording", "Listen", recording.getPath())));
            assertTrue(AuthActivity.sendMessage(gmail(server.rootUrl()), "me",
                    AuthActivity.buildEmail("you@example.com", "me@gmail.com", "Plain", "No file", "")));

            // received keeps mails in arrival order, so index 0 is the mail with the attachment.
            MimeMessage mail = server.received.get(0);
            assertEquals("you@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Recording", mail.getSubject());
            Multipart parts = (Multipart) mail.getContent();
            assertEquals("Listen", parts.getBodyPart(0).getContent());
            // The attachment's file name is expected to be the full path given to buildEmail, not
            // just its last segment.
            assertEquals(recording.getPath(), parts.getBodyPart(1).getFileName());
            assertEquals(3, parts.getBodyPart(1).getInputStream().readAllBytes().length);
            // An empty attachment path yields a multipart holding only the text part.
            assertEquals(1, ((Multipart) server.received.get(1).getContent()).getCount());
        }
    }

    @Test
    public void sendingWithNothingListeningFails() throws Exception {
        String rootUrl;
        // The server is closed before sending, so nothing answers on its port; sendMessage is
        // expected to report this as false rather than throw.
        try (GmailServer server = new GmailServer()) {
            rootUrl = server.rootUrl();
        }
        assertFalse(AuthActivity.sendMessage(gmail(rootUrl), "me",
                AuthActivity.buildEmail("you@example.com", "me@gmail.com", "Lost", "Nobody there", "")));
    }
}
