package sytador.app.services;

/**
 * The value lives in a static field, one for the whole process.
 */
public class AudioService {

    /**
     * The current spectrum peak, which SpectrumView scales its curve to.
     */
    public static double peakSpectrum;
}
