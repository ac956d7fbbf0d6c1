// Stand-in for Google Play Games (play-services-games: sign-in and leaderboards), which is not
// rebuilt here. It answers as for a player who is not signed in: sign-in is refused and no score
// is sent.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGames
{
	public static boolean isSignedIn(Context c)
	{
		return false;
	}

	// Asks the player to sign in; returns whether that worked.
	public static boolean signIn(Context c)
	{
		return false;
	}

	// Sends a score to a leaderboard when signed in, so here never.
	public static void submitScore(Context c, String leaderboard, long score)
	{
	}
}
