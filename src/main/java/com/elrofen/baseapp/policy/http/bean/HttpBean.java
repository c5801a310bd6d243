package com.elrofen.baseapp.policy.http.bean;

/**
 * The session header of the next MyHttp request: callers set it before each request, MyHttp sends
 * it as the User-Agent.
 */
public class HttpBean {

    public static String session;
}
