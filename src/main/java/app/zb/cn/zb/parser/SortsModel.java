/*
 * Pairs one sort option's sorttype value with its sortname as plain strings, with only getters and
 * setters.
 */
package app.zb.cn.zb.parser;

/**
 * 排序方式
 */
public class SortsModel {
    private String sorttype;
    private String sortname;

    public String getSorttype() {
        return sorttype;
    }

    public void setSorttype(String sorttype) {
        this.sorttype = sorttype;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }
}
