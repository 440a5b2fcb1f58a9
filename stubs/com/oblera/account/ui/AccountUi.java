// Stand-in for the outside account SDK (com.oblera.account): builds the Intent that starts the
// stand-in sign-in activity (SignInActivity).
package com.oblera.account.ui;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public class AccountUi {
    public enum FlowType { PASSWORD }

    public static Intent getCallingIntent(Context context, FlowType flowType, Params params) {
        return new Intent(context, SignInActivity.class);
    }

    public static class Params {
        private final Locale locale;

        private Params(Locale locale) {
            this.locale = locale;
        }

        public static class Builder {
            private Locale locale;

            public Builder locale(Locale locale) {
                this.locale = locale;
                return this;
            }

            public Params build() {
                return new Params(locale);
            }
        }
    }
}
