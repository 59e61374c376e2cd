/*
 * Plain holder for a page title and URL, filled by callers and read by WebViewFragment when it
 * shows the page.
 */
package app.zb.cn.zb.model;

/**
 * 网页：标题与地址
 */
public class WebViewModel {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
