/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package app.zb.cn.zb;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "app.zb.cn.zb.permission.JPUSH_MESSAGE";

    }
}
