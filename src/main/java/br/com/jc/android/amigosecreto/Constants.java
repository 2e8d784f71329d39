/*
 * Shared string keys for intent extras and broadcast actions, plus the default user image URL
 * built from the API base URL.
 */
package br.com.jc.android.amigosecreto;

public class Constants {
    /*
     * Keys to use with Bundles
    */
    public static final String WAS_OPENED_FROM_PUSH_NOTIFICATION = "WAS_OPENED_FROM_PUSH_NOTIFICATION";

    /**
     * The push handler uses this key both for the launch intent extra and for its broadcast.
     */
    public static final String PUSH_DATA_GROUP_ID = "GRUPO_ID";

    public static final String URL_IMAGE_USER = BuildConfig.API_BASE_URL + "img/user.png";

    public static final String BROADCAST_ACTION_REFRESH_GIFTS_LIST = "BROADCAST_ACTION_REFRESH_GIFTS_LIST";
    public static final String BROADCAST_ACTION_REFRESH_GROUPS = "BROADCAST_ACTION_REFRESH_GROUPS";

    public static final String RECEIVE_PUSH_NOTIFICATION = "RECEIVE_PUSH_NOTIFICATION";

}
