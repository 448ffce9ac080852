/*
 * Holds the app's maps-receive permission name as a string constant.
 */
package jp.brabevo;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="jp.brabevo.permission.MAPS_RECEIVE";
    }
}
