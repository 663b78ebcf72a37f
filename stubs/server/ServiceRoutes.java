package server;

/** The server stand-in's paths for service and community (community, property posts, repair, feedback, push messages, ads, user cars). */
class ServiceRoutes {
	static void register(OperatorServer s) {
	}
}
