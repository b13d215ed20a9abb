/*
 * Login form for the current event. On a background thread, the credentials go to the
 * authentication service together with the device id. On success, the session cookie, the
 * credentials and the user id are stored, and the UI thread starts push and moves on. The next
 * screen is the class named by the "clazz" extra, or HomeActivity when that extra is absent or
 * names no class. That screen receives the remaining extras, and the login screen finishes.
 */
package com.raltalix.quavovel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.application.services.ServiceResponse;
import com.raltalix.quavovel.domain.models.EvtUser;

import retrofit2.Response;

/**
 * Logs the user into the current event, then opens the screen named by the "clazz" extra (Home
 * when none) with the other extras.
 */
public class LoginActivity extends DeaActivity {

    private EditText etUser;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_login);

        etUser = (EditText) findViewById(R.id.etUser);
        etPassword = (EditText) findViewById(R.id.etPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        Utility.setAppFont((ViewGroup) findViewById(android.R.id.content), this);
    }

    private void login() {
        // The user name is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String user = etUser.getText().toString().trim();
        final String password = etPassword.getText().toString();
        if (user.isEmpty() || password.isEmpty()) {
            Utility.showToast(this, getString(R.string.login_empty_fields));
            return;
        }
        // Shown before the thread starts and dismissed on the UI thread in both outcomes.
        final ProgressDialog dialog = Utility.showWaitDialog(this, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean logged = false;
                try {
                    // execute() is a blocking Retrofit call, which is why the request runs on this
                    // worker thread rather than on the main thread.
                    Response<ServiceResponse<EvtUser>> response = ServiceFactory.getService()
                            .authenticateUser("", getApplicationData().ID_EVENTO(), user, password,
                                    Utility.getDeviceId(LoginActivity.this))
                            .execute();
                    ServiceResponse<EvtUser> body = response.body();
                    // Success needs a body, its Success flag and a non-null Data; anything else
                    // leaves logged false and ends in the failure toast.
                    if (body != null && body.Success && body.Data != null) {
                        // The session cookie is the Set-Cookie value up to its first ';'.
                        String cookie = response.headers().get("Set-Cookie");
                        // Example: "sid=abc; path=/; HttpOnly" is stored as "sid=abc". A value
                        // without ';' is kept whole, and a missing header stores "".
                        if (cookie == null) {
                            cookie = "";
                        } else if (cookie.indexOf(';') >= 0) {
                            cookie = cookie.substring(0, cookie.indexOf(';'));
                        }
                        getQuavovelContext().getPrefHelper().authCookie(cookie);
                        Utility.saveUserPreference(LoginActivity.this, "USER", user);
                        Utility.saveUserPreference(LoginActivity.this, "PASSWORD", password);
                        // The user id comes from the returned user and is persisted, after the
                        // cookie and the credentials.
                        getApplicationData().ID_USER(LoginActivity.this, body.Data.getId());
                        logged = true;
                    }
                } catch (Exception e) {
                    // Any exception, from the network or from parsing, falls through to the
                    // failure toast.
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread Runnable can read it.
                final boolean ok = logged;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (ok) {
                            onLoggedIn();
                        } else {
                            Utility.showToast(LoginActivity.this, getString(R.string.login_failed));
                        }
                    }
                });
            }
        }).start();
    }

    private void onLoggedIn() {
        // Push now runs for the user (user id and cookie).
        getQuavovelContext().initPushProvider();

        Class<?> next = HomeActivity.class;
        String clazz = getIntent().getStringExtra("clazz");
        if (clazz != null) {
            try {
                // An unknown class name is only logged, and HomeActivity stays the target.
                next = Class.forName(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, next);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "clazz" is removed so the next screen receives only the caller's other extras.
            extras.remove("clazz");
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
