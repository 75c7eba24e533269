package net.ixletro.android.tasker;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the server of the language files, for tests and tries: serves the files of a folder
 * over HTTP on this machine (127.0.0.1, a free port). GET /de/strings-de.xml answers the file
 * de/strings-de.xml of the folder, or 404.
 */
public final class LangFileServer implements AutoCloseable
{
	private final HttpServer server;

	public LangFileServer (final File root) throws IOException
	{
		server = HttpServer.create (new InetSocketAddress (InetAddress.getLoopbackAddress (), 0), 0);
		server.createContext ("/", exchange ->
		{
			File file = new File (root, exchange.getRequestURI ().getPath ()).getCanonicalFile ();
			boolean ok = file.isFile () && file.getPath ().startsWith (root.getCanonicalPath () + File.separator);
			byte[] body = ok ? Files.readAllBytes (file.toPath ()) : new byte[0];
			exchange.sendResponseHeaders (ok ? 200 : 404, ok ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody ())
			{
				out.write (body);
			}
		});
		server.start ();
	}

	/**
	 * The base address for the langUrl setting.
	 */
	public String getBaseUrl ()
	{
		return "http://127.0.0.1:" + server.getAddress ().getPort ();
	}

	@Override
	public void close ()
	{
		server.stop (0);
	}
}
