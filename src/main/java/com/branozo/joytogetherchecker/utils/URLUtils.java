package com.branozo.joytogetherchecker.utils;

public class URLUtils {
    public static final String MYAPPTOKEN = "my_app_token";
    public static final String LOGIN_URL = "http://media-server.example:8889/streamingMedia/user/monitorLogin";
    public static final String WEBSOCKET_URL = "ws://media-server.example:8889/streamingMedia/ws/monitor";
    public static final String UPDATA_URL = "http://media-server.example:8889/streamingMedia/deviceMonitor/apkUpdate";
}
