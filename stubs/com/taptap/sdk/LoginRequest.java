// Stand-in for TapTap login (com.taptap.sdk.LoginRequest): what a web sign-in page is asked for (the
// permissions), handed to TapTapActivity as a Parcelable extra.
package com.taptap.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginRequest implements Parcelable {
    private final String[] permissions;

    public LoginRequest(String... permissions) {
        this.permissions = permissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(permissions);
    }

    public static final Creator<LoginRequest> CREATOR = new Creator<LoginRequest>() {
        @Override
        public LoginRequest createFromParcel(Parcel source) {
            return new LoginRequest(source.createStringArray());
        }

        @Override
        public LoginRequest[] newArray(int size) {
            return new LoginRequest[size];
        }
    };
}
