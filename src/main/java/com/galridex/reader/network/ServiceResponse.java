package com.galridex.reader.network;

public class ServiceResponse {

    private String mResponse;
    private int mStatusCode;

    public ServiceResponse(String response, int statusCode) {
        mResponse = response;
        mStatusCode = statusCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
