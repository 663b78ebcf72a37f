package server;

/** The server stand-in's paths for charging (sites, equipment, orders, reservations, preferences). */
class ChargeRoutes {
	static void register(OperatorServer s) {
	}
}
