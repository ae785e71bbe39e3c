package com.mellevan.withsea.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone-book entry (SMS receivers, invite lists), passed between screens as a Parcelable;
 * identity is the phone number only.
 */
public class ContactInfoBucket implements Parcelable {

    public String name;
    public String phone;
    public String picuri;
    /** country calling code of the phone, e.g. "82" */
    public String telCode;
    /** number of invites already sent to this phone */
    public int count;
    public boolean sended;
    public boolean checked;

    public ContactInfoBucket() {
    }

    public ContactInfoBucket(Parcel in) {
        // Read in the order writeToParcel writes.
        this.name = in.readString();
        this.phone = in.readString();
        this.picuri = in.readString();
        this.telCode = in.readString();
        this.count = in.readInt();
        this.sended = in.readByte() != 0;
        this.checked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ContactInfoBucket> CREATOR = new Parcelable.Creator<ContactInfoBucket>() {
        public ContactInfoBucket createFromParcel(Parcel in) {
            return new ContactInfoBucket(in);
        }

        public ContactInfoBucket[] newArray(int size) {
            return new ContactInfoBucket[size];
        }
    };

    /**
     * Equal when the phones are equal (two null phones included), so a bucket holding only a
     * phone finds its contact with indexOf.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContactInfoBucket)) {
            return false;
        }
        String otherPhone = ((ContactInfoBucket) obj).phone;
        return otherPhone == null ? this.phone == null : otherPhone.equals(this.phone);
    }

    @Override
    public int hashCode() {
        return phone == null ? 0 : phone.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(picuri);
        dest.writeString(telCode);
        dest.writeInt(count);
        dest.writeByte((byte) (sended ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
