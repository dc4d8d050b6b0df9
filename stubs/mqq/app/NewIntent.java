// Stand-in for the host's servlet intent: an Intent that names its servlet class.
package mqq.app;

import android.content.Context;
import android.content.Intent;

public class NewIntent extends Intent {
	private final Class servletClass;

	public NewIntent(Context context, Class servletClass) {
		this.servletClass = servletClass;
	}

	public Class getServletClass() {
		return servletClass;
	}
}
