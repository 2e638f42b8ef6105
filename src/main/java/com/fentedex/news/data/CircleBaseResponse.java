package com.fentedex.news.data;

/**
 * The envelope of the circle (comment and like) API's answers: result 1 is success.
 */
public class CircleBaseResponse<T> {

    public T data;
    /**
     * Compared against 100 only; any other value counts as failure.
     */
    public int result;
    public String resultDesc;

    /**
     * The circle API answers result 100 on success.
     */
    public boolean isSuccessful() {
        return result == 100;
    }
}
