/*
 * Parcelable contact record that carries identity, display and consult fields between Android
 * components. Callers fill it through the constructors and setters, and the platform flattens it
 * with writeToParcel and rebuilds it through CREATOR, which calls the Parcel constructor. The
 * write and read methods share one field order, so a field added to one must be added at the same
 * position in the other.
 */
package app.zb.cn.zb.immodel;

import android.os.Parcel;
import android.os.Parcelable;

public class IMContacts implements Parcelable {

    private Long id;
    private String IMID;
    private String leUserId;
    private String name;
    private String phone;
    private String remarkName;
    private String head;
    private Long from;
    private String consultMessage;
    public String getConsultMessage() {
        return consultMessage;
    }

    public void setConsultMessage(String consultMessage) {
        this.consultMessage = consultMessage;
    }

    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public IMContacts() {
    }

    public IMContacts(Long id) {
        this.id = id;
    }

    /**
     * Leaves from and consultMessage null; set them through their setters when they are needed.
     */
    public IMContacts(Long id, String IMID, String leUserId, String name, String phone, String remarkName, String head) {
        this.id = id;
        this.IMID = IMID;
        this.leUserId = leUserId;
        this.name = name;
        this.phone = phone;
        this.remarkName = remarkName;
        this.head = head;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIMID() {
        return IMID;
    }

    public void setIMID(String IMID) {
        this.IMID = IMID;
    }

    public String getLeUserId() {
        return leUserId;
    }

    public void setLeUserId(String leUserId) {
        this.leUserId = leUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and from are nullable Long values, so they go through writeValue, which tags the type
        // and accepts null, instead of writeLong; the Parcel constructor reads them back with
        // readValue and a cast.
        dest.writeValue(this.id);
        dest.writeString(this.IMID);
        dest.writeString(this.leUserId);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.remarkName);
        dest.writeString(this.head);
        dest.writeValue(this.from);
        dest.writeString(this.consultMessage);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: id, IMID, leUserId, name, phone,
     * remarkName, head, from, consultMessage; a mismatch at any step shifts every later field.
     */
    protected IMContacts(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.IMID = in.readString();
        this.leUserId = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.remarkName = in.readString();
        this.head = in.readString();
        this.from = (Long) in.readValue(Long.class.getClassLoader());
        this.consultMessage = in.readString();
    }

    public static final Parcelable.Creator<IMContacts> CREATOR = new Parcelable.Creator<IMContacts>() {
        @Override
        public IMContacts createFromParcel(Parcel source) {
            return new IMContacts(source);
        }

        @Override
        public IMContacts[] newArray(int size) {
            return new IMContacts[size];
        }
    };
}
