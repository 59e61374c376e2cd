/*
 * Holds one region as a city name, with only a getter and setter and no other logic.
 */
package app.zb.cn.zb.parser;

/**
 * 地区（城市）
 */
public class RegionsModel {
    private String cityname;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
