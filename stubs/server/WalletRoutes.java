package server;

/** The server stand-in's paths for wallet, orders, coupons, invoices, grade and sharing. */
class WalletRoutes {
	static void register(OperatorServer s) {
	}
}
