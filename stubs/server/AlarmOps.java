// Stand-in for the app's backend: the operationTypes of one group of the app's jobs, answered from state.
package server;

final class AlarmOps {
    private AlarmOps() {
    }

    static void register(BackendServer s) {
    }
}
