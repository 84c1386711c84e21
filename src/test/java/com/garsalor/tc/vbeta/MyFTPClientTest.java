/*
 * Tests MyFTPClient against an in-process Apache FtpServer built by ftpServer(). One test uploads
 * a file from the app's files folder into a remote folder that does not exist beforehand and reads
 * it back from the server's disk. The other checks that connecting to a port with no listener
 * returns false.
 */
package com.garsalor.tc.vbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFTPClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadsIntoAFolderItCreates() throws Exception {
		File home = tmp.newFolder("ftp");
		FtpServer server = ftpServer(0, home);
		try {
			// With port 0 the listener picks a free port, so the real one is read back here.
			int port = ((DefaultFtpServer) server).getListener("default").getPort();
			Files.write(new File(Host.app().getFilesDir(), "hypkis.log").toPath(), "report\n".getBytes(StandardCharsets.UTF_8));

			MyFTPClient client = new MyFTPClient();
			assertTrue(client.ftpConnect("localhost", "anonymous", "anonymous", port));
			// The arguments are the local file name in the files folder, the remote name and the
			// remote folder. The upload must create "logs" itself.
			assertTrue(client.ftpUpload("hypkis.log", "remote-name", "logs", Host.app()));
			assertEquals("report\n", new String(Files.readAllBytes(new File(home, "logs/remote-name").toPath()), StandardCharsets.UTF_8));
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusedConnectionIsFalse() throws Exception {
		int port;
		// The socket is closed before connecting, so the port was just free and now has no
		// listener, and the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertFalse(new MyFTPClient().ftpConnect("localhost", "anonymous", "anonymous", port));
	}

	/** An FTP server on port (0: any free one) whose anonymous user writes into home. */
	static FtpServer ftpServer(int port, File home) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(home.getPath());
		// Write permission lets the anonymous user create folders and store files under home.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}
}
