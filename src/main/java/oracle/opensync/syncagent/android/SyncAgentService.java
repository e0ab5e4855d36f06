/*
 * Android bound service that hands local clients its own instance through LocalBinder and keeps
 * one process-wide BGAgent, which startBGAgent replaces only when it is missing or terminated and
 * which getBGAgent hides in those same cases.
 */
package oracle.opensync.syncagent.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import oracle.opensync.syncagent.BGAgent;
import oracle.opensync.syncagent.BGException;

public class SyncAgentService extends Service
{
	public class LocalBinder extends Binder
	{
		SyncAgentService getService()
		{
			return SyncAgentService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	private static BGAgent agent;

	static synchronized BGAgent getBGAgent()
	{
		return (agent == null || agent.isTerminated()) ? null : agent;
	}

	static synchronized void startBGAgent() throws BGException
	{
		if (agent == null || agent.isTerminated())
		{
			try
			{
				(agent = new BGAgent()).start();
			}
			catch (Throwable x)
			{
				// Clearing the field after a failed start lets the next call try again.
				agent = null;
				throw new BGException(-12507, x);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
