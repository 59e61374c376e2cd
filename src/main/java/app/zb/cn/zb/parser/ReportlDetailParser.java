/*
 * Turns a JSON response into a BaseModel whose result class is a report detail tree, and defines
 * the Parcelable model classes that make up that tree. The static parser first takes the BaseModel
 * from BaseParser.parserList. Only when its code is the success code does it read the "data"
 * object into a ReportDetailModel, which holds a project list and a note list, and each note
 * carries its own image list. Each model class writes its fields to a Parcel and reads them back
 * in the same order through its CREATOR. Nested lists are rebuilt by the element type's CREATOR,
 * so the four classes must change together when fields are added.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no state of its own; callers use only the static parser method and the nested model classes.
 */
public class ReportlDetailParser {

    /**
     * Returns the BaseModel built from jsonD and attaches a ReportDetailModel as its result class
     * only when the code matches BaseParser.SUCCESS_CODE and all of "data" parses. On a
     * non-success code the model is returned as BaseParser.parserList built it. On a JSONException
     * the stack trace is printed and the same model comes back with no result class set by this
     * method, because the attach step at the end of the success branch is never reached.
     */
    public static BaseModel parser(JSONObject jsonD) {

        BaseModel rm;
        rm = BaseParser.parserList(jsonD);

        ReportDetailModel rlm;

        try {
            // equals is called on the value from getCode, so that value is the receiver and
            // SUCCESS_CODE the argument.
            if (rm.getCode().equals(BaseParser.SUCCESS_CODE)) {
                // getJSONObject throws JSONException when "data" is missing or is not an object,
                // so that case goes to the catch block rather than to the null branch below.
                JSONObject json = jsonD.getJSONObject("data");
                rlm = new ReportDetailModel();
                if (json == null) {
                    rm.setResultClass(rlm);
                    return rm;
                }
                // Each getString throws if its key is absent, so one missing field drops the whole
                // detail. With Android's org.json, a number or boolean value is turned into its
                // string form rather than rejected.
                rlm.setOperatetime(json.getString("operatetime"));
                rlm.setBefore(json.getString("before"));
                rlm.setAfter(json.getString("after"));
                rlm.setZan(json.getString("zan"));
                rlm.setPingjia(json.getString("pingjia"));
                rlm.setUsername(json.getString("username"));

                // The list exists before "projects" is read, so the model gets an empty list, not
                // null, when the array has no entries.
                List<ProjectidListModel> pr_list = new ArrayList<>();
                // A missing "projects" key throws JSONException and aborts the parse, whereas an
                // empty array only leaves the list empty.
                JSONArray arr = json.getJSONArray("projects");
                // The length check only skips the loop; an empty array and a skipped loop give the
                // same empty list.
                if (arr != null && arr.length() > 0) {
                    int len = arr.length();
                    // Items are added in array order, so index i in the JSON is index i in the
                    // list.
                    for (int i = 0; i < len; i++) {
                        JSONObject item = arr.getJSONObject(i);
                        ProjectidListModel prm = new ProjectidListModel();
                        prm.setProjectid(item.getString("projectid"));
                        prm.setDoctorid(item.getString("doctorid"));
                        prm.setHospitalid(item.getString("hospitalid"));
                        prm.setProjectname(item.getString("projectname"));
                        prm.setDoctorname(item.getString("doctorname"));
                        prm.setHospitalname(item.getString("hospitalname"));
                        prm.setDoctorposition(item.getString("doctorposition"));
                        prm.setDoctorheadimg(item.getString("doctorheadimg"));
                        prm.setDoctorscore(item.getString("doctorscore"));
                        pr_list.add(prm);
                    }
                }
                rlm.setProjectidList(pr_list);

                // Notes follow the same rule as projects: an empty "notes" array gives an empty
                // list, and a missing key aborts the parse.
                List<NotesListModel> notes_list = new ArrayList<>();
                JSONArray arrn = json.getJSONArray("notes");
                if (arrn != null && arrn.length() > 0) {
                    int len = arrn.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = arrn.getJSONObject(i);
                        NotesListModel prn = new NotesListModel();
                        prn.setNoteid(item.getString("noteid"));
                        prn.setDate(item.getString("date"));
                        prn.setDays(item.getString("days"));
                        prn.setMessage(item.getString("message"));

                        // Each note gets its own new image list. An empty "imgs" array leaves it
                        // empty, while a missing "imgs" key aborts the whole parse. For example,
                        // notes with "imgs" arrays of zero and two objects give lists of sizes 0
                        // and 2.
                        List<ImageModel> pm_list = new ArrayList<>();
                        JSONArray arrm = item.getJSONArray("imgs");
                        if (arrm != null && arrm.length() > 0) {
                            int len1 = arrm.length();
                            for (int j = 0; j < len1; j++) {
                                JSONObject itemm = arrm.getJSONObject(j);
                                ImageModel pimgm = new ImageModel();
                                pimgm.setImgid(itemm.getString("imgid"));
                                pimgm.setImgurl(itemm.getString("imgurl"));
                                pm_list.add(pimgm);
                            }
                        }
                        prn.setImageModelList(pm_list);
                        notes_list.add(prn);
                    }
                }
                rlm.setNotesList(notes_list);


                // Because the model is attached only here, a caller never gets a half-filled
                // ReportDetailModel from this method: either every field and nested list parsed,
                // or no result class was set here.
                rm.setResultClass(rlm);
            }
            else {
                // A non-success response skips all parsing, and rm is returned without a result
                // class set by this method.
                return rm;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a full parse or after a caught JSONException; in the second case rm holds
        // only what BaseParser.parserList put in it.
        return rm;
    }

    /**
     * 报告详情
     */
    public static class ReportDetailModel implements Parcelable {
        private String operatetime;
        private String username;
        private String before;
        private String after;
        private String zan;
        private String pingjia;

        /**
         * The parser always sets both lists to non-null ArrayLists. A model made by the no-arg
         * constructor and never filled keeps them null; writeTypedList records that as a null
         * list, and createTypedArrayList returns null for it.
         */
        private List<NotesListModel> notesList;
        private List<ProjectidListModel> projectidList;

        public String getOperatetime() {
            return operatetime;
        }

        public void setOperatetime(String operatetime) {
            this.operatetime = operatetime;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }


        public String getBefore() {
            return before;
        }

        public void setBefore(String before) {
            this.before = before;
        }

        public String getAfter() {
            return after;
        }

        public void setAfter(String after) {
            this.after = after;
        }

        public String getZan() {
            return zan;
        }

        public void setZan(String zan) {
            this.zan = zan;
        }

        public String getPingjia() {
            return pingjia;
        }

        public void setPingjia(String pingjia) {
            this.pingjia = pingjia;
        }


        public List<NotesListModel> getNotesList() {
            return notesList;
        }

        public void setNotesList(List<NotesListModel> notesList) {
            this.notesList = notesList;
        }

        public List<ProjectidListModel> getProjectidList() {
            return projectidList;
        }

        public void setProjectidList(List<ProjectidListModel> projectidList) {
            this.projectidList = projectidList;
        }


        /**
         * Returns 0 because none of the fields is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here is the Parcel layout: six strings, then notes, then projects. Any
         * new field must be written and read at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.operatetime);
            dest.writeString(this.username);
            dest.writeString(this.before);
            dest.writeString(this.after);
            dest.writeString(this.zan);
            dest.writeString(this.pingjia);
            dest.writeTypedList(this.notesList);
            dest.writeTypedList(this.projectidList);
        }

        public ReportDetailModel() {
        }

        /**
         * Called only from CREATOR. All six fields are plain strings, so a wrong read order would
         * silently move one value into another field, for example username into operatetime.
         */
        protected ReportDetailModel(Parcel in) {
            this.operatetime = in.readString();
            this.username = in.readString();
            this.before = in.readString();
            this.after = in.readString();
            this.zan = in.readString();
            this.pingjia = in.readString();
            // Rebuilds each note through NotesListModel.CREATOR, which in turn rebuilds that
            // note's images through ImageModel.CREATOR.
            this.notesList = in.createTypedArrayList(NotesListModel.CREATOR);
            this.projectidList = in.createTypedArrayList(ProjectidListModel.CREATOR);
        }

        /**
         * Android's Parcelable contract requires this static field; newArray only allocates an
         * array of the given size filled with nulls.
         */
        public static final Parcelable.Creator<ReportDetailModel> CREATOR = new Parcelable.Creator<ReportDetailModel>() {
            @Override
            public ReportDetailModel createFromParcel(Parcel source) {
                return new ReportDetailModel(source);
            }

            @Override
            public ReportDetailModel[] newArray(int size) {
                return new ReportDetailModel[size];
            }
        };
    }

    /**
     * One entry of the "projects" array: nine strings copied from the JSON item without
     * conversion.
     */
    public static class ProjectidListModel implements Parcelable {
        private String projectid;
        private String doctorid;
        private String hospitalid;
        private String projectname;
        private String doctorname;
        private String hospitalname;
        private String doctorposition;
        private String doctorheadimg;
        private String doctorscore;

        public String getDoctorposition() {
            return doctorposition;
        }

        public void setDoctorposition(String doctorposition) {
            this.doctorposition = doctorposition;
        }

        public String getDoctorheadimg() {
            return doctorheadimg;
        }

        public void setDoctorheadimg(String doctorheadimg) {
            this.doctorheadimg = doctorheadimg;
        }

        public String getDoctorscore() {
            return doctorscore;
        }

        public void setDoctorscore(String doctorscore) {
            this.doctorscore = doctorscore;
        }

        public String getProjectid() {
            return projectid;
        }

        public void setProjectid(String projectid) {
            this.projectid = projectid;
        }

        public String getDoctorid() {
            return doctorid;
        }

        public void setDoctorid(String doctorid) {
            this.doctorid = doctorid;
        }

        public String getHospitalid() {
            return hospitalid;
        }

        public void setHospitalid(String hospitalid) {
            this.hospitalid = hospitalid;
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

        public String getHospitalname() {
            return hospitalname;
        }

        public void setHospitalname(String hospitalname) {
            this.hospitalname = hospitalname;
        }


        public ProjectidListModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The nine strings are written in field declaration order, which the Parcel constructor
         * reads back one for one; the order of the getters above does not matter.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.projectid);
            dest.writeString(this.doctorid);
            dest.writeString(this.hospitalid);
            dest.writeString(this.projectname);
            dest.writeString(this.doctorname);
            dest.writeString(this.hospitalname);
            dest.writeString(this.doctorposition);
            dest.writeString(this.doctorheadimg);
            dest.writeString(this.doctorscore);
        }

        protected ProjectidListModel(Parcel in) {
            this.projectid = in.readString();
            this.doctorid = in.readString();
            this.hospitalid = in.readString();
            this.projectname = in.readString();
            this.doctorname = in.readString();
            this.hospitalname = in.readString();
            this.doctorposition = in.readString();
            this.doctorheadimg = in.readString();
            this.doctorscore = in.readString();
        }

        public static final Parcelable.Creator<ProjectidListModel> CREATOR = new Parcelable.Creator<ProjectidListModel>() {
            @Override
            public ProjectidListModel createFromParcel(Parcel source) {
                return new ProjectidListModel(source);
            }

            @Override
            public ProjectidListModel[] newArray(int size) {
                return new ProjectidListModel[size];
            }
        };
    }

    /**
     * One entry of the "notes" array, together with the images attached to it.
     */
    public static class NotesListModel implements Parcelable {
        private String noteid;
        private String date;
        private String days;
        private String message;
        /**
         * This field is parceled with the others, but the parser in this file never sets it. On
         * parsed notes it stays null and passes through a Parcel as null.
         */
        private String hasupvoted;

        private List<ImageModel> imageModelList;

        public String getNoteid() {
            return noteid;
        }

        public void setNoteid(String noteid) {
            this.noteid = noteid;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getHasupvoted() {
            return hasupvoted;
        }

        public void setHasupvoted(String hasupvoted) {
            this.hasupvoted = hasupvoted;
        }

        public List<ImageModel> getImageModelList() {
            return imageModelList;
        }

        public void setImageModelList(List<ImageModel> imageModelList) {
            this.imageModelList = imageModelList;
        }

        public NotesListModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * hasupvoted is written between message and the image list. The Parcel constructor must
         * read it at the same point, or every later read is shifted.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.noteid);
            dest.writeString(this.date);
            dest.writeString(this.days);
            dest.writeString(this.message);
            dest.writeString(this.hasupvoted);
            dest.writeTypedList(this.imageModelList);
        }

        protected NotesListModel(Parcel in) {
            this.noteid = in.readString();
            this.date = in.readString();
            this.days = in.readString();
            this.message = in.readString();
            this.hasupvoted = in.readString();
            // A null imageModelList was written as a null marker and comes back here as null, not
            // as an empty list.
            this.imageModelList = in.createTypedArrayList(ImageModel.CREATOR);
        }

        public static final Parcelable.Creator<NotesListModel> CREATOR = new Parcelable.Creator<NotesListModel>() {
            @Override
            public NotesListModel createFromParcel(Parcel source) {
                return new NotesListModel(source);
            }

            @Override
            public NotesListModel[] newArray(int size) {
                return new NotesListModel[size];
            }
        };
    }

    /**
     * Leaf of the tree: one image id and one image URL string, parceled in the order imgid,
     * imgurl.
     */
    public static class ImageModel implements Parcelable {
        private String imgid;
        private String imgurl;

        public String getImgid() {
            return imgid;
        }

        public void setImgid(String imgid) {
            this.imgid = imgid;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imgid);
            dest.writeString(this.imgurl);
        }

        public ImageModel() {
        }

        protected ImageModel(Parcel in) {
            this.imgid = in.readString();
            this.imgurl = in.readString();
        }

        /**
         * The bare name Creator resolves to Parcelable.Creator because the class implements
         * Parcelable. NotesListModel uses this creator to rebuild each image in its list.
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

}
