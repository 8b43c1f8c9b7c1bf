/*
 * Holds the scheme-less request path used to fetch a LeCai cloud token.
 */
package com.talrivex.newaddition.lecaicloud;

public class LeCaiConstant {

    public static final String LeCaiTokenGetUrl = "luckyunionadapter/facade/training/transmit_app.do_";         //获取乐才云Token的url
}
