/*
 * Holds one project category: id, name, description, icon and an isSel flag marking it as the
 * current choice. It has only getters and setters, with no parsing or validation.
 */
package app.zb.cn.zb.parser;

/**
 * 项目分类；isSel 为当前选中
 */
public class CategoriesModel {
    private String id;
    private String itemname;
    private String itemdesc;
    private String icon;
    /**
     * Defaults to false. Nothing here clears it on other items, so keeping a single selection is
     * up to the code that sets it.
     */
    private boolean isSel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemdesc() {
        return itemdesc;
    }

    public void setItemdesc(String itemdesc) {
        this.itemdesc = itemdesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;
    }
}
