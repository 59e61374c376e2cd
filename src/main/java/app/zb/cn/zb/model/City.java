/*
 * Plain serializable record of a city's id, code and name plus a provinceCode string.
 */
package app.zb.cn.zb.model;

import java.io.Serializable;

public class City implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public String cityId;
    
    public String cityCode;
    
    public String cityName;
    
    public String provinceCode;
}
