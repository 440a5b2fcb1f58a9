// Stand-in for the outside account SDK (com.oblera.account): a plain sign-in screen (email,
// password, "Sign in" button, built in code). Both fields filled: signs in (any password) and
// returns RESULT_OK with extra "USER_USER"; an empty field: returns result 1 with "EXTRA_ERROR".
// Back returns RESULT_CANCELED.
package com.oblera.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblera.account.model.error.ClientError;
import com.oblera.account.session.User;

public class SignInActivity extends Activity {
    public static final int RESULT_ERROR = 1;

    public EditText email;
    public EditText password;
    public Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> onSignIn());
        layout.addView(email);
        layout.addView(password);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void onSignIn() {
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        Intent result = new Intent();
        if (mail.isEmpty() || pass.isEmpty()) {
            String message = mail.isEmpty() ? "Email is empty" : "Password is empty";
            result.putExtra("EXTRA_ERROR", new ClientError(message));
            setResult(RESULT_ERROR, result);
        } else {
            result.putExtra("USER_USER", User.signIn(mail));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
