/*
 * Holds the signed-in user's profile as plain public fields, with no logic.
 */
package com.fentedex.news.data;

/**
 * The signed-in user's profile.
 */
public class AccountInfo {

    public String avatar;
    public String birthday;
    public String email;
    public String firstName;
    public int gender;
    public String lastName;
    public String nickname;
}
