/*
 * Collects one request's name, method, URL, headers, body, result and start and end times through
 * setters. toString then renders them as a multi-line log block that ends with the elapsed time.
 */
package com.seldenix.common.model;

import android.text.TextUtils;

public class LogInfo {
    private String headers;
    private String method;
    private Long startTime;
    private Long endTime;
    private String url;
    private String result;
    private String requestName;
    private String body;

    /**
     * Cuts at the first '?': "/api/order?id=7&side=1" gives "/api/order". A path without '?' comes
     * back whole, and null or empty gives "".
     */
    private String getPathWithoutQuery(String path){
        if(TextUtils.isEmpty(path)) return  "";
        if(path.contains("?")){
            return path.substring(0, path.indexOf("?"));
        }else{
            return path;
        }

    }

    /**
     * Returns the labelled text after the first '?', which for the same example is "id=7&side=1".
     * No '?', or a null or empty path, gives "".
     */
    private String getQueryParams(String path){
        if(TextUtils.isEmpty(path)) return  "";
        if(path.contains("?")){
            return "请求参数: \n " + path.substring(path.indexOf("?") + 1, path.length());
        }else{
            return "";
        }

    }

    private String getUrlWithoutQuery(String path){
        if(TextUtils.isEmpty(path)) return  "";
        if(path.contains("?")){
            return path.substring(0, path.indexOf("?"));
        }else{
            return path;
        }

    }


    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResult(String result) {
        this.result = result;
    }


    /**
     * startTime and endTime must both be set before this is called, because the subtraction
     * unboxes both Long values. Null headers or a null result print as "null", while an empty body
     * or a URL without a query adds only an empty line.
     */
    @Override
    public String toString() {
        return "-------------------------------------------------------\n\n\n" +
                getPathWithoutQuery(requestName) + "---请求开始-------------" + "\n"
                + "请求url: \n" + getUrlWithoutQuery(url) + "\n"
                + "请求Headers: \n" + headers + "\n"
                + formatBody() + "\n"
                + getQueryParams(url) + "\n"
                + "请求结果: \n" + result + "\n" +
                "请求耗时: " + (endTime - startTime) + "ms" + "\n"
                + "------------------" + getPathWithoutQuery(requestName) + "---请求结束-------------" + "\n\n\n";
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private String  formatBody(){
        if(TextUtils.isEmpty(body)) return  "";

        return "请求body: \n"+ body;
    }
}
