/*
 * Holds one doctor list entry as plain string fields with getters and setters.
 * MainActivity.addDoctorDetailFragment hands an instance to DoctorDetailFragment through its
 * setData.
 */
package app.zb.cn.zb.parser;

/**
 * 医生列表项
 */
public class DoctorModel {
    /**
     * Every field is a String with no default, so each getter returns null until its setter has
     * run.
     */
    private String id;
    private String picurl;
    private String doctorname;
    private String hospitalname;
    private String position;
    private String skills;
    private String trumps;
    private String manyidu;
    private String casenum;
    private String answernum;
    private String ssl;
    private String workyears;
    private String nationality;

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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getTrumps() {
        return trumps;
    }

    public void setTrumps(String trumps) {
        this.trumps = trumps;
    }

    public String getManyidu() {
        return manyidu;
    }

    public void setManyidu(String manyidu) {
        this.manyidu = manyidu;
    }

    public String getCasenum() {
        return casenum;
    }

    public void setCasenum(String casenum) {
        this.casenum = casenum;
    }

    public String getAnswernum() {
        return answernum;
    }

    public void setAnswernum(String answernum) {
        this.answernum = answernum;
    }

    public String getSsl() {
        return ssl;
    }

    public void setSsl(String ssl) {
        this.ssl = ssl;
    }

    public String getWorkyears() {
        return workyears;
    }

    public void setWorkyears(String workyears) {
        this.workyears = workyears;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }
}
