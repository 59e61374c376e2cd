/*
 * Carries one user's profile as twelve string fields, each with a plain getter and setter and no
 * validation or conversion, so gender, birth and uid keep whatever text they were given and stay
 * null until set. Several field names match request keys built in RequestUtil, such as nickname,
 * gender, birth, province, city, mobileno, easemobno and invitermobileno.
 */
package app.zb.cn.zb.parser;

/**
 * 用户信息（登录、注册返回）
 */
public class UserModel {
    private String uid;
    private String nickname;
    private String gender;
    /**
     * No format is enforced here; DateUtil's helpers parse yyyy-MM-dd text and fall back to the
     * current date when parsing fails, so a birth in another form reads as today there.
     */
    private String birth;
    private String province;
    private String city;
    private String mobileno;
    private String result;
    private String onbestie;
    private String easemobno;
    private String headimg;
    private String invitermobileno;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOnbestie() {
        return onbestie;
    }

    public void setOnbestie(String onbestie) {
        this.onbestie = onbestie;
    }

    public String getEasemobno() {
        return easemobno;
    }

    public void setEasemobno(String easemobno) {
        this.easemobno = easemobno;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getInvitermobileno() {
        return invitermobileno;
    }

    public void setInvitermobileno(String invitermobileno) {
        this.invitermobileno = invitermobileno;
    }
}
