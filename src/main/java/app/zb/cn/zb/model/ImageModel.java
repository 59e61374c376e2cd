/*
 * Parcelable description of an image set to view, passed between pages in an Intent. It holds
 * either server image models or path strings, the selected index, a pid and a flag for local
 * files. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order and with the same types, or every later field is read wrong.
 */
package app.zb.cn.zb.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.zb.cn.zb.parser.ReportlDetailParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：服务器图片（imageModelList）或图片路径（imageNameList），当前为第 currSelector 张（从 1 起）；
 * isLocation 为 true 时是本机文件
 */
public class ImageModel implements Parcelable {
    private int currSelector;
    private String pid;
    private boolean isLocation;
    private List<String> imageNameList;
    private List<ReportlDetailParser.ImageModel> imageModelList;

    public int getCurrSelector() {
        return currSelector;
    }

    public void setCurrSelector(int currSelector) {
        this.currSelector = currSelector;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isLocation() {
        return isLocation;
    }

    public void setIsLocation(boolean isLocation) {
        this.isLocation = isLocation;
    }

    public List<String> getImageNameList() {
        return imageNameList;
    }

    public void setImageNameList(List<String> imageNameList) {
        this.imageNameList = imageNameList;
    }

    public List<ReportlDetailParser.ImageModel> getImageModelList() {
        return imageModelList;
    }

    public void setImageModelList(List<ReportlDetailParser.ImageModel> imageModelList) {
        this.imageModelList = imageModelList;
    }

    /**
     * Empty constructor for building a model with setters before it is parceled.
     */
    public ImageModel() {
    }

    protected ImageModel(Parcel in) {
        this.currSelector = in.readInt();
        this.pid = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        this.isLocation = in.readByte() != 0;
        // createStringArrayList returns null when a null list was written, so a list that was
        // never set stays null.
        this.imageNameList = in.createStringArrayList();
        // Rebuilt with the element type's CREATOR; the element type must write and read its own
        // fields symmetrically.
        this.imageModelList = in.createTypedArrayList(ReportlDetailParser.ImageModel.CREATOR);
    }

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same order as the Parcel constructor.
        dest.writeInt(this.currSelector);
        dest.writeString(this.pid);
        dest.writeByte(this.isLocation ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.imageNameList);
        dest.writeTypedList(this.imageModelList);
    }

    /**
     * Static CREATOR the platform uses to rebuild an ImageModel from a Parcel, for example when
     * MainActivity puts it into an Intent extra.
     */
    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel source) {
            return new ImageModel(source);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
