package server;

/** The server stand-in's paths for the start path (ads, popup push, home list, head orders, current order). */
class HomeRoutes {
	static void register(OperatorServer s) {
	}
}
