/*
 * Serializable holder for one area: its code, its name and the code of its city. Only the name has
 * a getter; the other values are read as public fields.
 */
package app.zb.cn.zb.model;

import java.io.Serializable;

/**
 * 区县
 */
public class Area implements Serializable {
    private static final long serialVersionUID = 1L;

    public String areaCode;

    public String areaName;

    public String cityCode;

    public String getAreaName() {
        return areaName;
    }
}
