/*
 * Stand-in: part of the replacement server (see ReplacementServer).
 */
package replacement.server;

class AgentApi {

    static void register(ReplacementServer server) {
    }
}
