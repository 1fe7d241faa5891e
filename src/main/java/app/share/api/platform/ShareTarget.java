package app.share.api.platform;

/**
 * The app a text share is sent to.
 */
public enum ShareTarget {
    QQ
}
