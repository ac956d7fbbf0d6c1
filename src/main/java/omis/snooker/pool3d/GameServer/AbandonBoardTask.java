/*
 * Tells the game server, off the UI thread, that a player is abandoning a board. The first two
 * params are sent as boardID and playerID to the AbandonBoard endpoint. The result is true only
 * when the response stream opens, and false on any exception.
 */
package omis.snooker.pool3d.GameServer;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class AbandonBoardTask extends AsyncTask<String, Void, Boolean>
{
	@Override
	protected Boolean doInBackground(String... params) 
    {
		List<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// params[0] and params[1] are read outside the try, so a call with fewer than two params
		// throws instead of returning false.
		pairs.add(new Pair<String,String>("boardID", new String(params[0])));
		pairs.add(new Pair<String,String>("playerID", new String(params[1])));
		
   		HttpURLConnection urlConnection = null; 
   		Boolean status = false;
   		
		try 
		{
			urlConnection = GameServerClient.PrepareConnection(GameServerClient.serviceUri + "/AbandonBoard", 8000, 8000, pairs);
			
			@SuppressWarnings("unused")
			InputStream in = urlConnection.getInputStream();
			
			status = true;
		}
		catch(Exception e) 
		{

		}
		finally 
		{
			if(urlConnection != null)
				urlConnection.disconnect();

		}

		return status;
    }
}
