package uk.org.minerio.io.file;

/**
 * Audio samples: type 1024 is ADPCM, 2048 raw 16-bit PCM.
 */
public class AudioData extends Data {
    private final int sampleRate;

    public AudioData(int type, byte[] data, int channel, long timestamp, int sampleRate) {
        super(type, data, channel, timestamp);
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
