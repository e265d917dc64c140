/* Stand-in for the emilsjolander FlipView library's OverFlipMode (open source, served by no registry): the effect of a flip past the first or last page. */
package se.emilsjolander.flipview;

public enum OverFlipMode {
	GLOW, RUBBER_BAND
}
