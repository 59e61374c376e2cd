/*
 * Holds one row of a project list, filled by ProjectParser and passed between Android components
 * as a Parcelable. Most fields are strings copied from the response; the prices arrive already
 * formatted by the parser. Two members, selectCB and flag, are not strings. writeToParcel and the
 * Parcel constructor must handle every field in the same order. This is why selectCB travels as a
 * single byte and flag as an int.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectModel implements Parcelable {
    private String id;
    private String picurl;
    private String projectname;
    private String doctorname;
    private String position;
    private String hospitalname;
    private String yuyuenum;
    private String casenum;
    private String guimijia;
    private String pingtaijia;
    private String yuanjia;
    /**
     * A UI selection state rather than a JSON value. ProjectParser.parserSuccessProjects sets it
     * to true, and other paths leave it at the default false.
     */
    private boolean selectCB;
    /**
     * Integer from the "flag" key; ProjectParser stores 0 when the key is absent.
     */
    private int flag; // 标记
    private String flagImg;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFlagImg() {
        return flagImg;
    }

    public void setFlagImg(String flagImg) {
        this.flagImg = flagImg;
    }

    public boolean isSelectCB() {
        return selectCB;
    }

    public void setSelectCB(boolean selectCB) {
        this.selectCB = selectCB;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getYuyuenum() {
        return yuyuenum;
    }

    public void setYuyuenum(String yuyuenum) {
        this.yuyuenum = yuyuenum;
    }

    public String getCasenum() {
        return casenum;
    }

    public void setCasenum(String casenum) {
        this.casenum = casenum;
    }

    public String getGuimijia() {
        return guimijia;
    }

    public void setGuimijia(String guimijia) {
        this.guimijia = guimijia;
    }

    public String getPingtaijia() {
        return pingtaijia;
    }

    public void setPingtaijia(String pingtaijia) {
        this.pingtaijia = pingtaijia;
    }

    public String getYuanjia() {
        return yuanjia;
    }

    public void setYuanjia(String yuanjia) {
        this.yuanjia = yuanjia;
    }

    /**
     * Public no-argument constructor used by the parsers, which then fill the fields through the
     * setters.
     */
    public ProjectModel() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    /**
     * Order matters: eleven strings, then the selection byte, the flag int and flagImg. The Parcel
     * constructor reads them back in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.picurl);
        dest.writeString(this.projectname);
        dest.writeString(this.doctorname);
        dest.writeString(this.position);
        dest.writeString(this.hospitalname);
        dest.writeString(this.yuyuenum);
        dest.writeString(this.casenum);
        dest.writeString(this.guimijia);
        dest.writeString(this.pingtaijia);
        dest.writeString(this.yuanjia);
        // Parcel writes the boolean as a byte, 1 for true and 0 for false.
        dest.writeByte(this.selectCB ? (byte) 1 : (byte) 0);
        dest.writeInt(this.flag);
        dest.writeString(this.flagImg);
    }

    protected ProjectModel(Parcel in) {
        this.id = in.readString();
        this.picurl = in.readString();
        this.projectname = in.readString();
        this.doctorname = in.readString();
        this.position = in.readString();
        this.hospitalname = in.readString();
        this.yuyuenum = in.readString();
        this.casenum = in.readString();
        this.guimijia = in.readString();
        this.pingtaijia = in.readString();
        this.yuanjia = in.readString();
        // Any non-zero byte counts as true, which matches the 1 or 0 written above.
        this.selectCB = in.readByte() != 0;
        this.flag = in.readInt();
        this.flagImg = in.readString();
    }

    /**
     * Lets Android recreate ProjectModel objects and arrays from a parcel; required for any
     * Parcelable.
     */
    public static final Parcelable.Creator<ProjectModel> CREATOR = new Parcelable.Creator<ProjectModel>() {
        @Override
        public ProjectModel createFromParcel(Parcel source) {
            return new ProjectModel(source);
        }

        @Override
        public ProjectModel[] newArray(int size) {
            return new ProjectModel[size];
        }
    };
}
