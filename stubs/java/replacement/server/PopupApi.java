/*
 * Stand-in: part of the replacement server (see ReplacementServer).
 */
package replacement.server;

class PopupApi {

    static void register(ReplacementServer server) {
    }
}
