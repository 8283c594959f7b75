import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox as EclipseStarter.main does, but ends the JVM once the application returns:
 * EclipseStarter.main sets osgi.noShutdown to true before it reads config.ini, so the framework's
 * threads would keep the JVM alive after the workbench closes.
 */
public class Launch {
	public static void main(String[] args) throws Exception {
		System.setProperty("eclipse.startTime", Long.toString(System.currentTimeMillis()));
		System.setProperty("osgi.noShutdown", "false");
		System.setProperty("osgi.compatibility.bootdelegation", "false");
		Object result = EclipseStarter.run(args, null);
		// Any result that is not an Integer ends the JVM with status 1, so only an application's
		// own integer code passes through.
		System.exit(result instanceof Integer ? (Integer) result : 1);
	}
}
