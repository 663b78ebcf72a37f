package server;

/** The server stand-in's paths for long-term rental (packages, lease, pay, car use, long-rent orders). */
class LongRentRoutes {
	static void register(OperatorServer s) {
	}
}
