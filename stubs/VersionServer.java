// Stand-in for the program's website, which Help > Check for New Version asks for the current
// versions. Run as: java stubs/VersionServer.java VERSIONS_FILE
// It listens on port 80 of this machine's loopback address; to "GET /strategist/version.php" it
// answers with the lines of the versions file ("name:version" each) and closes, and to anything
// else it answers nothing.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class VersionServer {

	public static void main(String[] args) throws Exception {
		byte[] versions = Files.readAllBytes(Paths.get(args[0]));
		ServerSocket server = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		System.out.println("Version server listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket client = server.accept();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
				String request = in.readLine();
				// the rest of the request, up to its blank line
				for (String line = request; line != null && line.length() > 0; line = in.readLine());
				OutputStream out = client.getOutputStream();
				if (request != null && request.trim().equals("GET /strategist/version.php"))
					out.write(versions);
				out.flush();
				client.shutdownOutput();
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				client.close();
			}
		}
	}
}
