/*
 * Resamples each output sample from the two nearest input samples. Calls go setInputSamples, then
 * sr_convert, then getOutputSamples, and the output stays empty until sr_convert runs.
 */
package uk.org.minerio.util;

/**
 * Converts big-endian 16-bit mono PCM from one sample rate to another by linear interpolation.
 */
public class SampleRateConverter {
    private final int sourceRate;
    private final int targetRate;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];

    public SampleRateConverter(int sourceRate, int targetRate) {
        this.sourceRate = sourceRate;
        this.targetRate = targetRate;
    }

    public void setInputSamples(byte[] pcm) {
        input = pcm;
    }

    public void sr_convert() {
        int in = input.length / 2;
        // The long product avoids int overflow: 8000 samples taken from 8000 to 16000 Hz give
        // 16000.
        int out = (int) ((long) in * targetRate / sourceRate);
        output = new byte[2 * out];
        for (int i = 0; i < out; i++) {
            // From 8000 to 16000 Hz, i=3 gives pos 1.5, so a=1, b=2 and f=0.5, the mean of input
            // samples 1 and 2.
            double pos = (double) i * sourceRate / targetRate;
            int a = (int) pos;
            // Clamped so the final output samples reuse the last input sample rather than read
            // past it.
            int b = Math.min(a + 1, in - 1);
            double f = pos - a;
            int value = (int) Math.round(sample(a) * (1 - f) + sample(b) * f);
            output[2 * i] = (byte) (value >> 8);
            output[2 * i + 1] = (byte) value;
        }
    }

    private int sample(int i) {
        return (short) (((input[2 * i] & 0xFF) << 8) | (input[2 * i + 1] & 0xFF));
    }

    public byte[] getOutputSamples() {
        return output;
    }
}
