/*
 * An Android started service that dispatches each incoming Intent by its KEY_SERVICE_ACTION extra
 * to a shared ConnectorManager. The actions are: connect to a host and port, send a serialized
 * message, disconnect, or unregister and shut down. The manager is fetched once in onCreate and
 * reused by every later command. Binding is not offered, since onBind returns null.
 */
package com.ai.mobile.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ai.mobile.im.connect.ConnectorManager;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.util.ProcesserManager;

import org.apache.mina.core.session.IoSession;

/**
 * 文件名:com.ai.mobile.im.PushService
 * <p>
 * 功能说明:推送服务
 */
public class PushService extends Service
{

	public static final String KEY_CONN_STATUS = "KEY_CONN_STATUS";

	public static final String KEY_SEND_BODY = "KEY_SEND_BODY";
	
	public static final String ACTION_SENDREQUEST = "ACTION_SENDREQUEST";

	public static final String KEY_SERVICE_ACTION = "KEY_SERVICE_ACTION";

	public static final String ACTION_CONNECTION = "ACTION_CONNECTION";

	public static final String ACTION_CONNECTION_STATUS = "ACTION_CONNECTION_STATUS";

	/**
	 * The string value differs from the constant's name, so senders must use the constant rather
	 * than a literal.
	 */
	public static final String ACTION_DISCONNECTION = "ACTION_DISSENDREQUEST";

	public static final String ACTION_DESTORY = "ACTION_DESTORY";

	public static final String KEY_HOST = "KEY_HOST";

	public static final String KEY_PORT = "KEY_PORT";

	private final String TAG = PushService.class.getSimpleName();

	private ConnectorManager manager;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		manager = ConnectorManager.getInstance(this.getApplicationContext());
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent gets the superclass's default handling and no action.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);

		// 获取方法
		String action = intent.getStringExtra(KEY_SERVICE_ACTION);
		Log.d(TAG, "*******Service Action*******:" + action);
		
		// A missing or empty action, like ACTION_CONNECTION_STATUS below, does no work.
		if (action == null || "".equals(action))
		{
		}
		else if (ACTION_CONNECTION.equals(action))
		{
			String host = intent.getStringExtra(KEY_HOST);
			// Port defaults to 8080 when the intent carries no KEY_PORT extra.
			int port = intent.getIntExtra(KEY_PORT, 8080);
			manager.connect(host, port);
		}
		else if (ACTION_SENDREQUEST.equals(action))
		{
			AbstractMessage msg = (AbstractMessage) intent.getSerializableExtra(KEY_SEND_BODY);
			manager.send(msg);
		}
		else if (ACTION_DISCONNECTION.equals(action))
		{
			manager.disconnect();
		}
		else if (ACTION_DESTORY.equals(action))
		{
			// The unregister message is sent only over a live, connected session. destroy and
			// stopSelf run either way.
			IoSession session = ConnectorManager.getInstance(this).getIoSession();

			if (session != null && session.isConnected())
			{
				// 注销客户端信息
				AbstractMessage msg = (AbstractMessage) intent.getSerializableExtra(KEY_SEND_BODY);
				ProcesserManager.getInstance().getConnectProcesser(this).send(session, msg);
			}
			manager.destroy();
			
			// 销毁
			this.stopSelf();
		}
		else if (ACTION_CONNECTION_STATUS.equals(action))
		{
		}

		// START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
		// intent if the process is killed.
		return START_REDELIVER_INTENT;
	}

}
