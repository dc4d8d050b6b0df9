// Stand-in for the host's server that answers the content-list command. The plug-in list is the
// text of the catalog file named by the system property "bridge.catalog".
package MQQ;

import com.tencent.qphone.base.remote.FromServiceMsg;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import mqq.app.Packet;

public class AsyncContentMgrServer {
	public static final String CATALOG_PROPERTY = "bridge.catalog";
	public static final int CODE_SUCCESS = 1000;
	public static final int CODE_BAD_REQUEST = 1001;
	public static final int CODE_NO_CATALOG = 1002;

	public static FromServiceMsg answer(Packet packet) {
		String command = packet.getSSOCommand();
		try {
			ContentRequest request = (ContentRequest) Packet.decodePacket(packet.toByteArray(), "req",
					new ContentRequest());
			if (!"QQWifiSvc.getContentList".equals(command)
					|| !"MQQ.AsyncContentMgrServer.AsyncContentMgrObj".equals(packet.getServantName())
					|| !"getContentList".equals(packet.getFuncName()) || request == null || request.requestId != 7) {
				return new FromServiceMsg(command, CODE_BAD_REQUEST, null);
			}
			ContentResponse response = new ContentResponse();
			response.resource = new String(Files.readAllBytes(Paths.get(System.getProperty(CATALOG_PROPERTY, ""))),
					StandardCharsets.UTF_8);
			Packet answer = new Packet();
			answer.addRequestPacket("rsp", response);
			return new FromServiceMsg(command, CODE_SUCCESS, answer.toByteArray());
		} catch (Exception e) {
			return new FromServiceMsg(command, CODE_NO_CATALOG, null);
		}
	}
}
