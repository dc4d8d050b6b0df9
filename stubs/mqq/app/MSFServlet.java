// Stand-in for the host's servlet base: onSend writes the request packet, onReceive takes the
// answer.
package mqq.app;

import android.content.Intent;

import com.tencent.qphone.base.remote.FromServiceMsg;

public abstract class MSFServlet {
	public abstract void onReceive(Intent intent, FromServiceMsg fromServiceMsg);

	public abstract void onSend(Intent intent, Packet packet);
}
