package com.fentedex.news.data;

/**
 * The envelope of the news API's answers: bizCode 10000 is success.
 */
public class BaseResponse<T> {

    /**
     * Compare with 10000 before reading data.
     */
    public int bizCode;
    public T data;
    public String message;
}
