/*
 * Obtains a Gmail send-scope OAuth token for a Google account the user picks, stores the account
 * name and token in TokenStore, and then finishes. Static helpers build a MIME email with an
 * optional file attachment and send it through the Gmail API. onCreate takes one of three paths: a
 * forced refresh clears the cached token and requests a new one, a missing account or token opens
 * the account chooser, and otherwise the activity closes at once. requestAuthToken may first ask
 * for GET_ACCOUNTS, then calls AccountManager.getAuthToken, whose callback either launches a
 * consent screen and retries after approval or stores the token and closes.
 */
package sytador.app.extra.javamail;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import storage.TokenStore;
import sytador.app.R;

public class AuthActivity extends FragmentActivity {
//Properties that are necessary for Gmail functionality
    GoogleAccountCredential credential;

    /**
     * Passed to the credential, and prefixed with "oauth2:" as the token type in requestAuthToken.
     */
    final private String gmailScope = "https://www.googleapis.com/auth/gmail.send";
//Used to manage the user's Google account
    private AccountManager accountManager;

//Stores the selected Google account name and its auth token
    private TokenStore tokenStore;
    /**
     * Lists only accounts of type "com.google". The choice comes back to onActivityResult under
     * code 1601.
     */
    private void startAccountPicker() {
        Intent intent = AccountManager.newChooseAccountIntent(
                null,
                null,
                new String[]{"com.google"},
                false,
                null,
                null,
                null,
                null);
        startActivityForResult(intent, 1601);
    }

    /**
     * Uses the process-wide default Session with empty Properties. The body text is the first part
     * and the file is added only for a non-empty path. A null attachmentPath throws
     * NullPointerException. A malformed address throws AddressException, which is a
     * MessagingException. The full path is used as the attachment file name.
     */
    public static MimeMessage buildEmail(String toEmail, String from, String subject, String bodyText, String attachmentPath) throws MessagingException {Session session = Session.getDefaultInstance(new Properties(), null);

        MimeMessage email = new MimeMessage(session);

        InternetAddress recipient = new InternetAddress(toEmail);
        InternetAddress sender = new InternetAddress(from);
        email.setFrom(sender);
        email.addRecipient(Message.RecipientType.TO, recipient);
        email.setSubject(subject);

        Multipart multipart = new MimeMultipart();
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setText(bodyText);
        multipart.addBodyPart(mimeBodyPart);

        if(!attachmentPath.equals(""))
        {
            mimeBodyPart = new MimeBodyPart();
            FileDataSource source = new FileDataSource(attachmentPath);

            mimeBodyPart.setDataHandler(new DataHandler(source));
            mimeBodyPart.setFileName(attachmentPath);

            multipart.addBodyPart(mimeBodyPart);
        }

        email.setContent(multipart);

        return email;
    }

    /**
     * Serializes the complete MIME message to bytes and stores them as URL-safe Base64 in the raw
     * field of the Gmail message.
     */
    private static com.google.api.services.gmail.model.Message toGmailMessage(
            MimeMessage email) throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
        message.setRaw(encodedEmail);
        return message;
    }
//Closes the activity once the account and its token are available
    private void closeActivity()
    {
        finish();
    }


//Used to reset any auth tokens that may be cached
    private void clearToken()
    {
        // Invalidating the token removes it from AccountManager's cache, so the next getAuthToken
        // call cannot return the same cached value.
        accountManager.invalidateAuthToken("com.google", tokenStore.getToken());
        tokenStore.setToken(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(gmailScope)).setBackOff(new ExponentialBackOff());

        accountManager = AccountManager.get(this);
        tokenStore = new TokenStore(this);

        // The refresh check runs first, so a set refreshToken flag forces a new token even while a
        // token is stored.
        if (tokenStore.preferences.getBoolean("refreshToken", false) && tokenStore.getAccountName() != null)
        {
            clearToken();
            requestAuthToken();
        }

        else if (tokenStore.getAccountName() == null || tokenStore.getToken() == null)
        {
            startAccountPicker();
        }
        else
        {
            closeActivity();
        }
    }

//Returns TRUE if message sent successfully
    public static boolean sendMessage(Gmail service, String userId, MimeMessage emailContent) throws MessagingException, IOException
    {
        com.google.api.services.gmail.model.Message message = toGmailMessage(emailContent);
        boolean sent;
        try
        {
            // An IOException from the send itself is caught and reported as false. One raised
            // while encoding, before the try, propagates to the caller.
            message = service.users().messages().send(userId, message).execute();
            sent = true;
        }

        catch (IOException e)
        {
            e.printStackTrace();
            sent = false;
        }
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
        return sent;
    }

//1601 is the account picker result, 1993 the user's authorization for the token request
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1993:
                if (resultCode == RESULT_OK)
                {
                    requestAuthToken();
                }
                else
                {
                    finish();
                }
                break;
            case 1601:
                if (resultCode == RESULT_OK)
                {
                    // Only the RESULT_OK branch reads the intent, because the chooser returns the
                    // account name there.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    tokenStore.setAccountName(accountName);
// Reset the token once the new account name is stored
                    clearToken();
                    requestAuthToken();
                }
                else
                {
                    finish();
                }
                break;
            default:
                // Any other request code finishes only on a result that is not OK.
                if (resultCode != RESULT_OK)
                {
                    finish();
                }
                break;
        }
    }
    /**
     * future.getResult throws if the request was cancelled or failed. Every exception clears the
     * stored account name, so the next onCreate reopens the chooser.
     */
    private class AuthCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle bundle = future.getResult();
                Intent authIntent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                if (authIntent != null) {
// User input required
                    startActivityForResult(authIntent, 1993);
                }
                else
                {
                    String tokenText = bundle.getString(
                            AccountManager.KEY_AUTHTOKEN);
                    tokenStore.setToken(tokenText);
                    closeActivity();
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
//clear the stored account name
                tokenStore.setAccountName(null);
                finish();
            }
        }
    }

    //Used to ask the user for permission to access accounts
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is handled. A denied or empty result does nothing, so the activity stays
        // open.
        switch (requestCode)
        {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestAuthToken();
                    break;
                }
        }
    }

    /**
     * Finds the device account whose name matches the stored one. If none matches and GET_ACCOUNTS
     * is not granted, it asks for the permission first, and a grant comes back through
     * onRequestPermissionsResult to run this method again.
     */
    private void requestAuthToken()
    {
        String accountName = tokenStore.getAccountName();
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account = null;
        for (Account acc : accounts)
        {
            if (acc.name.equals(accountName))
            {
                account = acc;
                break;
            }
        }

        if(account == null && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 100);
            return;
        }

        // The permission is held but the stored name matches no account on the device, so the
        // user picks one again.
        if (account == null)
        {
            startAccountPicker();
            return;
        }

        accountManager.getAuthToken(
                account,
                "oauth2:" + gmailScope,
                null,
                this,
                new AuthCallback(),
                null);
    }

}
