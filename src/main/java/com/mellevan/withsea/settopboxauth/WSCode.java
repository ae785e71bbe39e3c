package com.mellevan.withsea.settopboxauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a set-top box code list (company or Inmarsat type). Parcelable so the lists can
 * travel in the code response broadcast; toString gives the name shown by the pickers.
 */
public class WSCode implements Parcelable {

    public String CodeName;
    public String CodeValue;

    public WSCode() {
    }

    private WSCode(Parcel in) {
        CodeName = in.readString();
        CodeValue = in.readString();
    }

    public static final Parcelable.Creator<WSCode> CREATOR = new Parcelable.Creator<WSCode>() {
        public WSCode createFromParcel(Parcel in) {
            return new WSCode(in);
        }

        public WSCode[] newArray(int size) {
            return new WSCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CodeName);
        dest.writeString(CodeValue);
    }

    @Override
    public String toString() {
        return CodeName;
    }
}
