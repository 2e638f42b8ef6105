package com.fentedex.news.auth;

/**
 * Base of the screens that may ask for a login (follow lists, headlines): the authenticator
 * activity's locale and AccountManager answer, with nothing of its own.
 */
public class BaseAuthActivity extends AccountAuthActivity {
}
