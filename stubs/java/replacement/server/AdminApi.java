/*
 * Stand-in: part of the replacement server (see ReplacementServer).
 */
package replacement.server;

class AdminApi {

    static void register(ReplacementServer server) {
    }
}
