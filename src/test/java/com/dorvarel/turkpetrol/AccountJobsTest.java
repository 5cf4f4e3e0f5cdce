package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvarel.turkpetrol.api.Asset;
import com.dorvarel.turkpetrol.api.LoginResponse;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Scanner;

/** Sign up, log in, passwords and profile, through the app's screens against the gateway stand-in. */
public class AccountJobsTest extends StubbedTest {
    /**
     * Errors become null through onErrorReturn, so a refused login reads as null in the tests and
     * an accepted one carries its RC.
     */
    private LoginResponse login(String phone, String password) {
        return users.loginWithClearPassword(phone, password, 2).onErrorReturn(e -> null).toBlocking().first();
    }

    @Test
    public void signUpChecksItsFieldsThenValidatesTheSmsCodeAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.BtnCreateAccount);
        CreateUserActivity form = Robolectric.buildActivity(CreateUserActivity.class, next(login)).setup().get();
        // Saving the empty form puts the error on the first-name field.
        click(form, R.id.btnSave);
        assertEquals(form.getString(R.string.enter_your_name), ((TextView) form.findViewById(R.id.TextViewFirstname)).getError().toString());
        assertEquals("Kullanıcı Sözleşmesi", ((TextView) form.findViewById(R.id.TextViewInfo)).getText().toString());
        click(form, R.id.TextViewInfo);
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, next(form)).setup().get();
        // The shadow records the last URL loaded; stripping the asset prefix leaves a path the
        // AssetManager can open, so the agreement text itself is checked.
        String page = shadowOf((WebView) legal.findViewById(R.id.WebView)).getLastLoadedUrl().replace("file:///android_asset/", "");
        try (Scanner agreement = new Scanner(legal.getAssets().open(page), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one token.
            assertTrue(agreement.useDelimiter("\\A").next().contains("kişisel verilerinizin mobil ödeme"));
        }
        ToggleButton sms = form.findViewById(R.id.toggleButtonAllowSMS);
        assertEquals("SMS ve e-posta izni: Açık", sms.getText().toString());
        assertEquals("Mobil ödeme: Açık", ((TextView) form.findViewById(R.id.toggleButtonMobilePayment)).getText().toString());
        // Both toggles start on, and these clicks turn them off, which the mobile payment check at
        // the end relies on.
        sms.performClick();
        click(form, R.id.toggleButtonMobilePayment);

        type(form, R.id.TextViewFirstname, "Mehmet");
        type(form, R.id.TextViewSurname, "Demir");
        type(form, R.id.TextViewEmailAddress, "mehmet@");
        click(form, R.id.btnSave);
        assertEquals(form.getString(R.string.enter_valid_email), ((TextView) form.findViewById(R.id.TextViewEmailAddress)).getError().toString());
        type(form, R.id.TextViewEmailAddress, "mehmet@example.com");
        type(form, R.id.TextViewPlate, "06XYZ42");
        type(form, R.id.TextViewPhoneNumber, "555 987 65 43");
        type(form, R.id.TextViewPassword, "abcd");
        type(form, R.id.TextViewPassword2, "abcd");
        // A year of three digits must be refused while every other field holds a valid value.
        type(form, R.id.TextViewBirthDate, "01.02.199");
        type(form, R.id.TextViewCitizenNo, "12345678901");
        click(form, R.id.btnSave);
        assertEquals(form.getString(R.string.enter_valid_birthdate), ((TextView) form.findViewById(R.id.TextViewBirthDate)).getError().toString());
        type(form, R.id.TextViewBirthDate, "01.02.1990");
        click(form, R.id.btnSave);
        // Saving is asynchronous; once the screen finishes, next reads the intent it started.
        waitFor(form::isFinishing);
        Intent validate = next(form);
        assertEquals(ValidateUserActivity.class.getName(), validate.getComponent().getClassName());

        ValidateUserActivity pin = Robolectric.buildActivity(ValidateUserActivity.class, validate).setup().get();
        String otp = gateway.lastSms("5559876543").replaceAll("\\D", "");
        type(pin, R.id.TextViewPIN, otp.equals("000000") ? "111111" : "000000");
        click(pin, R.id.BtnValidate);
        waitFor(() -> snackbar(pin).equals("Doğrulama kodu hatalı"));
        type(pin, R.id.TextViewPIN, otp);
        click(pin, R.id.BtnValidate);
        waitFor(pin::isFinishing);
        assertEquals(Main3Activity.class.getName(), next(pin).getComponent().getClassName());
        assertTrue(users.isUserLoggedIn());
        assertEquals("Mehmet", users.getUser().firstName);
        assertEquals("0", gateway.acceptance("5559876543"));
        // The mobile payment toggle switched off on the form ends up stored as false.
        assertFalse(tpConfig.getMobilepaymnet());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordsThenSavesTheSessionAndPushToken() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(screen, R.id.BtnLogin);
        // Empty fields are caught on the screen before any request, so the message can be read at
        // once with no waitFor.
        assertEquals(screen.getString(R.string.fill_all_fields), ((TextView) screen.findViewById(R.id.TextViewInfo)).getText().toString());
        type(screen, R.id.TextViewPhoneNumber, "5321234567");
        type(screen, R.id.TextViewPassword, "4321");
        click(screen, R.id.BtnLogin);
        waitFor(() -> snackbar(screen).equals("Telefon numarası veya şifre hatalı"));
        assertFalse(users.isUserLoggedIn());

        type(screen, R.id.TextViewPassword, "1234");
        ((ToggleButton) screen.findViewById(R.id.toggleButtonAutoLogin)).setChecked(true);
        click(screen, R.id.BtnLogin);
        waitFor(screen::isFinishing);
        assertTrue(users.isUserLoggedIn());
        assertTrue(tpConfig.getAutoLogin());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, tpConfig.getPushToken());
        waitFor(() -> gateway.hasPushToken(token));
    }

    @Test
    public void anExpiredSessionLogsInAgainWithTheSavedData() {
        logIn();
        Main3Activity home = Robolectric.buildActivity(Main3Activity.class).setup().get();
        GridView tiles = home.findViewById(R.id.navigationGridView);
        // Tile 0 opens My account; the first visit waits for its one plate so the session is known
        // to work before it is expired.
        tiles.performItemClick(null, 0, 0);
        ListView opened = Robolectric.buildActivity(MyAccountActivity.class, next(home)).setup().get().findViewById(R.id.listViewPlate);
        waitFor(() -> count(opened) == 1);
        // Opened again after the session expired, My account starts two gateway calls at once; over
        // a slow network both meet the expired session and log in again side by side.
        gateway.expireSessions();
        gateway.latency(400);
        tiles.performItemClick(null, 0, 0);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, next(home)).setup().get();
        ListView plates = account.findViewById(R.id.listViewPlate);
        ListView loyalty = account.findViewById(R.id.listViewLoyaltyCards);
        // Both lists filling shows that each of the concurrent calls recovered, not only the first
        // one to log in again.
        waitFor(() -> count(plates) == 1 && count(loyalty) == 1);
        assertEquals("34ABC123", ((Asset) plates.getAdapter().getItem(0)).Identifier);
        waitFor(() -> ((TextView) loyalty.getAdapter().getView(0, null, loyalty).findViewById(R.id.TextViewLoyaltPoint)).getText().toString().contains("185"));
        gateway.latency(0);
        // With the delay gone and sessions expired again, direct calls through users must log in
        // again by themselves and still return data.
        gateway.expireSessions();
        assertNotNull(users.getToken().toBlocking().first().Token);
        assertNotNull(users.getUserOrders().toBlocking().first().OrderList);
    }

    @Test
    public void resetPasswordSendsANewOneByTextMessage() {
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(screen, R.id.TextViewPhoneNumber, "5321234567");
        click(screen, R.id.BtnReset);
        waitFor(() -> gateway.lastSms("5321234567") != null);
        String password = gateway.lastSms("5321234567").replaceAll("\\D", "");
        // The old password is refused once the reset has sent the new one.
        assertEquals(null, login("5321234567", "1234"));
        assertEquals(0, login("5321234567", password).RC);
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        logIn();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A wrong current password goes first and must be refused before the right one is tried.
        type(screen, R.id.TextViewCurrentPassword, "9999");
        type(screen, R.id.TextViewnewPassword, "5678");
        type(screen, R.id.TextViewPassword2, "5678");
        click(screen, R.id.BtnChangePass);
        waitFor(() -> snackbar(screen).equals("Mevcut şifre hatalı"));
        type(screen, R.id.TextViewCurrentPassword, "1234");
        click(screen, R.id.BtnChangePass);
        waitFor(() -> snackbar(screen).equals(screen.getString(R.string.changepasssuccess)));
        // RC 0 from a login with the new password shows the change reached the gateway.
        assertEquals(0, login("5321234567", "5678").RC);
    }

    @Test
    public void profileUpdatesTheCustomerThenDeletesTheAccount() {
        logIn();
        // Mobile payment is set off before editing and checked afterwards, so the update must
        // leave that setting as it was.
        tpConfig.setMobilepaymnet(false);
        ProfileEditActivity screen = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        assertEquals("Ayşe", ((TextView) screen.findViewById(R.id.TextViewName)).getText().toString());
        type(screen, R.id.TextViewName, "Ayşegül");
        type(screen, R.id.TextViewEmailAddress, "aysegul@example.com");
        click(screen, R.id.BtnUpdateUser);
        waitFor(() -> "Ayşegül".equals(users.getUser().firstName));
        // The address is read back through a fresh login, so it is the gateway's record rather
        // than the local user.
        assertEquals("aysegul@example.com", login("5321234567", "1234").CustomerInfo.email);
        assertFalse(tpConfig.getMobilepaymnet());

        click(screen, R.id.BtnDeleteUser);
        assertEquals(screen.getString(R.string.Are_you_sure_for_deletion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming the dialog must both log out and remove the account, which shows as a refused
        // login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !users.isUserLoggedIn());
        assertEquals(null, login("5321234567", "1234"));
    }
}
