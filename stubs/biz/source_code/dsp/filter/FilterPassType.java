/*
 * Stand-in for the biz.source_code.dsp filter classes (Christian d'Heureuse's DSP collection,
 * not served by any registry): the pass types the app designs filters for.
 */
package biz.source_code.dsp.filter;

public enum FilterPassType {
    lowpass
}
