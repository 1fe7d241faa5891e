/*
 * Stand-in: part of the replacement server (see ReplacementServer).
 */
package replacement.server;

class BrowseApi {

    static void register(ReplacementServer server) {
    }
}
