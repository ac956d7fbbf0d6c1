// Stand-in for the Facebook SDK's sign-in token (com.facebook.AccessToken), which can't be had
// here. It answers as for a player who is not signed in to Facebook: there is no current token.
package com.facebook;

public class AccessToken
{
	public static AccessToken getCurrentAccessToken()
	{
		return null;
	}
}
