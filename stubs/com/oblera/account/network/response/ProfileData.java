// Stand-in for the outside account SDK (com.oblera.account): a signed-in user's profile (email and
// formatted name), built from the email used to sign in.
package com.oblera.account.network.response;

public class ProfileData {
    private final String email;
    private final Name name;

    public ProfileData(String email, String formattedName) {
        this.email = email;
        this.name = new Name(formattedName);
    }

    public String getEmail() {
        return email;
    }

    public Name getName() {
        return name;
    }

    public static class Name {
        private final String formatted;

        public Name(String formatted) {
            this.formatted = formatted;
        }

        public String getFormatted() {
            return formatted;
        }
    }
}
