/*
 * Stand-in: part of the replacement server (see ReplacementServer).
 */
package replacement.server;

class AccountApi {

    static void register(ReplacementServer server) {
    }
}
