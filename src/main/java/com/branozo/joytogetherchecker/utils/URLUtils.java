/*
 * Holds constant strings used elsewhere: a preference key name and the login, websocket monitor
 * and update-check endpoints, all on one host and port.
 */
package com.branozo.joytogetherchecker.utils;

public class URLUtils {
    public static final String MYAPPTOKEN = "my_app_token";
    public static final String LOGIN_URL = "https://media-server.example:8889/streamingMedia/user/monitorLogin";
    public static final String WEBSOCKET_URL = "wss://media-server.example:8889/streamingMedia/ws/monitor";
    public static final String UPDATA_URL = "https://media-server.example:8889/streamingMedia/deviceMonitor/apkUpdate";
}
