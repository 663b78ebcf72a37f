package server;

/** The server stand-in's paths for short-term rental (rental sites, cars, rental orders, photos, return, settlement, violations). */
class RentRoutes {
	static void register(OperatorServer s) {
	}
}
