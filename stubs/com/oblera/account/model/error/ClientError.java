// Stand-in for the outside account SDK (com.oblera.account): an error with a message saying why a
// call failed; Parcelable so the sign-in activity can return it as the extra "EXTRA_ERROR".
package com.oblera.account.model.error;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientError implements Parcelable {
    private final String message;

    public ClientError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ClientError(" + message + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Creator<ClientError> CREATOR = new Creator<ClientError>() {
        @Override
        public ClientError createFromParcel(Parcel in) {
            return new ClientError(in.readString());
        }

        @Override
        public ClientError[] newArray(int size) {
            return new ClientError[size];
        }
    };
}
