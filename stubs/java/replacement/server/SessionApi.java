/*
 * Stand-in: part of the replacement server (see ReplacementServer).
 */
package replacement.server;

class SessionApi {

    static void register(ReplacementServer server) {
    }
}
