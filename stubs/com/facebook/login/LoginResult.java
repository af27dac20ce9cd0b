// Stand-in for the Facebook SDK's LoginResult. The app reads nothing from it: the new token is
// AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
