package cn.valretra.androidcore.recyclerview;

/**
 * NULL is an ordinary constant, not Java null.
 */
public enum PagingScrollOrientation {
        HORIZONTAL, VERTICAL, NULL;
}
