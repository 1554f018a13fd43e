// Stand-in for the app's backend: the operationTypes of one group of the app's jobs, answered from state.
package server;

final class CoinOps {
    private CoinOps() {
    }

    static void register(BackendServer s) {
    }
}
