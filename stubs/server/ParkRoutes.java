package server;

/** The server stand-in's paths for parking (parking sites, locks, parking orders, monthly parking, user spaces and piles, income). */
class ParkRoutes {
	static void register(OperatorServer s) {
	}
}
