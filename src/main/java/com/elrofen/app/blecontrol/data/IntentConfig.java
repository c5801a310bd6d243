package com.elrofen.app.blecontrol.data;

/**
 * Intent 跳转不同页面 车型不同页面不同
 * */
public class IntentConfig {

    /**
     * Extra key carrying one of the FROM_ values. Values 3 and 4 also need the car type set.
     */
    public static final String FromSearchType = "fromType";
    public static final int FROM_MAIN =0;     //从该页面搜索页面的跳转方式
    public static final int FROM_CUT =1;     //从该页面搜索页面的跳转方式
    public static final int FROM_CUT_PART =2;     //从该页面搜索页面的跳转方式
    public static final int FROM_CUT_CAR =3;     //从该页面搜索页面的跳转方式 需要设置车型
    public static final int FROM_CUT_CAR_PART =4;     //从该页面搜索页面的跳转方式 需要设置车型


}
