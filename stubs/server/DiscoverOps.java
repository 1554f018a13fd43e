// Stand-in for the app's backend: the operationTypes of one group of the app's jobs, answered from state.
package server;

final class DiscoverOps {
    private DiscoverOps() {
    }

    static void register(BackendServer s) {
    }
}
