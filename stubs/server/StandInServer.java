package server;

/** Placeholder; the server-requests work replaces it. */
public class StandInServer {
	public static StandInServer start() { return new StandInServer(); }
	public String url() { return "http://127.0.0.1:1"; }
}
