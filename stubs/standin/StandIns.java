package standin;

/**
 * Starts the stand-ins for the game's servers on this machine: the sgs stand-in (game server and
 * communicating server) and the web stand-in. Settings are system properties:
 * standin.sgs.host (localhost; the host the web stand-in hands the app), standin.sgs.game.port
 * (62001), standin.sgs.chat.port (62002), standin.sgs.wait.time (15000, the ms a player at a table has
 * for a turn, WAIT_TIME), standin.sgs.seed (unset; a number makes every new table shuffle its decks
 * from it, so that its hands are known), standin.http.port (80), standin.https.port (442),
 * standin.keystore (target/standin.p12), standin.keystore.password (standin), standin.data
 * (stubs/standin, the folder of the web stand-in's data files; the build passes its copy, target/standin).
 * A port already taken fails the start with a BindException.
 */
public class StandIns {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int gamePort = Integer.getInteger("standin.sgs.game.port", 62001);
		int chatPort = Integer.getInteger("standin.sgs.chat.port", 62002);
		SgsStandIn.start(gamePort, chatPort, Integer.getInteger("standin.sgs.wait.time", 15000),
				Long.getLong("standin.sgs.seed"));
		WebStandIn.start(Integer.getInteger("standin.http.port", 80), Integer.getInteger("standin.https.port", 442),
				System.getProperty("standin.keystore", "target/standin.p12"),
				System.getProperty("standin.keystore.password", "standin"),
				System.getProperty("standin.data", "stubs/standin"),
				System.getProperty("standin.sgs.host", "localhost"), gamePort, chatPort);
	}
}
