/*
 * Plain serializable record of a province's id, name and provinceCode, all public strings.
 */
package app.zb.cn.zb.model;

import java.io.Serializable;

public class Countries implements Serializable {
    private static final long serialVersionUID = 1L;

    public String provinceId;
    
    public String provinceName;
    
    public String provinceCode;
}
