package com.mellevan.withsea.more.friend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact entry passed between components as a Parcelable; identity is the phone number only.
 */
public class ContactInfoBucket implements Parcelable {

    public String name;
    public String phone;
    public String picuri;
    public String phoneType;
    public int count;
    public boolean sended;
    public boolean checked;

    public ContactInfoBucket() {
    }

    // 생성자에서 멤버변수를 초기화하거나 createFromParcel에서 초기화할 수 있다.
    public ContactInfoBucket(Parcel in) {
        // Field order must match writeToParcel exactly, or values land in the wrong fields.
        readFromParcel(in);
    }

    /* CONSTANT */
    // CREATOR는 반드시 필요하며 변수명 또한 바꾸면 안된다.
    // createFromParcel() 은 Parcel에서 현재 객체를 반환하도록 구현하면 된다.
    // newArray()는 Parcelable 객체의 배열을 생성하도록 구현하면 된다.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ContactInfoBucket createFromParcel(Parcel in) {
            return new ContactInfoBucket(in);
        }

        public ContactInfoBucket[] newArray(int size) {
            return new ContactInfoBucket[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // 객체의 null 여부를 검사한다.
        if (obj == null) {
            return false;
        }

        // 객체의 타입이 다른 여부를 검사한다.
        if (!(obj instanceof ContactInfoBucket)) {
            return false;
        }

        // phone 값이 같을 때 true 한다.
        String otherPhone = ((ContactInfoBucket) obj).phone;
        // The getClass check makes subclasses never equal to this class even when phones match;
        // two null phones count as equal.
        return (obj.getClass() == this.getClass()) && (otherPhone == null ? this.phone == null : otherPhone.equals(this.phone));
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Uses only phone, matching equals; a null phone gives 89 * 3 = 267.
        hash = 89 * hash + (this.phone == null ? 0 : this.phone.hashCode());
        return hash;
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
        dest.writeString(phoneType);
        dest.writeInt(count);
        // Booleans are written as one byte, 1 or 0; readFromParcel treats any nonzero byte as
        // true.
        dest.writeByte((byte) (sended ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * 읽는 순서는 쓰는 순서와 일치하여야 한다.
     * @param in
     */
    private void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.picuri = in.readString();
        this.phoneType = in.readString();
        this.count = in.readInt();
        this.sended = (in.readByte()!=0) ? true : false;
        this.checked = (in.readByte()!=0) ? true : false;
    }
}
