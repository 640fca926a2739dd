// Stand-in for the ipaynow payment SDK (billing, not served here): the answer of a payment.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
}
