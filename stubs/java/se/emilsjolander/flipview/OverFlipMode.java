// Stand-in for the flip view library's OverFlipMode (not served anywhere reachable): how a pull past the
// first or last page is shown; FlipView hands it to its OnOverFlipListener.
package se.emilsjolander.flipview;

public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
