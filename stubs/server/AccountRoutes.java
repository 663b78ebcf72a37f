package server;

/** The server stand-in's paths for account (register, login, password, phone, profile, identity authentication, version). */
class AccountRoutes {
	static void register(OperatorServer s) {
	}
}
